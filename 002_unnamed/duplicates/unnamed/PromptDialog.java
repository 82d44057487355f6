/*
 * A modal dialog that asks for one line of text inside a JOptionPane offering an OK label and a
 * cancel label. The pane's property changes drive closing. When either of two close properties
 * changes while the dialog is visible, confirmed is set if the chosen value equals the OK label,
 * and the dialog hides itself. Callers show the dialog and then read isConfirmed and getInputText.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PromptDialog extends JDialog
		implements ActionListener, PropertyChangeListener {

	/**
	 * This array is filled once when the class loads. The label and constraint constants read from
	 * it, so they must be declared after this static block, or they would see a null array.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int count = 0;
		String[] sources = { "", "" };
		int[] firstLengths = { 7, 10 };
		int[] keys = { 90, 37 };

		// each source holds length-prefixed segments, the first length is given
		for (int part = 0; part < sources.length; part++) {
			String source = sources[part];
			int segmentLength = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] charArray = source.substring(pos, pos + segmentLength).toCharArray();

				// Each char is XORed with the part's key and with a table value chosen by position
				// modulo 7. For example, index 8 gives 8 % 7 = 1, which selects 3.
				for (int i = 0, size = charArray.length; i < size; i++)
					charArray[i] = (char) ((keys[part] ^ ((i % 7 == 0) ? 80 : (i % 7 == 1) ? 3
							: (i % 7 == 2) ? 20 : (i % 7 == 3) ? 92 : (i % 7 == 4) ? 71
									: (i % 7 == 5) ? 43 : 98)) ^ charArray[i]);

				decoded[count++] = new String(charArray).intern();

				pos += segmentLength;
				if (pos >= source.length())
					break;
				// The char right after a segment holds the length of the next segment, and pos
				// steps past that char.
				segmentLength = source.charAt(pos++);
			}
		}

		strings = decoded;
	}

	private static final String	CANCEL_LABEL				= strings[0];
	private static final String	PANEL_CONSTRAINT			= strings[1];
	private static final String	CLOSE_PROPERTY				= strings[2];
	private static final String	ALTERNATE_CLOSE_PROPERTY	= strings[3];
	private static final String	OK_LABEL					= strings[4];

	public JOptionPane getOptionPane() {
		return optionPane;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getInputText() {
		return inputField.getText();
	}

	JOptionPane optionPane;
	private String okLabel;
	private Object[] options;

	private boolean confirmed = false;

	private String value = "";

	private JTextField inputField;

	public PromptDialog(Frame aFrame, String message, String title) {
		super(aFrame, true);

		// Kept in a field because propertyChange compares the chosen option against it to decide
		// confirmed.
		okLabel = OK_LABEL;
		options = new Object[] { okLabel, CANCEL_LABEL };

		setTitle(title);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		inputField = new JTextField(15);
		// The field starts out holding the title text.
		inputField.setText(title);

		panel.add(inputField, PANEL_CONSTRAINT);

		// A 1x1 ARGB image starts fully transparent, so the warning message type shows no visible
		// icon.
		BufferedImage image = new BufferedImage(1, 1,
				BufferedImage.TYPE_INT_ARGB);

		optionPane = new JOptionPane(panel, JOptionPane.WARNING_MESSAGE,
				JOptionPane.DEFAULT_OPTION, new ImageIcon(image), options,
				options[0]);

		setContentPane(optionPane);

		// Closing the window does not hide the dialog by default; the close is handled by the
		// added WindowCloseCancelListener.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseCancelListener(this));

		addComponentListener(new EmptyShowListener(this));

		optionPane.addPropertyChangeListener(this);
	}

	@Override
    public void actionPerformed(ActionEvent e) {
	}

	@Override
    public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// Only events from this pane count, and only while the dialog is visible, so a value
		// change after hiding does not run the close steps again.
		if (isVisible() && (e.getSource() == optionPane)
				&& (CLOSE_PROPERTY.equals(prop) || ALTERNATE_CLOSE_PROPERTY.equals(prop))) {

			Object value = optionPane.getValue();
			if (value instanceof String) {
				// Any other value, such as the cancel label or a non-String value, leaves
				// confirmed unchanged.
				if (okLabel.equals((String) value))
					confirmed = true;
			}

			setVisible(false);
		}
	}
}
