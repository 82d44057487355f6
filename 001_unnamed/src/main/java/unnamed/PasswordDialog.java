/*
 * Asks for a password in a modal utility dialog, showing it masked and cutting input to maxLength
 * characters as it changes. prompt shows the dialog, blocks until closeDialog hides it, then reads
 * the field. OK, the default button, and Enter in the field close the dialog with the typed text
 * kept. Cancel and Escape clear the field first, so prompt then returns an empty string. The
 * constructor also reads LicenseManager2's state and writes it back incremented when
 * Diagnostics.current() returns null.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class PasswordDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * getPassword reads this field after the dialog has closed.
	 */
	JPasswordField passwordField;
	private Component owner;
	/**
	 * The character limit that limitLength applies to the field.
	 */
	private int maxLength = 8;
	private static final String[] strings;

	static {
		String[] decoded = new String[34];
		// As in the other dialog, the first call's count is where the second segment's strings
		// start.
		int count = decodeSegment("", 6, 93, decoded, 0);
		decodeSegment("", 12, 5, decoded, count);
		strings = decoded;
	}

	// Each segment holds XOR-masked chunks; every chunk after the first is preceded by its length.
	private static int decodeSegment(String data, int chunkLength, int key, String[] out, int count) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
				i++;
			} while (i < chars.length);
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 82;
		case 1:
			return 50;
		case 2:
			return 58;
		case 3:
			return 61;
		case 4:
			return 112;
		case 5:
			return 7;
		default:
			return 32;
		}
	}

	public String getPassword() {
		return String.valueOf(passwordField.getPassword());
	}

	/**
	 * Standalone demo: a dialog with no owner is shown, and the entered text is then displayed in
	 * a message box; any exception is logged at debug level.
	 */
	public static void main(String[] args) {
		try {
			PasswordDialog dialog = new PasswordDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			String pwd = dialog.prompt();
			JOptionPane.showMessageDialog(null, strings[30] + pwd, strings[25], JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
		    Log.logger.debug(Log.stackTrace(e));
		}
	}

	public PasswordDialog(Window owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		setTitle(strings[5]);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.owner = owner;
		setType(Type.UTILITY);

		// The state is read here, before the UI is built, and is written back only at the end of
		// the constructor.
		int state = LicenseManager2.getState();
		setResizable(false);

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		
		// escapeAction is a field initializer, and those run right after super() returns, so it is
		// already set here; Escape anywhere in the window clears the field and closes.
		getRootPane().registerKeyboardAction(escapeAction, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

    	addWindowListener(new ResetWindowListener(this));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[29]);
		contentPanel.setLayout(new MigLayout("", strings[16], strings[9]));
		
		{
			JLabel label = new JLabel("");
			label.setIcon(IconLoader.loadIcon(strings[22], strings[32], 24));

			contentPanel.add(label, strings[13]);
		}
		{
			JLabel lblPassword = new JLabel(strings[3]);
			lblPassword.setFont(new Font(strings[0], Font.BOLD, 16));
			contentPanel.add(lblPassword, strings[21]);
		}
		{
			final JButton btnRevealPassword = new JButton("");
			btnRevealPassword.addMouseListener(new PasswordRevealMouseListener(this));
			
			contentPanel.add(btnRevealPassword, strings[12]);
			btnRevealPassword.setContentAreaFilled(false);
			btnRevealPassword.setBorder(null);
			btnRevealPassword.setIcon(IconLoader.loadIcon(strings[33], strings[14], 24));
			btnRevealPassword.setPressedIcon(IconLoader.loadIcon(strings[33], strings[1], 24));
		}
		{
			JPanel panel = new JPanel();
			contentPanel.add(panel, strings[18]);
			panel.setLayout(new MigLayout(strings[23], strings[4], strings[15]));
			{
				passwordField = new JPasswordField();
				passwordField.setEchoChar(echoChar);
				passwordField.setText("");
				// Enter in the field closes the dialog and keeps the typed text.
				passwordField.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						closeDialog();
					}

				});
				passwordField.setHorizontalAlignment(SwingConstants.CENTER);
				passwordField.setFont(new Font(strings[11], Font.BOLD, 40));
				passwordField.setText("");
				// limitLength runs on every text change, so typed or pasted input never stays
				// longer than maxLength.
				SwingStyles.addTextListener(passwordField, this::limitLength);
				panel.add(passwordField, strings[6]);
				passwordField.setColumns(10);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, strings[10]);
			buttonPane.setLayout(new MigLayout("", strings[24], strings[28]));
			{
				JButton cancelButton = new JButton(strings[19]);
				cancelButton.addActionListener(e -> {
						// Clearing before closing makes prompt return an empty string for a
						// cancel.
						passwordField.setText("");
						closeDialog();
				});
				cancelButton.setActionCommand(strings[17]);
				cancelButton.setIcon(IconLoader.loadIcon(strings[33], strings[7], 16));
				buttonPane.add(cancelButton, strings[2]);
			}
			{
				JButton okButton = new JButton(strings[26]);
				okButton.addActionListener(e -> {
					closeDialog();
				});
				okButton.setFont(new Font(strings[8], Font.BOLD, 14));
				okButton.setActionCommand(strings[27]);
				okButton.setIcon(IconLoader.loadIcon(strings[33], strings[20], 16));
				buttonPane.add(okButton, strings[31]);
				// As the root pane's default button, OK is triggered by Enter when the focused
				// component does not handle it itself.
				getRootPane().setDefaultButton(okButton);
			}
		}
				
		passwordField.setText("");
		pack();
		
       	if (Diagnostics.current() == null) {
       		state++;
			LicenseManager2.setState(state);
       	}
	}
	
	ActionListener escapeAction = e -> {
		passwordField.setText("");
		closeDialog();
	};
	
	private final char echoChar = '•';
	
	/**
	 * A text longer than the limit is cut to its first maxLength characters; pasting 10 characters
	 * leaves the first 8. The shortened text is within the limit, so a change event it fires
	 * leaves it unchanged.
	 */
	private void limitLength(ChangeEvent event) {
		JTextField field = (JTextField) event.getSource();
		if (field != null) {
			String text = field.getText();
			if (text.length() > maxLength) {
				field.setText(text.substring(0, maxLength));
			}
		}
	}
	/**
	 * setVisible(true) blocks on a modal dialog until closeDialog hides it; only then is the field
	 * read.
	 */
	public String prompt() {
		setLocationRelativeTo(owner);
		setVisible(true);
		return getPassword();
	}
	
	/**
	 * Hiding ends the modal wait in prompt, and dispose then releases the window's resources;
	 * passwordField keeps its text for getPassword.
	 */
	final void closeDialog() {
		setVisible(false);
		dispose();			
	}
}
