/*
 * A modal settings dialog with three check boxes and two mutually exclusive radio buttons, closed
 * by OK or Cancel. Callers call showDialog, which blocks until accept or cancel hides the window
 * and then returns the stored result. After that they read the choices through isOptionSet and
 * isFirstRadioSelected. Titles, labels, layout constraints and option keys all come from a string
 * table that the static initializer builds once, when the class loads.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog used to display settings
 * 
 *
 */
public class ChoiceDialog extends JDialog {

	private final JPanel mainPanel = new JPanel();
	private JCheckBox firstCheck, secondCheck, thirdCheck;
	private JRadioButton firstRadio, secondRadio;
	/**
	 * Starts as CANCEL_OPTION, so closing the window before either button sets it reports cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;
	private final ButtonGroup radioGroup = new ButtonGroup();
	
	private static final String[] strings;
	static {
		String[] array = new String[29];
		int count = 0;
		// two packed blocks of length-prefixed segments, each decoded with its own key
		String[] blocks = { "", "" };
		// Length of the first segment in each block. After that, each segment's length is read
		// from the char that follows the previous segment.
		int[] firstLengths = { 6, 5 };
		int[] keys = { 121, 33 };

		for (int block = 0; block < blocks.length; block++) {
			String key = blocks[block];
			int keyLength = key.length();
			int ncode = firstLengths[block];
			// Starts at -1 because of the pre-increment. With a first length of 6, the loop reads
			// chars 0..5, temp becomes 6, and charAt(6) gives the next length. The next pass then
			// starts at 7, just past that length char.
			int temp = -1;
			int mask = keys[block];

			while (true) {
				temp++;
				char[] chars = key.substring(temp, temp + ncode).toCharArray();
				char c;
				for (int d = 0, e = chars.length; e > d; d++) {
					c = chars[d];

					// The position modulo 7 picks one of seven constants, and each is XORed with
					// the block's mask.
					switch (d % 7) {
					case 0:
						c = (char) (c ^ (mask ^ '\\'));
						break;
					case 1:
						c = (char) (c ^ (mask ^ 'e'));
						break;
					case 2:
						c = (char) (c ^ (mask ^ '_'));
						break;
					case 3:
						c = (char) (c ^ (mask ^ '\u0013'));
						break;
					case 4:
						c = (char) (c ^ (mask ^ '\\'));
						break;
					case 5:
						c = (char) (c ^ (mask ^ 'S'));
						break;
					default:
						c = (char) (c ^ (mask ^ '"'));
					}
					chars[d] = c;
				}
				// count runs across both blocks, so together they must yield at most 29 segments
				// to fit the array.
				array[count++] = new String(chars).intern();

				temp += ncode;
				if (temp >= keyLength) {
					break;
				}
				ncode = key.charAt(temp);
			}
		}
		strings = array;
	}

	/**
	 * Standalone preview with no owner. Any exception from building or showing the dialog is
	 * logged, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			ChoiceDialog dialog = new ChoiceDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Logs.log.error(Logs.describe(e));
		}
	}

	/**
	 * @param setting
	 *            key of the option
	 * @return true if the check box for that option is selected
	 */
	public boolean isOptionSet(String setting) {
		boolean set = false;
		// Keys that match no table entry give false. A null key throws NullPointerException,
		// because equals is called on it.
		if (setting.equals(strings[7])) {
			set = secondCheck.isSelected();
		} else if (setting.equals(strings[3])) {
			set = thirdCheck.isSelected();
		} else if (setting.equals(strings[16])) {
			set = firstCheck.isSelected();
		}
		return set;
	}

	
	public boolean isFirstRadioSelected() {
		return firstRadio.isSelected();
	}

	public ChoiceDialog(Window owner) {
		// APPLICATION_MODAL makes setVisible(true) in showDialog block until accept or cancel
		// hides the dialog.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		setLocationRelativeTo(owner);

		String[] str = strings;

		setTitle(LocalizedString.format(str[24], new Object[0]));
		getContentPane().setLayout(new BorderLayout());

		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, str[17]);
		mainPanel.setLayout(new MigLayout("", str[12], str[4]));

		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(new TitledBorder(null, new LocalizedString(str[21]).toString(), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		mainPanel.add(optionsPanel, str[23]);
		optionsPanel.setLayout(new MigLayout("", str[5], str[0]));

		firstCheck = new JCheckBox(new LocalizedString(str[1]).toString());
		optionsPanel.add(firstCheck, str[2]);
		secondCheck = new JCheckBox(new LocalizedString(str[15]).toString());
		optionsPanel.add(secondCheck, str[9]);
		
		thirdCheck = new JCheckBox(new LocalizedString(str[14]).toString());
		optionsPanel.add(thirdCheck, str[8]);

		JPanel periodPanel = new JPanel();
		mainPanel.add(periodPanel, str[13]);
		periodPanel.setLayout(new MigLayout("", str[25], str[22]));

		int currentMode = BoneAligner.getMode();
		firstRadio = new JRadioButton(new LocalizedString(str[26]).toString());
		// The group keeps the two radios exclusive. Because firstRadio starts selected, a false
		// from isFirstRadioSelected means secondRadio is chosen.
		radioGroup.add(firstRadio);
		periodPanel.add(firstRadio, str[18]);

		secondRadio = new JRadioButton(new LocalizedString(str[20]).toString());
		radioGroup.add(secondRadio);
		periodPanel.add(secondRadio, str[19]);

		//first radio button is selected by default
		firstRadio.setSelected(true);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonsPanel, str[27]);

		//ok button
		JButton okButton = new JButton(str[10]);
		okButton.addActionListener(e -> accept());
		okButton.setActionCommand(str[11]);
		buttonsPanel.add(okButton);
		// Pressing Enter anywhere in the dialog fires OK.
		getRootPane().setDefaultButton(okButton);
		//cancel button
		JButton cancelButton = new JButton(str[28]);
		cancelButton.addActionListener(e -> cancel());
		cancelButton.setActionCommand(str[6]);
		buttonsPanel.add(cancelButton);

		pack();

		if (Diagnostics.current() == null) {
			BoneAligner.setMode(currentMode + 1);
		}
	}

	
	/**
	 * Re-centres the dialog on parent, replacing the constructor's placement relative to owner,
	 * and returns OK_OPTION or CANCEL_OPTION.
	 */
	public int showDialog(Component parent) {
		setLocationRelativeTo(parent);
		setVisible(true);
		return result;
	}
	//ok button
	public void accept() {
		// Hides rather than disposes, so the check boxes and radios can still be read after
		// showDialog returns.
		result = JOptionPane.OK_OPTION;
		setVisible(false);
	}
	//cancel button
	public void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

}
