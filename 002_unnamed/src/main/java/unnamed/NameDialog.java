package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Asks for a name. OK takes the name when its length is within the limits: with create, a new entry of that name is
 * made in the owner tree table; else, when the dialog has a key, the name is kept in the owner's attribute of that
 * key. A dialog closed without OK keeps the typed name there as well (see {@link SaveOnCloseListener}).
 */
class NameDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** The object that takes the name: the component the dialog was opened from. */
	final Object owner;
	/** The owner's attribute the name is kept in; null when it is kept nowhere. */
	final String key;
	/** True once OK took the name. */
	boolean saved = false;

	private final JTextField field;
	private final int maxLength;
	private final int minLength;
	private final boolean create;

	NameDialog(Component owner, String key, String title, int maxLength, int minLength, String initialName,
			int columns, int width, int gap, boolean create) {
		// Parented to the owner's window, so the modal dialog stays above it. A null owner gives
		// an unowned dialog.
		super(owner != null ? SwingUtilities.getWindowAncestor(owner) : null, title,
				java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		this.owner = owner;
		this.key = key;
		this.maxLength = maxLength;
		this.minLength = minLength;
		this.create = create;

		field = new JTextField(initialName, columns);
		field.selectAll();
		field.addActionListener(e -> accept());
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> accept());
		JButton cancel = new JButton("Cancel");
		// Cancel sends WINDOW_CLOSING, so it takes the same path as closing the window, through
		// SaveOnCloseListener.
		cancel.addActionListener(e -> dispatchEvent(new java.awt.event.WindowEvent(this,
				java.awt.event.WindowEvent.WINDOW_CLOSING)));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout(gap, gap));
		content.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
		content.add(field, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);

		// The window does not hide itself on close. Closing is left to the listener added next.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new SaveOnCloseListener(this));
		pack();
		// At least width wide, but never narrower than the packed layout needs.
		setSize(Math.max(width, getWidth()), getHeight());
		setLocationRelativeTo(owner);
	}

	/** The name typed, without surrounding blanks. */
	String getValue() {
		return field.getText().trim();
	}

	private void accept() {
		String name = getValue();
		// The length is checked on the trimmed name, so "  ab  " counts as 2. Out of range, the
		// dialog stays open with the text selected for retyping.
		if (name.length() < minLength || name.length() > maxLength) {
			field.requestFocusInWindow();
			field.selectAll();
			return;
		}
		// create wins over key. With create but an owner that is no ItemTreeTable, the key is used
		// instead.
		if (create && owner instanceof ItemTreeTable) {
			((ItemTreeTable) owner).createNamedItem(name, Registry2.getConfig());
		} else if (key != null) {
			new Attributes2(key, owner).store(key, name);
		}
		// Set before dispose, so it is already true when the window closes.
		saved = true;
		dispose();
	}
}
