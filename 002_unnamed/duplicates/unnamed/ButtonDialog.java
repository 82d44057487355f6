/*
 * Base for a Swing dialog that shows a panel of property editors above a row of buttons, and
 * serves as the Context those editors report to. show() builds the panel from getPropertyKeys(),
 * creates the JDialog and calls refreshLayout(), which rebuilds the button row from
 * getButtonType() and the isNotQuiet() flag. Each value change notifies the observers registered
 * for its PropertyKey and queues another refreshLayout(), so button enabled states follow the
 * edits. hideDialog() drops the JDialog, after which refreshes do nothing.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class ButtonDialog implements Context {
	private JDialog dialog;
	private JComponent content;
	private Box buttonBox;

	/**
	 * Kept as a field so one listener instance is registered on the dialog's root pane; Escape
	 * runs dismiss(), which skips isCloseAllowed().
	 */
	ActionListener escapeListener = this::onEscapePressed;

	private final ObserverRegistry observers = new ObserverRegistry();

	/**
	 * Filled once by the static initializer; entries serve as button label keys, a label prefix
	 * and layout constraints.
	 */
	private static final String[] strings;

	public boolean isModal() {
		return true;
	}

	public void show(Window parent) {
		// Read before the dialog opens; a modal setVisible(true) blocks until the dialog is
		// hidden, and the counter at the end is bumped only when this flag is false.
		boolean notQuiet = AbstractFileNode.isNotQuiet();

		content = PropertyEditors.createPanel(createComponents());
		buttonBox = Box.createHorizontalBox();

		dialog = new JDialog(parent, getTitle(), getModalityType());

		dialog.setLayout(new BorderLayout());
		dialog.setLocationRelativeTo(parent);
		dialog.setDefaultCloseOperation(getButtonType().getCloseOperation());
		dialog.add(content, strings[1]);
		dialog.add(buttonBox, strings[7]);
		dialog.setMinimumSize(getMinimumSize());

		// Both calls need the JDialog created above; refreshLayout() also fills the button box, so
		// pack() can size the window around the buttons.
		bindEscapeKey();
		refreshLayout();
		dialog.pack();
		dialog.setVisible(true);

		if (!notQuiet) Counter2.setCount(Counter2.getCount() + 1);
	}

	public void bindEscapeKey() {
		var key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		dialog.getRootPane().registerKeyboardAction(escapeListener, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected Dimension getMinimumSize() {
		// A height of 1 leaves the height to pack(); only the 500-pixel width acts as a floor.
		return new Dimension(500, 1);
	}

	protected void layoutButtons() {
		boolean notQuiet = AbstractFileNode.isNotQuiet();
		// Cleared first because refreshLayout() calls this repeatedly; without it each value
		// change would append another set of buttons.
		buttonBox.removeAll();

		// For example, VALIDATE_CANCEL with isNotQuiet() true yields cancel and save, and with it
		// false yields cancel, save, close and next; NONE with the flag true leaves the row empty.
		switch (getButtonType()) {
			case NONE, NONE_CLOSE -> {
				if (!notQuiet) {
					buttonBox.add(createBackButton());
					buttonBox.add(createCancelButton());
					buttonBox.add(createSaveButton());
					buttonBox.add(createCloseButton());
					buttonBox.add(createNextButton());
				}
			}
			case OK, OK_CLOSE -> {
				buttonBox.add(createBackButton());

				if (!notQuiet) {
					buttonBox.add(createCancelButton());
					buttonBox.add(createSaveButton());
					buttonBox.add(createCloseButton());
					buttonBox.add(createNextButton());
				}
			}
			case VALIDATE_CANCEL -> {
				buttonBox.add(createCancelButton());
				buttonBox.add(createSaveButton());

				if (!notQuiet) {
					buttonBox.add(createCloseButton());
					buttonBox.add(createNextButton());
				}
			}
			case YES_NO, YES_NO_CANCEL -> {
				buttonBox.add(createCloseButton());
				buttonBox.add(createNextButton());
			}
		}
	}

	protected JButton createSaveButton() {
		// Save, back and next go through closeIfAllowed() and take their enabled state from
		// isButtonEnabled() when the row is rebuilt.
		return createButton(strings[3], createCloseAction(), null, isButtonEnabled());
	}

	protected JButton createBackButton() {
		return createButton(strings[0], createCloseAction(), null, isButtonEnabled());
	}

	protected JButton createNextButton() {
		return createButton(strings[2], createCloseAction(), null, isButtonEnabled());
	}

	protected abstract boolean isButtonEnabled();

	protected JButton createCancelButton() {
		// Cancel and close are always enabled and call dismiss(), bypassing isCloseAllowed().
		return createButton(strings[6], createDismissAction(), null);
	}

	protected JButton createCloseButton() {
		return createButton(strings[9], createDismissAction(), null);
	}

	protected JButton createButton(String label, Action action, String description) {
		return createButton(label, action, description, true);
	}

	protected JButton createButton(String label, Action action, String description, boolean enabled) {
		JButton button = ButtonFactory.createButton(createLabel(label), createOptionalLabel(description), action);
		button.setEnabled(enabled);
		return button;
	}

	protected LocalizedMessage createLabel(String key) {
		return new LocalizedMessage(strings[4] + key);
	}

	protected LocalizedMessage createOptionalLabel(String key) {
		// Null when there is no key or no translation for it; every built-in button passes null
		// here.
		return key == null || !LocalizedMessage.hasTranslation(key) ? null : new LocalizedMessage(key);
	}

	@Override
	public boolean onValueChanged(PropertyKey key, Object newValue, boolean initialValue) {
		var result = Context.super.onValueChanged(key, newValue, initialValue);
		fireChange(key, newValue);

		// Deferred to the event queue so the rebuild, which re-reads isButtonEnabled(), runs after
		// the current change is handled.
		SwingUtilities.invokeLater(this::refreshLayout);

		return result;
	}

	protected void refreshLayout() {
		// The null check makes refreshes queued after hideDialog() do nothing.
		if (dialog != null) {
			dialog.remove(content);
			dialog.remove(buttonBox);
			layoutButtons();
			// Re-added with the constraints at entries 8 and 5, not the 1 and 7 used by show().
			dialog.add(content, strings[8]);
			dialog.add(buttonBox, strings[5]);
			dialog.repaint(10);
		}
	}

	protected abstract ButtonType getButtonType();

	protected Dialog.ModalityType getModalityType() {
		return isModal() ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS;
	}

	protected String getTitle() {
		return new LocalizedMessage(getTitleKey(), getTitleArguments()).toString();
	}

	protected Object[] getTitleArguments() {
		return new Object[0];
	}

	protected abstract String getTitleKey();

	protected ComponentProvider[] createComponents() {
		var keys = getPropertyKeys();
		return PropertyType.createProviders(keys.toArray(new PropertyKey[keys.size()]), this);
	}

	public void onOpen() {
	}

	private void dismiss() {
		onClose();
		hideDialog();
	}

	protected void onClose() {
	}

	private void closeIfAllowed() {
		boolean notQuiet = AbstractFileNode.isNotQuiet();
		// A refused close shakes the window instead of hiding it; after a hide, the early return
		// happens only while isNotQuiet() is true.
		if (isCloseAllowed()) {
			hideDialog();
			if (notQuiet) {
				return;
			}
		}
		shakeWindow();
	}

	private void shakeWindow() {
		var position = dialog.getLocationOnScreen();
		var xMove = 10;
		var yMove = 10;
		var maxShakes = 5;

		// Alternates between offsets of +10 and -10 pixels on both axes five times, pausing 10 ms
		// each, about 50 ms in all, then restores the saved position.
		var right = new Point(position.x + xMove, position.y + yMove);
		var left = new Point(position.x - xMove, position.y - yMove);

		var shakes = 0;

		do {
			dialog.setLocation(right);
			dialog.setLocation(left);

			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			shakes++;
		} while (shakes < maxShakes);

		dialog.setLocation(position);
	}

	protected abstract boolean isCloseAllowed();

	protected void hideDialog() {
		if (dialog != null) dialog.setVisible(false);
		// Nulled so a later show() builds a fresh dialog and refreshLayout() becomes a no-op.
		dialog = null;
	}

	private Action createDismissAction() {
		return ButtonFactory.createAction(this::dismiss);
	}

	private Action createCloseAction() {
		return ButtonFactory.createAction(this::closeIfAllowed);
	}

	@Override
	public void addObserver(PropertyKey key, Observer observer) {
		observers.add(key, observer);
	}

	@Override
	public void removeObserver(PropertyKey key, Observer observer) {
		observers.remove(key, observer);
	}

	@Override
	public void fireChange(PropertyKey key, Object value) {
		// Called from onValueChanged() for every edit, before the layout refresh is queued.
		observers.notifyObservers(key, value);
	}

	private void onEscapePressed(ActionEvent e) {
		dismiss();
	}

	// Decodes the string table: each chunk is XOR-ed with a key and a 7-step mask,
	// the first source with key 72, the second with key 103.
	static {
		String[] decoded = new String[10];
		int index = 0;
		String data = "";
		int length = "".length();
		char chunkLength = 2;
		int position = -1;
		int key = 72;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0 -> mask = 42;
					case 1 -> mask = 3;
					case 2 -> mask = 63;
					case 3 -> mask = 15;
					case 4 -> mask = 10;
					case 5 -> mask = 112;
					default -> mask = 88;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			position += chunkLength;
			// The character right after a chunk gives the next chunk's length; once a source is
			// used up, the loop switches once to the second source and then stops.
			if (position < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			secondSource = true;
			data = "";
			length = "".length();
			chunkLength = 6;
			position = -1;
			key = 103;
		}
		strings = decoded;
	}
}
