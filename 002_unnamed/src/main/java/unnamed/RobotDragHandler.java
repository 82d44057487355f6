/*
 * Turns a mouse drag on a spinner's component into value changes: the pointer's horizontal
 * movement since the previous event is passed to the spinner. A press shows the frame's glass
 * pane, records the start position and registers a key filter. A release hides the glass pane,
 * resets the cursors and forwards the event to the spinner's parent. Near an edge of the drag
 * area, a Robot moves the pointer to the opposite side so the drag can go on, and the cursor shows
 * the direction.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class RobotDragHandler extends MouseAdapter implements MouseMotionListener {
	/**
	 * Fallback for all three cursors when no application context is present.
	 */
	private static final CursorImage defaultCursor =
			new CursorImage(null, new java.awt.Point(), ""); //$NON-NLS-1$
	private static final int EDGE_MARGIN = 30;

	private final JComponent component;
	@Deprecated boolean dragging;
	private final ModelSpinner owner;
	KeyFilter handler =
			new ToolKeyFilter(this);

	private CursorImage currentCursor;
	private CursorImage leftCursor;
	private CursorImage rightCursor;
	/**
	 * Pointer x at the previous event, relative to the left edge of the drag bounds; each delta is
	 * measured from it.
	 */
	private int lastX;
	private Robot robot;


	RobotDragHandler(ModelSpinner owner, JComponent component) {
		this.owner = owner;
		this.component = component;
		try {
			robot = new Robot();
		} catch (AWTException e) {
			Log.logger.error(strings[2]);
			Log.logger.error(Log.getStackTrace(e));
		}

		// Cursors start as the fallback and are replaced from the application's cursor set only if
		// a context exists.
		currentCursor = rightCursor = leftCursor = defaultCursor;

		AppContext2.getOptional()
				.ifPresent(appContext -> {
					currentCursor = appContext.getCursors().getCursorEntry(strings[0]);
					rightCursor = appContext.getCursors().getCursorEntry(strings[1]);
					leftCursor = appContext.getCursors().getCursorEntry(strings[3]);
				});

		if(this.component != null) {
			this.component.setCursor(currentCursor.getCursor());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		/* Pass event to parent */
		AppContext2.get().getFrame().getGlassPane().setVisible(false);
		dragging = false;
		applyCursor(null);
		owner.getParent().dispatchEvent(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Gives the editor focus, because mouseDragged ignores events while the editor is not
		// focused.
		if(AppContext2.get().getFrame().getFocusOwner()!=owner.getEditor()) {
			owner.getEditor().requestFocus();
		}
		AppContext2.get().getFrame().getGlassPane().setVisible(true);
		Rectangle bounds = getDragBounds();
		lastX = e.getXOnScreen()-bounds.x;

		applyCursor(currentCursor);

		AppContext2.getOptional().ifPresent(appContext -> {
			appContext.addKeyFilter(handler);
		});
	}

	/**
	 * Returns the area the drag runs over. If a BasePanel ancestor with a parent exists, it uses
	 * that parent's parent's bounds moved to the panel's screen position. Otherwise it uses the
	 * screen bounds of the window's device, or null if there is no window.
	 */
	Rectangle getDragBounds() {
		Container parent = findContainer();
		if(parent!=null && parent.getParent()!=null) {
			Rectangle r = parent.getParent().getParent().getBounds();
			r.setLocation(parent.getLocationOnScreen());
			return r;
		} else {
			Window w = SwingUtilities.getWindowAncestor(component);
			if(w==null) {
				return null;
			}
			return w.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds();
		}
	}

	/**
	 * Walks up from the spinner's parent to the nearest BasePanel ancestor; returns null if there
	 * is none.
	 */
	Container findContainer() {
		Container container = owner.getParent();
		while(container!=null && !(container instanceof BasePanel)) {
			container = container.getParent();
		}

		return container;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if(AppContext2.get().getFrame().getFocusOwner()!=owner.getEditor()) {
			return;
		}

		Rectangle bounds = getDragBounds();
		// The component's screen rectangle is grown by 5 px per side. While not dragging, moves
		// inside it change no value.
		Rectangle testBounds = component.getBounds();
		testBounds.setLocation(component.getLocationOnScreen());
		testBounds.grow(5, 5);

		Point dragPoint = e.getLocationOnScreen();

		int x = dragPoint.x-bounds.x;

		// lastX is updated before the early return below, so moves near the component are not
		// added into the next delta.
		int cdx = x-lastX;
		lastX = x;

		if(!dragging  && testBounds.contains(dragPoint)) {
			return;
		}

		// Example: a cdx of 3 applies 30 with Shift, 0.3 with Ctrl, and 3 otherwise.
		if(e.isShiftDown()) {
			owner.applyValue(cdx*10d);
		} else if(e.isControlDown()) {
			owner.applyValue(cdx/10d);
		} else {
			owner.applyValue(cdx);
		}

		// Example: with a bounds width of 800 and the component spanning 100..200, right =
		// max(770, 200) = 770 and left = min(30, 100) = 30.
		int right = Math.max(bounds.width-EDGE_MARGIN, (int)testBounds.getMaxX());
		int left = Math.min(EDGE_MARGIN, (int)testBounds.getMinX());

		// Past the right limit while moving right, the pointer jumps to the left limit (30 in the
		// example). lastX follows, so the jump is not counted as movement.
		if(lastX>right && cdx>0) {
			robot.mouseMove(bounds.x+left, e.getYOnScreen());
			lastX =  left;
			applyCursor(currentCursor);
			super.mouseDragged(e);
			return;
		}

		if(lastX<left && cdx<0) {
			robot.mouseMove(bounds.x+right, e.getYOnScreen());
			lastX =  right;
			super.mouseDragged(e);
			return;
		}

		// Within one margin of the right limit while moving right (lastX above 740 in the
		// example), the right cursor shows. The left case below uses lastX below 60.
		if(lastX>right-left && cdx>0) {
			applyCursor(rightCursor);
			super.mouseDragged(e);
			return;
		}

		if(lastX<left*2 && cdx<0) {
			applyCursor(leftCursor);
			super.mouseDragged(e);
			return;
		}

		if(cdx!=0) {
			applyCursor(currentCursor);
		}

		super.mouseDragged(e);
	}

	/**
	 * Sets the same cursor on the BasePanel ancestor and the glass pane. A null cursor makes each
	 * inherit its parent's cursor, which is how mouseReleased resets them.
	 */
	private void applyCursor(CursorImage image) {
		Container container = findContainer();
		Component gp = AppContext2.get().getFrame().getGlassPane();
		Cursor c = image==null ? null : image.getCursor();

		if(container!=null) {
			container.setCursor(c);
		}

		if(gp!=null) {
			gp.setCursor(c);
		}
	}



	private static final String[] strings;

	// Decodes the string table from two encoded parts
	static {
		// Fills four entries in two passes. The second pass restarts on another literal with its
		// own first chunk length and mask. In both passes, each character is XORed with a key
		// chosen by its position mod 7 and combined with the mask, and the character after a chunk
		// gives the next chunk's length.
		String[] decoded = new String[4];
		int index = 0;
		String string = ""; //$NON-NLS-1$
		int chunkLength = 7;
		int mask = 7;
		boolean secondPart = false;
		int first = -1;
		while(true) {
			char[] value = string.substring(++first, first+chunkLength).toCharArray();
			for(int current = 0; current < value.length; current++) {
				int i;
				switch(current%7) {
				default:
					i=115;
					break;
				case 1:
					i=91;
					break;
				case 2:
					i=39;
					break;
				case 3:
					i=74;
					break;
				case 4:
					i=65;
					break;
				case 0:
					i=101;
					break;
				case 5:
					i=15;
					break;
				}
				value[current] = ((char) (value[current]^(i^mask)));
			}
			decoded[index++] = new String(value).intern();
			if((first += chunkLength) < string.length()) {
				chunkLength = string.charAt(first);
			} else if(!secondPart) {
				string = ""; //$NON-NLS-1$
				chunkLength = 30;
				mask = 5;
				first = -1;
				secondPart = true;
			} else {
				break;
			}
		}

		strings = decoded;
	}
}
