package unnamed;

import org.jogamp.vecmath.Point3d;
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

public class ConfigPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField amountField;
	private JTextField nameField;
	private JTextField titleField;
	ConfigPanel self;
	private static int initState;
	private JTextField codeField;
	private JTable dataTable;

	/**
	 * Create the panel.
	 */
	public ConfigPanel() {
	self = this; 
	setLayout(new MigLayout(Defaults[23], Defaults[73], Defaults[75]));
		
		JPanel positionPanel = new JPanel();
		add(positionPanel, Defaults[17]);
		positionPanel.setLayout(new MigLayout(Defaults[10], Defaults[80], Defaults[77]));
		
		JPanel setPanel = new JPanel();
		positionPanel.add(setPanel, Defaults[76]);
		
		JToggleButton toggleButton_7 = new JToggleButton("");
		setPanel.add(toggleButton_7);
		
		JPanel typePanel_1 = new JPanel();
		positionPanel.add(typePanel_1, Defaults[41]);
		typePanel_1.setLayout(new MigLayout("", Defaults[0], Defaults[49]));
		
		JToggleButton toggleButton = new JToggleButton("");
		typePanel_1.add(toggleButton, Defaults[32]);
		
		JToggleButton toggleButton_1 = new JToggleButton("");
		typePanel_1.add(toggleButton_1, Defaults[29]);
		
		JToggleButton toggleButton_5 = new JToggleButton("");
		typePanel_1.add(toggleButton_5, Defaults[52]);
		
		JButton btnNewButton_3 = new JButton("");
		typePanel_1.add(btnNewButton_3, Defaults[21]);
		
		JCheckBox checkBox_1 = new JCheckBox(Defaults[3]);
		positionPanel.add(checkBox_1, Defaults[33]);
		
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		add(infoPanel, Defaults[45]);
		infoPanel.setLayout(new MigLayout("", Defaults[62], Defaults[1]));
		
		String wrapVerb = LayoutSpecBase.getDefaultPrefix();
		JPanel panel_3 = new JPanel();
		infoPanel.add(panel_3, Defaults[24]);
		panel_3.setLayout(new MigLayout(Defaults[10], Defaults[66], Defaults[57]));
		
		JLabel lblNewLabel = new JLabel(Defaults[72]);
		panel_3.add(lblNewLabel, Defaults[5]);
		
		titleField = new JTextField();
		titleField.setColumns(10);
		panel_3.add(titleField, Defaults[51]);
		
		JPanel panel_5 = new JPanel();
		infoPanel.add(panel_5, Defaults[81]);
		panel_5.setLayout(new MigLayout(Defaults[10], Defaults[36], Defaults[69]));
		
		JLabel label_3 = new JLabel(Defaults[20]);
		panel_5.add(label_3, Defaults[68]);
		
		codeField = new JTextField();
		codeField.setColumns(10);
		panel_5.add(codeField, Defaults[42]);
		
		JPanel panel_10 = new JPanel();
		infoPanel.add(panel_10, Defaults[60]);
		panel_10.setLayout(new MigLayout(Defaults[10], Defaults[36], Defaults[44]));
		
		JPanel panel_11 = new JPanel();
		panel_10.add(panel_11, Defaults[58]);
		panel_11.setLayout(new MigLayout(Defaults[10], Defaults[40], Defaults[37]));
		
		JLabel lblNewLabel_2 = new JLabel(Defaults[53]);
		panel_11.add(lblNewLabel_2, Defaults[46]);
		
		JToggleButton tglbtnInsert = new JToggleButton("");
		panel_11.add(tglbtnInsert, Defaults[74]);
		tglbtnInsert.setHorizontalTextPosition(SwingConstants.LEFT);
		tglbtnInsert.setHorizontalAlignment(SwingConstants.RIGHT);
		tglbtnInsert.setMargin(new Insets(0, 0, 0, 0));
		tglbtnInsert.setBorderPainted(false);
		tglbtnInsert.setFocusPainted(false);
		tglbtnInsert.setContentAreaFilled(false);
		tglbtnInsert.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		tglbtnInsert.setIcon(ImageIcons.loadIcon(Defaults[8], Defaults[2], 16));
		tglbtnInsert.setSelectedIcon(ImageIcons.loadIcon(Defaults[34], Defaults[12], 16));
		
		amountField = new JTextField();
		panel_10.add(amountField, Defaults[25]);
		amountField.setColumns(10);
		
		JPanel descPanel = new JPanel();
		infoPanel.add(descPanel, Defaults[6]);
		descPanel.setLayout(new MigLayout(Defaults[10], Defaults[36], Defaults[4]));
		
		JPanel panel_7 = new JPanel();
		descPanel.add(panel_7, Defaults[58]);
		panel_7.setLayout(new MigLayout(Defaults[10], Defaults[50], Defaults[11]));
		
		JLabel label_4 = new JLabel(Defaults[56]);
		label_4.setHorizontalAlignment(SwingConstants.LEFT);
		panel_7.add(label_4, Defaults[64]);
		
		JToggleButton tglbtnCenter = new JToggleButton("");
		panel_7.add(tglbtnCenter, Defaults[55]);
		tglbtnCenter.setMargin(new Insets(0, 0, 0, 0));
		tglbtnCenter.setHorizontalTextPosition(SwingConstants.LEFT);
		tglbtnCenter.setHorizontalAlignment(SwingConstants.RIGHT);
		tglbtnCenter.setFocusPainted(false);
		tglbtnCenter.setContentAreaFilled(false);
		tglbtnCenter.setBorderPainted(false);
		tglbtnCenter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		tglbtnCenter.setIcon(ImageIcons.loadIcon(Defaults[34], Defaults[63], 16));
		tglbtnCenter.setSelectedIcon(ImageIcons.loadIcon(Defaults[34], Defaults[65], 16));
		
		JTextArea desc_area = new JTextArea();
		desc_area.setText(Defaults[18]);
		desc_area.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		descPanel.add(desc_area, Defaults[25]);
		
		JPanel panel_2 = new JPanel();
		infoPanel.add(panel_2, Defaults[70]);
		panel_2.setLayout(new MigLayout(Defaults[10], Defaults[36], Defaults[13]));
		
		JLabel lblNewLabel_1 = new JLabel(Defaults[14]);
		panel_2.add(lblNewLabel_1, Defaults[26]);
		
		nameField = new JTextField();
		nameField.setColumns(10);
		panel_2.add(nameField, Defaults[27]);
		
		JButton btnNewButton = new JButton(Defaults[7]);
		panel_2.add(btnNewButton, Defaults[38]);
		
		JPanel positionPanel_1 = new JPanel();
		add(positionPanel_1, Defaults[67]);
		positionPanel_1.setLayout(new MigLayout("", Defaults[36], Defaults[69]));
		
		JLabel lblNewLabel_16 = new JLabel(Defaults[9]);
		positionPanel_1.add(lblNewLabel_16, Defaults[28]);
		
		PointEditorPanel pointEditorPanel = new PointEditorPanel(LocalizedMessage.EMPTY, false, PropertyType.POSITION3, ComponentState2.ENABLED, null);
		positionPanel_1.add(pointEditorPanel, Defaults[25]);
		pointEditorPanel.setPoint(new Point3dExt(500480.123,600879.345,7000.678));
		
		JPanel tablePanel = new JPanel();
		add(tablePanel, Defaults[43]);
		tablePanel.setLayout(new MigLayout("", Defaults[62], Defaults[62]));
		
		JScrollPane scrollPane = new JScrollPane();
		tablePanel.add(scrollPane, Defaults[58]);
		
		dataTable = new JTable();
		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dataTable.setBackground(SystemColor.controlLtHighlight);
		dataTable.setBorder(null);
		dataTable.setCellSelectionEnabled(true);
		dataTable.setModel(new ColumnClassTableModel(
			this, 
			new Object[][] {
				{null, null, null, null, ""},
				{null, null, null, null, null},
				{null, null, null, null, null},
				{null, null, null, null, null},
			},
			new String[] {
				Defaults[30], Defaults[59], Defaults[82], Defaults[16], Defaults[35]
			}
		));


		dataTable.getColumnModel().getColumn(0).setPreferredWidth(25);
		dataTable.getColumnModel().getColumn(0).setMinWidth(25);
		dataTable.getColumnModel().getColumn(0).setMaxWidth(25);
		dataTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		dataTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		dataTable.getColumnModel().getColumn(2).setMinWidth(60);
		dataTable.getColumnModel().getColumn(4).setResizable(false);
		dataTable.getColumnModel().getColumn(4).setPreferredWidth(40);
		dataTable.getColumnModel().getColumn(4).setMinWidth(25);
		dataTable.getColumnModel().getColumn(4).setMaxWidth(40);
		scrollPane.setViewportView(dataTable);
		
		JPanel legendPanel_1 = new JPanel();
		add(legendPanel_1, Defaults[47]);
		legendPanel_1.setLayout(new MigLayout("", Defaults[78], Defaults[39]));
		
		JLabel lblNewLabel_3 = new JLabel(Defaults[71]);
		legendPanel_1.add(lblNewLabel_3, Defaults[28]);
		
		JLabel lblNewLabel_4 = new JLabel(Defaults[22]);
		legendPanel_1.add(lblNewLabel_4, Defaults[15]);
		
		JLabel lblNewLabel_5 = new JLabel(Defaults[61]);
		legendPanel_1.add(lblNewLabel_5, Defaults[79]);
		
		JLabel lblNewLabel_6 = new JLabel(Defaults[31]);
		legendPanel_1.add(lblNewLabel_6, Defaults[54]);
		
		JLabel lblNewLabel_7 = new JLabel(Defaults[48]);
		legendPanel_1.add(lblNewLabel_7, Defaults[19]);
		

		if(wrapVerb==null ) {
			int warnCount = Counter2.getCount();
			warnCount++;
			Counter2.setCount(warnCount);
		}
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(new FrameLauncher());
	}
	
	private static final String[] Defaults;
	// Decodes the packed string table: two blocks, each a run of length-prefixed XOR-masked chunks.
	static {
		String[] decoded = new String[83];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000e';
		int offset = -1;
		int key = 98;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 1;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 83;
						break;
					case 5:
						mask = 103;
						break;
					default:
						mask = 95;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\r';
			offset = -1;
			key = 35;
			secondBlock = true;
		}
		Defaults = decoded;
		initState = 400;
	}
}
