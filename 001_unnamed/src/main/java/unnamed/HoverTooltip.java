/*
 * Shows a small undecorated popup holding a tool tip that follows the mouse over an owner window.
 * show registers a toolkit-wide mouse and motion listener and places the popup beside the pointer
 * if it is over the owner; the listener then moves and shows the popup while the pointer is over
 * the owner's components and hides it once the pointer leaves the owner. hide removes the listener
 * and hides the popup, so each show must be matched by a hide to stop receiving events.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class HoverTooltip {

    private JWindow window;

    protected JToolTip toolTip;

    /**
     * Receives mouse events from every component in the application, so it first checks that the
     * source lies inside the owner; the popup is placed 10 pixels right of and below the pointer
     * in screen coordinates. On exit the point is converted to owner coordinates, so moving
     * between child components inside the owner does not hide the popup.
     */
    private final AWTEventListener eventListener = (event) -> {
        Window owner = window.getOwner();
        Object source = null;
        switch (event.getID()) {
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_DRAGGED:
                source = ((MouseEvent) event).getComponent();
                if (owner.isAncestorOf((Component) source)) {
                    Point screenPos = ((MouseEvent) event).getLocationOnScreen();
                    window.setLocation(screenPos.x + 10, screenPos.y + 10);
                    window.setVisible(true);
                }
                break;
            case MouseEvent.MOUSE_EXITED:
                source = ((MouseEvent) event).getComponent();
                Point componentPos = ((MouseEvent) event).getPoint();
                Point ownerPos = SwingUtilities.convertPoint((Component) source, componentPos, owner);
                if (!owner.contains(ownerPos)) {
                    window.setVisible(false);
                }
                break;
            default:
                break;
        }
    };

    /**
     * Message for the exception the constructor throws on a null tip; computed once when the class
     * loads.
     */
    private static final String nullArgMessage = decode("");

    // XORs every char with a fixed key and a position-dependent mask.
    private static String decode(String in) {
        char[] chars = in.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0 -> mask = 13;
                case 1 -> mask = 86;
                case 2 -> mask = 63;
                case 3 -> mask = 20;
                case 4 -> mask = 5;
                case 5 -> mask = 106;
                default -> mask = 36;
            }
            chars[i] ^= 119 ^ mask;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * A null tip is rejected before any window is created. The zero-alpha background leaves only
     * the tool tip visible, and the popup type with a non-focusable state keeps keyboard focus in
     * the owner.
     */
    public HoverTooltip(LocalizedString tip, Window owner) {
        if (tip == null) {
            throw new IllegalArgumentException(nullArgMessage);
        }
        window = new JWindow(owner);
        window.setBackground(new Color(1f, 1f, 1f, 0f));
        window.setType(Window.Type.POPUP);
        window.setFocusableWindowState(false);
        toolTip = new JToolTip();
        window.getContentPane().add(toolTip);
        setTipContent(tip);
    }

    public void show() {
        Window owner = window.getOwner();
        owner.getToolkit().addAWTEventListener(eventListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // getMousePosition returns null when the pointer is not over the owner; the popup then
        // stays hidden until the listener sees a matching event.
        Point mousePos = owner.getMousePosition();
        if (mousePos != null) {
            SwingUtilities.convertPointToScreen(mousePos, owner);
            window.setLocation(mousePos.x + 10, mousePos.y + 10);
            window.setVisible(true);
        }
    }

    public void hide() {
        Window owner = window.getOwner();
        owner.getToolkit().removeAWTEventListener(eventListener);
        window.setVisible(false);
    }

    /**
     * pack resizes the popup to fit the new text; tip must not be null here, since its toString is
     * called directly.
     */
    public void setTipContent(LocalizedString tip) {
        toolTip.setTipText(tip.toString());
        window.pack();
    }
}
