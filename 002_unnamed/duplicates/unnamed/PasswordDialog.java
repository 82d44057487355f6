/*
 * Shows a modal utility dialog with a masked, centred password field capped at maxLength
 * characters, a reveal button, and OK and Cancel buttons, and returns the field's text once the
 * dialog closes. promptPassword places the dialog next to its owner and blocks in setVisible(true)
 * until closeDialog hides and disposes it; getPassword then reads whatever the field holds at that
 * point. Escape, OK, Enter in the field and Cancel all end in closeDialog, but Escape and OK empty
 * the field first. All labels, fonts, icons and layout constraints come from the strings array
 * that the static block fills at class load, and main is a standalone launcher that shows the
 * result in a message box.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that asks for a password.
 */
public class PasswordDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Package-private rather than private, so other classes in the package can reach it.
	 */
	JPasswordField passwordField;
	/**
	 * Kept for promptPassword, which positions the dialog relative to it; a null owner centres the
	 * dialog on the screen.
	 */
	private Component owner;
	/**
	 * Upper bound on the field's text length, applied by enforceMaxLength on every change.
	 */
	private int maxLength = 8;	
	private final char echoChar = '•';
	/**
	 * Bound to Escape in the constructor. It empties the field before closing, so promptPassword
	 * returns an empty string after Escape.
	 */
	ActionListener escapeAction = e -> {
		passwordField.setText("");
		closeDialog();
	};
	
    /**
     * Copies the field's char array into a new String. It is called after the modal wait, so it
     * reflects the text left when the dialog closed.
     */
    public String getPassword() {
        return String.valueOf(passwordField.getPassword());
    }
	

	    public static void main(String[] args) {
	        try {
				// A null owner is accepted; promptPassword then centres the dialog on the screen.
				PasswordDialog dialog = new PasswordDialog(null);
		        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		        // Blocks here until the dialog closes, because the dialog is application-modal.
		        String password = dialog.promptPassword();
		        
		        JOptionPane.showMessageDialog(
		                null,
		                strings[10] + password,
		                strings[25],
		                JOptionPane.INFORMATION_MESSAGE
		            );
			} catch (Exception e) {
				// Any exception from building or showing the dialog is logged instead of
				// propagated.
				Log.logger.debug(Log.format(e));
			}
	    }

	    /**
	     * @param owner window the dialog is placed relative to
	     */
	    public PasswordDialog(Window owner) {

	    	
	        // Application-modal, so setVisible(true) in promptPassword blocks input to every other
	        // window of the application until the dialog closes.
	        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
	        String marker = LicenseManager3.getMarker();
	        setTitle(strings[22]);
	        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	        this.owner=owner;
	        setType(Type.UTILITY);
	        setResizable(false);
	        

	        KeyStroke esKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	    	// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
	    	// focus.
	    	getRootPane().registerKeyboardAction(escapeAction, esKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	        
	        this.addWindowListener(new ClearTextOnCloseListener(this));
	        getContentPane().setLayout(new BorderLayout());
	        
	        
	        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	        getContentPane().add(contentPanel, strings[24]);
	        contentPanel.setLayout(new MigLayout("", strings[23], strings[21]));
	        
	        JLabel icon = new JLabel("");	        
	        icon.setIcon(ImageIcons.loadIcon(strings[17], strings[29], 24));
	        contentPanel.add(icon, strings[14]);
	        
	        JLabel header = new JLabel(strings[19]);
	        header.setFont(new Font(strings[11], Font.BOLD, 16));
			contentPanel.add(header, strings[33]);
			
			JButton showFlags = new JButton("");
			showFlags.addMouseListener(new PasswordRevealAdapter(this));
			contentPanel.add(showFlags, strings[13]);
			showFlags.setContentAreaFilled(false);
			showFlags.setBorder(null);
			
			
			showFlags.setIcon(ImageIcons.loadIcon(strings[4], strings[0], 24));
			
			showFlags.setPressedIcon(ImageIcons.loadIcon(strings[4], strings[1], 24));

	        JPanel panel = new JPanel();
	        contentPanel.add(panel, strings[8]);
	        panel.setLayout(new MigLayout(strings[16], strings[15], strings[2]));
	        
	        passwordField = new JPasswordField();	        
			
			
			passwordField.setEchoChar(echoChar);
			passwordField.setText("");
			

	        // Enter in the field closes without clearing, so the typed text is what promptPassword
	        // returns.
	        passwordField.addActionListener(e -> closeDialog());
	        
	        
	        passwordField.setHorizontalAlignment(SwingConstants.CENTER);
	        passwordField.setFont(new Font(strings[27], Font.BOLD, 40));
	        passwordField.setText("");

	        // Truncate the input to maxLength characters on every change
	        UiStyles.addTextChangeListener(passwordField, this::enforceMaxLength);
	        
	        panel.add(passwordField, strings[12]);
	        // Ten columns set the field's preferred width before pack() computes the dialog size.
	        passwordField.setColumns(10);
	        
	        
	        JPanel buttonPane = new JPanel();
	        getContentPane().add(buttonPane, strings[26]);
	        buttonPane.setLayout(new MigLayout("", strings[7], strings[9]));
	        JButton okButton = new JButton(strings[31]);
	        // Empties the field before closing, so getPassword returns an empty string after OK.
	        okButton.addActionListener(e -> {
	            passwordField.setText("");
	            closeDialog();
	        });
	        okButton.setActionCommand(strings[30]);
	        
	        
			
			okButton.setIcon(ImageIcons.loadIcon(strings[4], strings[20], 16));
	        buttonPane.add(okButton, strings[3]);
	        

			JButton cancelButton = new JButton(strings[6]);
	        cancelButton.addActionListener(e -> closeDialog());
	        cancelButton.setFont(new Font(strings[18], Font.BOLD, 14));
	        cancelButton.setActionCommand(strings[5]);
	        
	        cancelButton.setIcon(ImageIcons.loadIcon(strings[4], strings[28], 16));
	        buttonPane.add(cancelButton, strings[32]);
	        
	        
	        // Cancel becomes the root pane's default button; its listener closes the dialog
	        // without clearing the field.
	        getRootPane().setDefaultButton(cancelButton);
	        passwordField.setText("");
	        // Sets the dialog's size from its components' preferred sizes; no explicit bounds are
	        // set anywhere in this constructor.
	        pack();
	        if(Counter2.getCount()==0) {
			LicenseManager3.setMarker("");
		}


	    }

	    /**
	     * Truncates the field in place, keeping only the first maxLength characters, so a pasted
	     * 12-character text keeps its first 8. A repeat call for the shortened text finds a length
	     * of exactly 8, not above the limit, and changes nothing, so the correction does not loop.
	     * A null source is ignored.
	     */
	    private void enforceMaxLength(ChangeEvent evt) {
	        JTextField source = (JTextField) evt.getSource();
	        if (source != null) {
	            String text = source.getText();
	            if (text.length() > maxLength) {
	                source.setText(text.substring(0, maxLength));
	            }
	        }
	    }
	    		
	    /**
	     * The location is set before showing so the dialog opens in place. setVisible(true) then
	     * blocks until closeDialog hides the dialog, and only after that is the field's current
	     * text read and returned.
	     */
	    public String promptPassword() {
	        setLocationRelativeTo(this.owner);
	        setVisible(true);
	        return getPassword();
	    }

	    /**
	     * Hiding ends the modal wait in promptPassword. dispose releases the window's native
	     * resources, while the field object stays in this dialog and remains readable by
	     * getPassword.
	     */
	    final void closeDialog() {
	        setVisible(false);
	        dispose();
	    }

	    /**
	     * Filled once by the static block; the constructor and main read indices 0 to 33.
	     */
	    private static final String[] strings;

	    // decodes the dialog's texts at class load
	    static {
	        String[] decoded = new String[34];
	        int count = 0;
	        String packed = "";
	        int packedLength = ""
	                .length();
	        // Length of the first chunk; each later length is read from the packed text at the
	        // offset just past the previous chunk.
	        char chunkLength = '\f';
	        int offset = -1;
	        outer: while (true) {
	            int key = 18;
	            offset++;
	            String chunk = packed.substring(offset, offset + chunkLength);
	            int stage = -1;
	            while (true) {
	                int mode = stage;
	                int modeCopy = stage;
	                char[] chars = chunk.toCharArray();
	                int charCount = chars.length;
	                int pos = 0;
	                int limit = charCount;
	                char[] buffer = chars;
	                int currentKey = key;
	                int checkEnd;
	                // A chunk of one char or less is transformed before the end check. Longer
	                // chunks check first, then alternate between transforming one char and testing
	                // whether pos has reached the chunk length.
	                if (charCount <= 1) {
	                    checkEnd = 0;
	                } else {
	                    checkEnd = 1;
	                }
	                while (true) {
	                    if (checkEnd != 0) {
	                        int limitCopy = limit;
	                        char[] bufferCopy = buffer;
	                        int keyCopy = currentKey;
	                        limit = limitCopy;
	                        if (limitCopy <= pos) {
	                            String value = new String(buffer).intern();
	                            int limitValue = limit;
	                            // mode is -1 on the first pass, so the default branch stores each
	                            // value and continues with the next chunk. After the first input
	                            // ends, the state is reset for a second input with key 85 and
	                            // stage 0, where case 0 stores values and assigns strings after
	                            // the last chunk.
	                            switch (mode) {
	                                case 0:
	                                    decoded[count++] = value;
	                                    if ((offset += chunkLength) < packedLength) {
	                                        chunkLength = packed.charAt(offset);
	                                        break;
	                                    }
	                                    strings = decoded;
	                                    break outer;
	                                default:
	                                    decoded[count++] = value;
	                                    if ((offset += chunkLength) < packedLength) {
	                                        chunkLength = packed.charAt(offset);
	                                        continue outer;
	                                    }
	                                    packed = "";
	                                    packedLength = ""
	                                            .length();
	                                    chunkLength = '\r';
	                                    offset = -1;
	                                    break;
	                            }
	                            key = 85;
	                            offset++;
	                            chunk = packed.substring(offset, offset + chunkLength);
	                            stage = 0;
	                            break;
	                        }
	                        checkEnd = 0;
	                        continue;
	                    }
	                    int keyValue = currentKey;
	                    char[] target = buffer;
	                    int index = pos;
	                    while (true) {
	                        char[] targetCopy = target;
	                        int indexCopy = index;
	                        int keyValueCopy = keyValue;
	                        char original = target[index];
	                        int mask;
	                        // The mask cycles with position modulo 7; position 15, for example,
	                        // uses the mask for 15 % 7 = 1, combined with the pass key before the
	                        // XOR.
	                        switch (pos % 7) {
	                            case 0:
	                                mask = 115;
	                                break;
	                            case 1:
	                                mask = 43;
	                                break;
	                            case 2:
	                                mask = 14;
	                                break;
	                            case 3:
	                                mask = 69;
	                                break;
	                            case 4:
	                                mask = 108;
	                                break;
	                            case 5:
	                                mask = 48;
	                                break;
	                            default:
	                                mask = 113;
	                                break;
	                        }
	                        targetCopy[indexCopy] = (char) (original ^ (keyValueCopy ^ mask));
	                        pos++;
	                        if (currentKey != 0) {
	                            checkEnd = 1;
	                            break;
	                        }
	                        keyValue = currentKey;
	                        target = buffer;
	                        index = currentKey;
	                    }
	                }
	            }
	        }
	    }
		
}
