/*
 * Shows a tooltip in a small popup window next to the mouse pointer over an owner window, and
 * keeps it following the pointer. The constructor builds the popup and sets its text. show
 * registers an application-wide mouse listener and places the popup. While that listener is
 * registered, onAwtEvent moves or hides the popup. hide removes the listener and hides the popup.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class HoverTooltip {

	protected JToolTip tipLabel;
	private JWindow popup;
	private final AWTEventListener eventListener = this::onAwtEvent;

	private final static String nullMessage;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 17;
					break;
				case 4:
					key = 85;
					break;
				case 5:
					key = 110;
					break;
				default:
					key = 6;
					break;
			}
			chars[i] = (char) (chars[i] ^ (75 ^ key));
		}
		nullMessage = new String(chars).intern();
	}

	public HoverTooltip(LocalizedMessage content, Window window) {
		if (content == null) throw new IllegalArgumentException(nullMessage);
		popup = new JWindow(window);
		// A fully transparent background means only the tooltip component itself is painted.
		popup.setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
		popup.setType (Window.Type.POPUP);
		// The popup is not focusable, so showing it leaves keyboard focus in the owner window.
		popup.setFocusableWindowState (false);
		tipLabel = new JToolTip();
		popup.getContentPane().add(tipLabel);
		setContent(content);
	}

	public void show() {
		Window parent = popup.getOwner();
		// The toolkit delivers mouse events from every component in the application, so onAwtEvent
		// must filter them by the owner window.
		parent.getToolkit().addAWTEventListener(eventListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		Point mousePos = parent.getMousePosition();
		// getMousePosition is null when the pointer is outside the owner, so the popup stays
		// hidden until a later mouse event. Example: a pointer at (100,50) in an owner placed at
		// screen (200,300) puts the popup at (310,360).
		if (mousePos != null) {
			SwingUtilities.convertPointToScreen(mousePos, parent);
			popup.setLocation(mousePos.x + 10, mousePos.y + 10);
			popup.setVisible(true);
		}
	}

	public void hide() {
		Window parent = popup.getOwner();
		parent.getToolkit().removeAWTEventListener(eventListener);
		popup.setVisible(false);
	}

	public void setContent(LocalizedMessage content) {
		tipLabel.setTipText(content.toString());
		// pack resizes the popup to fit the new text.
		popup.pack();
	}

	private void onAwtEvent(AWTEvent event) {
		Window parent = popup.getOwner();
		switch (event.getID()) {
			case MouseEvent.MOUSE_ENTERED:
			case MouseEvent.MOUSE_MOVED:
			case MouseEvent.MOUSE_DRAGGED:
				// Events from components outside the owner window are ignored.
				if (parent.isAncestorOf(((MouseEvent) event).getComponent())) {
					Point mousePos = ((MouseEvent) event).getLocationOnScreen();
					popup.setLocation(mousePos.x + 10, mousePos.y + 10);
					popup.setVisible(true);
				}
				break;
			case MouseEvent.MOUSE_EXITED:
				// Leaving one child for another child still gives a point inside the owner, so the
				// popup is hidden only when the pointer leaves the owner itself.
				Point mousePos = SwingUtilities.convertPoint(((MouseEvent) event).getComponent(), ((MouseEvent) event).getPoint(), parent);
				if (!parent.contains(mousePos)) {
					popup.setVisible(false);
				}
				break;
		}
	}
}
