/*
 * Handles clicks on a toolbar toggle. It asks the selector to process; on success it flips the
 * model's toggled state and consumes the event. When configured to disable on click, it then
 * queues a BackgroundTask, disables the toolbar's toggle button and sets that button's tooltip
 * from a localized message. Press and release are consumed so they do not reach the parent.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ToolTipToggleMouseListener extends MouseAdapter {
	final ViewToolbar owner;
	private final Listenable model;
	private final AppContext4 selector;
	/**
	 * When true, a click that reaches the end of mouseClicked queues a background task and
	 * disables the toggle button.
	 */
	private final boolean disableOnClick;
	private static final String tooltipText;

	// decodes the encoded tooltip key
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 39;
				break;
			case 1:
				key = 92;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 11;
				break;
			case 4:
				key = 99;
				break;
			case 5:
				key = 112;
				break;
			default:
				key = 49;
				break;
			}
			chars[index] = (char) (chars[index] ^ (32 ^ key));
			index++;
		} while (index < chars.length);
		tooltipText = new String(chars).intern();
	}

	ToolTipToggleMouseListener(ViewToolbar toolbar, AppContext4 selector, Listenable model, boolean disableOnClick) {
		owner = toolbar;
		this.selector = selector;
		this.model = model;
		this.disableOnClick = disableOnClick;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Counter2[] l = Listenable.getCounters();

		boolean processed = selector.process(true);
		if (processed) {
			model.setToggled(!model.isToggled());
			e.consume();// prevent clobbering by other listeners
			// A processed click returns early only when getCounters gave null. Otherwise it
			// continues to the disable step, which also runs for a click the selector did not
			// process.
			if (l == null) {
				return;
			}
		}

		if (disableOnClick) {
			BackgroundTask task = new BackgroundTask();
			AppContext4.getTaskQueue().submit(task);
			owner.toggleButton.setEnabled(false);
			// The tooltip text is the key built in the static block, passed through
			// LocalizedMessage.format.
			owner.toggleButton.setToolTipText(LocalizedMessage.format(tooltipText));
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {
		e.consume();// prevent clobbering by parent
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		e.consume();// prevent clobbering by parent
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.view.setCursorName(CursorRegistry.defaultCursorName);
	}

}
