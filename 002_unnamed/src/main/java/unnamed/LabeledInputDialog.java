/*
 * A modal input dialog that shows a message label above a preselected text field, laid out with
 * MigLayout and wrapped in a JOptionPane with two option buttons. It registers with SystemContext
 * when shown and unregisters when hidden, or when the pane reports either close property. On such
 * a close, confirmed is recorded when the chosen value equals okText. Callers show the dialog,
 * then read isConfirmed and getInputText. As a KeyFilter it accepts every key event.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class LabeledInputDialog extends JDialog
		implements ActionListener, PropertyChangeListener, KeyFilter {

	private static final String[] strings;

	static {
		String[] decoded = new String[10];
		int count = 0;
		String[] sources = { "", "" };
		int[] firstLengths = { 13, 2 };
		int[] keys = { 58, 49 };

		// each source holds length-prefixed segments, the first length is given
		for (int part = 0; part < sources.length; part++) {
			String source = sources[part];
			int segmentLength = firstLengths[part];
			int pos = 0;
			while (true) {
				char[] charArray = source.substring(pos, pos + segmentLength).toCharArray();

				// The scheme is the same for each part. For example, index 9 in the second part
				// uses key 49 and table entry 9 % 7 = 2, which is 41.
				for (int i = 0, size = charArray.length; i < size; i++)
					charArray[i] = (char) ((keys[part] ^ ((i % 7 == 0) ? 44 : (i % 7 == 1) ? 103
							: (i % 7 == 2) ? 41 : (i % 7 == 3) ? 83 : (i % 7 == 4) ? 84
									: (i % 7 == 5) ? 83 : 56)) ^ charArray[i]);

				decoded[count++] = new String(charArray).intern();

				pos += segmentLength;
				if (pos >= source.length())
					break;
				// The char after a segment gives the next segment's length, and pos skips past it.
				segmentLength = source.charAt(pos++);
			}
		}

		strings = decoded;
	}

	/**
	 * The constants below read strings, so they must stay after the static block.
	 */
	private static final String	INPUT_CONSTRAINTS			= strings[0];
	private static final String	LABEL_CONSTRAINTS			= strings[1];
	private static final String	COLUMN_CONSTRAINTS			= strings[2];
	private static final String	CLOSE_PROPERTY				= strings[3];
	private static final String	ROW_CONSTRAINTS				= strings[4];
	private static final String cancelLabel = strings[5];
	private static final String	SECOND_OPTION_LABEL			= strings[6];
	private static final String	ALTERNATE_CLOSE_PROPERTY	= strings[7];
	private static final String okText = strings[8];
	private static final String	FIRST_OPTION_LABEL			= strings[9];
	JOptionPane optionPane;
	private boolean confirmed;
	private Object[] options;
	JTextField inputField;
	private JLabel messageLabel;

	public JOptionPane getOptionPane() {
		return optionPane;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getInputText() {
		return inputField.getText();
	}

	public LabeledInputDialog(Window aFrame, Component parentWindow,
			String text, String title, String message) {
		// APPLICATION_MODAL blocks the application's other windows while this dialog is shown. The
		// exclusion set next keeps other application-modal dialogs from blocking this one.
		super(aFrame, Dialog.ModalityType.APPLICATION_MODAL);

		confirmed = false;

		options = new Object[] { FIRST_OPTION_LABEL, SECOND_OPTION_LABEL };

		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setResizable(false);
		setTitle(title);

		// zero size when there is no parent component
		Dimension size = (parentWindow != null) ? parentWindow.getSize()
				: new Dimension(0, 0);

		if (size != null)
			setLocationRelativeTo(parentWindow);

		// Places the 300x150 dialog at half the parent's width and height in screen coordinates,
		// replacing the location set just above. For example, an 800x600 parent gives (400, 300);
		// with no parent the dialog goes to (0, 0).
		setBounds(size.width / 2, size.height / 2, 300, 150);

		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", COLUMN_CONSTRAINTS, ROW_CONSTRAINTS));
		messageLabel = new JLabel(message);
		panel.add(messageLabel, LABEL_CONSTRAINTS);

		inputField = new JTextField(15);
		// String.valueOf turns a null text into the word null rather than leaving the field empty.
		inputField.setText(String.valueOf(text));
		// Preselected so that typing replaces the initial text.
		inputField.selectAll();

		panel.add(inputField, INPUT_CONSTRAINTS);

		BufferedImage image = new BufferedImage(1, 1,
				BufferedImage.TYPE_INT_ARGB);

		optionPane = new JOptionPane(panel, JOptionPane.WARNING_MESSAGE,
				JOptionPane.DEFAULT_OPTION, new ImageIcon(image), options,
				options[0]);

		setContentPane(optionPane);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowCloseDisposeListener(this));

		addComponentListener(new SelectAllOnShowListener(this));

		optionPane.addPropertyChangeListener(this);

		// Runs last, so when aFrame is given the final position is relative to it, overriding
		// setBounds.
		if (aFrame != null)
			setLocationRelativeTo(aFrame);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String propertyName = e.getPropertyName();
		if (isVisible() && (e.getSource() == optionPane)) {

			if (CLOSE_PROPERTY.equals(propertyName) || ALTERNATE_CLOSE_PROPERTY.equals(propertyName)) {

				Object value = optionPane.getValue();
				if (value instanceof String) {
					if (okText.equals((String) value))
						confirmed = true;
				}

				// setVisible(false) on the next line also unregisters the window.
				SystemContext.getInstance().unregisterWindow(this);
				setVisible(false);
			}
		}
	}

	@Override
	public void setVisible(boolean value) {
		// When FlagHolder's flag is nonzero, showing the dialog registers the window and then
		// unregisters it right away.
		int flag = FlagHolder.getFlag();
		if (value) {
			SystemContext.getInstance().registerWindow(this);

			if (flag != 0)
				SystemContext.getInstance().unregisterWindow(this);
		} else
			SystemContext.getInstance().unregisterWindow(this);

		// Registration is done before this call because, for a modal dialog, setVisible(true)
		// blocks until the dialog is hidden.
		super.setVisible(value);
	}

	@Override
	public boolean accepts(KeyEvent e) {
		// Every key event is accepted.
		return true;
	}
}
