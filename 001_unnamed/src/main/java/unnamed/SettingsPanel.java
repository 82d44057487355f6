/*
 * Builds a Swing settings panel laid out with MigLayout: tool toggles, attribute fields, a
 * three-value position editor seeded with a fixed point, a five-column table and a row of legend
 * labels. Every label text and layout constraint comes from the static texts array, which the
 * class initializer fills before any constructor can run. The constructor reads
 * ConfigBase.stateCode() while it builds the panel and acts on that value only after every
 * component is added. main creates nothing itself and hands start-up to AppLauncher on the event
 * thread.
 */
package unnamed;

import geometry.EqualityTarget;
import geometry.Point3dExt;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class SettingsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField unitField;
	private JTextField nameTextField;
	private JTextField textField_1;
	/**
	 * Holds the same reference as this, assigned first in the constructor.
	 */
	SettingsPanel self ;
	/**
	 * Assigned 400 as the last step of the static initializer, after texts is published.
	 */
	private static int initMarker;
	private JTextField valueTextField;
	private JTable table;
	/**
	 * Constructor code reads entries by fixed index, so each index must keep meaning the same
	 * decoded chunk, in the order the chunks appear across both blobs.
	 */
	private static final String[] texts;

	// Decodes the UI texts from two encoded blobs; each chunk's length is stored
	// in the character that precedes it.
	static {
		// count grows by one per chunk, so the two blobs together must yield at most 83 chunks or
		// the store overflows the array.
		String[] decoded = new String[83];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		// The first chunk's length is not stored in the blob and starts at 13 ('\r'); the second
		// blob starts at 10 ('\n').
		int chunkLength = '\r';
		int key = 40;
		boolean secondBlob = false;
		// Starting at -1 makes the index++ at the top of the loop land on 0 for the first chunk;
		// on later passes that increment skips the length character.
		int index = -1;
		while (true) {
			index++;
			char[] chars = blob.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask repeats every seven characters by position within the chunk, so the
				// same character value decodes differently at different positions.
				switch (pos % 7) {
					case 0:
						mask = 19;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 74;
						break;
					case 3:
						mask = 2;
						break;
					case 4:
						mask = 56;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 96;
						break;
				}
				// Each character is XORed with key ^ mask, e.g. first blob at position 0 gives 40
				// ^ 19 = 59, and at position 1 gives 40 ^ 6 = 46; the second blob at position 0
				// gives 21 ^ 19 = 6.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Interning makes equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			// index now points at the character just after the chunk, which holds the next chunk's
			// length.
			index += chunkLength;
			if (index < blobLength) {
				chunkLength = blob.charAt(index);
				continue;
			}
			if (secondBlob) {
				break;
			}
			// Switching blobs resets the index to -1 and changes the key to 21 and the first chunk
			// length to 10, so the second blob decodes under different values.
			secondBlob = true;
			blob = "";
			blobLength = "".length();
			chunkLength = '\n';
			key = 21;
			index = -1;
		}
		texts = decoded;
		initMarker = 400;
	}
	
	/**
	 * Create the panel.
	 */
	public SettingsPanel() {
		self = this ;
		// The three arguments are MigLayout's layout, column and row constraints, here all taken
		// from decoded entries.
		setLayout(new MigLayout(texts[22], texts[4], texts[13]));
		
		JPanel manipulationPanel = new JPanel();
		add(manipulationPanel, texts[9]);
		manipulationPanel.setLayout(new MigLayout(texts[78], texts[41], texts[73]));
		
		JPanel nodeToggleButtonPanel = new JPanel();
		manipulationPanel.add(nodeToggleButtonPanel, texts[63]);
		
		JToggleButton nodeToggle = new JToggleButton("");
		nodeToggleButtonPanel.add(nodeToggle);
		
		JPanel extraButtonPanel = new JPanel();
		manipulationPanel.add(extraButtonPanel, texts[49]);
		extraButtonPanel.setLayout(new MigLayout("", texts[46], texts[48]));
		
		JToggleButton stanceToggle = new JToggleButton("");
		extraButtonPanel.add(stanceToggle, texts[53]);
		
		JToggleButton crownToggle = new JToggleButton("");
		extraButtonPanel.add(crownToggle, texts[36]);
		
		JToggleButton pencilToggle = new JToggleButton("");
		extraButtonPanel.add(pencilToggle, texts[71]);
		
		JButton eraseButton = new JButton("");
		extraButtonPanel.add(eraseButton, texts[27]);
		
		JCheckBox crossGuideCheckBox = new JCheckBox(texts[5]);
		manipulationPanel.add(crossGuideCheckBox, texts[58]);
		
		JPanel attributesPanel = new JPanel();
		// Gives the attributes group a lowered etched outline; the null colours let the look and
		// feel choose them.
		attributesPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(attributesPanel, texts[55]);
		attributesPanel.setLayout(new MigLayout("", texts[18], texts[32]));
		
		JPanel propertyPanel = new JPanel();
		attributesPanel.add(propertyPanel, texts[0]);
		propertyPanel.setLayout(new MigLayout(texts[78], texts[50], texts[20]));
		
		JLabel propertyLabel = new JLabel(texts[79]);
		propertyPanel.add(propertyLabel, texts[51]);
		
		textField_1 = new JTextField();
		textField_1.setColumns(10);
		propertyPanel.add(textField_1, texts[33]);
		
		JPanel valuePanel = new JPanel();
		attributesPanel.add(valuePanel, texts[23]);
		valuePanel.setLayout(new MigLayout(texts[78], texts[68], texts[43]));
		
		JLabel valueLabel = new JLabel(texts[80]);
		valuePanel.add(valueLabel, texts[21]);
		
		valueTextField = new JTextField();
		valueTextField.setColumns(10);
		valuePanel.add(valueTextField, texts[28]);
		
		JPanel unitSelectorPanel = new JPanel();
		// The code is fetched here but only checked after the whole panel is built.
		int code = ConfigBase.stateCode() ;
		attributesPanel.add(unitSelectorPanel, texts[42]);
		unitSelectorPanel.setLayout(new MigLayout(texts[78], texts[68], texts[54]));
		
		JPanel panel = new JPanel();
		unitSelectorPanel.add(panel, texts[77]);
		panel.setLayout(new MigLayout(texts[78], texts[45], texts[40]));
		
		JLabel unitLabel = new JLabel(texts[57]);
		panel.add(unitLabel, texts[7]);
		
		JToggleButton unitSelectToggle = new JToggleButton("");
		panel.add(unitSelectToggle, texts[75]);
		// These settings drop the margin, border, focus ring and fill so only the icon shows, with
		// any text left of it.
		unitSelectToggle.setHorizontalTextPosition(SwingConstants.LEFT);
		unitSelectToggle.setHorizontalAlignment(SwingConstants.RIGHT);
		unitSelectToggle.setMargin(new Insets(0, 0, 0, 0));
		unitSelectToggle.setBorderPainted(false);
		unitSelectToggle.setFocusPainted(false);
		unitSelectToggle.setContentAreaFilled(false);
		unitSelectToggle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		unitSelectToggle.setIcon(IconLoader.loadIcon(texts[25], texts[14], 16));
		// The selected icon replaces the normal one while the toggle is pressed; both are loaded
		// at size 16.
		unitSelectToggle.setSelectedIcon(IconLoader.loadIcon(texts[6], texts[65], 16));
		
		
		unitField = new JTextField();
		unitSelectorPanel.add(unitField, texts[62]);
		unitField.setColumns(10);
		
		JPanel descriptionPanel = new JPanel();
		attributesPanel.add(descriptionPanel, texts[60]);
		descriptionPanel.setLayout(new MigLayout(texts[78], texts[68], texts[34]));
		
		JPanel panel_1 = new JPanel();
		descriptionPanel.add(panel_1, texts[77]);
		panel_1.setLayout(new MigLayout(texts[78], texts[15], texts[44]));
		
		JLabel descriptionLabel = new JLabel(texts[24]);
		descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel_1.add(descriptionLabel, texts[56]);
		
		JToggleButton rotateButton = new JToggleButton("");
		panel_1.add(rotateButton, texts[64]);
		rotateButton.setMargin(new Insets(0, 0, 0, 0));
		rotateButton.setHorizontalTextPosition(SwingConstants.LEFT);
		rotateButton.setHorizontalAlignment(SwingConstants.RIGHT);
		rotateButton.setFocusPainted(false);
		rotateButton.setContentAreaFilled(false);
		rotateButton.setBorderPainted(false);
		rotateButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Uses the same icon settings as the unit toggle, with two different icons for the normal
		// and pressed states.
		rotateButton.setIcon(IconLoader.loadIcon(texts[6], texts[26], 16));
		rotateButton.setSelectedIcon(IconLoader.loadIcon(texts[6], texts[74], 16));
		
		JTextArea descriptionField = new JTextArea();
		descriptionField.setText(texts[10]);
		descriptionField.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		descriptionPanel.add(descriptionField, texts[62]);
		
		JPanel keyPanel = new JPanel();
		attributesPanel.add(keyPanel, texts[12]);
		keyPanel.setLayout(new MigLayout(texts[78], texts[68], texts[35]));
		
		JLabel keyLabel = new JLabel(texts[81]);
		keyPanel.add(keyLabel, texts[59]);
		
		nameTextField = new JTextField();
		nameTextField.setColumns(10);
		keyPanel.add(nameTextField, texts[61]);
		
		JButton addKeyButton = new JButton(texts[76]);
		keyPanel.add(addKeyButton, texts[39]);
		
		JPanel tuplePanel = new JPanel();
		add(tuplePanel, texts[72]);
		tuplePanel.setLayout(new MigLayout("", texts[68], texts[43]));
		
		JLabel point3Label = new JLabel(texts[29]);
		tuplePanel.add(point3Label, texts[66]);
		
		// Built with an empty localized label, the POSITION3 property type and the ENABLED access
		// level.
		Tuple3Panel tuple3Panel = new Tuple3Panel(LocalizedString.empty, 
				false, PropertyType.POSITION3, AccessLevel.ENABLED, null);
		tuplePanel.add(tuple3Panel, texts[62]);
		// Seeds the editor with a fixed coordinate so its fields start filled.
		tuple3Panel.setPoint((EqualityTarget) new Point3dExt(500480.123,600879.345,7000.678));
		
		JPanel tablePanel = new JPanel();
		add(tablePanel, texts[3]);
		tablePanel.setLayout(new MigLayout("", texts[18], texts[18]));
		
		JScrollPane scrollPane = new JScrollPane();
		tablePanel.add(scrollPane, texts[77]);
		
		table = new JTable();
		// With single selection and cell selection both on, one cell at a time can be selected.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setBackground(SystemColor.controlLtHighlight);
		table.setBorder(null);
		table.setCellSelectionEnabled(true);
		// The model receives this panel plus four rows by five columns; only the first row's last
		// cell starts as an empty string, every other cell is null.
		table.setModel(new ColumnTypedModel(this,
			new Object[][] {
				{null, null, null, null, ""},
				{null, null, null, null, null},
				{null, null, null, null, null},
				{null, null, null, null, null},
			},
			new String[] {
				texts[52], texts[1], texts[37], texts[19], texts[67]
			}
		));
		// Equal preferred, minimum and maximum widths pin column 0 at 25 pixels.
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(0).setMinWidth(25);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setMinWidth(60);
		// Column 4 cannot be dragged and stays between 25 and 40 pixels.
		table.getColumnModel().getColumn(4).setResizable(false);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);
		table.getColumnModel().getColumn(4).setMinWidth(25);
		table.getColumnModel().getColumn(4).setMaxWidth(40);
		// Putting the table in the viewport lets the scroll pane show its header and scroll the
		// rows.
		scrollPane.setViewportView(table);
		
		JPanel legendPanel = new JPanel();
		add(legendPanel, texts[16]);
		legendPanel.setLayout(new MigLayout("", texts[2], texts[17]));
		
		JLabel pointKeyLabel = new JLabel(texts[8]);
		legendPanel.add(pointKeyLabel, texts[66]);
		
		JLabel attributeKeyLabel = new JLabel(texts[30]);
		legendPanel.add(attributeKeyLabel, texts[82]);
		
		JLabel valueKeyLabel = new JLabel(texts[11]);
		legendPanel.add(valueKeyLabel, texts[47]);
		
		JLabel materialLabel = new JLabel(texts[38]);
		legendPanel.add(materialLabel, texts[69]);
		
		JLabel selectLabel = new JLabel(texts[70]);
		legendPanel.add(selectLabel, texts[31]);
		// A non-zero state code triggers a report with a four-slot array whose entries are all
		// null.
		if(code != 0) Diagnostics.report(new String[4]);
	}

	public static void main(String[] args) {
		// invokeLater queues AppLauncher on the event dispatch thread, and main returns at once.
		EventQueue.invokeLater(new AppLauncher()) ;
	}
}
