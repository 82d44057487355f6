/*
 * Lets a horizontal mouse drag from a component change a number spinner's value. A press focuses
 * the spinner's editor, shows the frame's glass pane and records the pointer x relative to the
 * drag bounds. Each drag turns the x change into applyDouble calls, uses a Robot to move the
 * pointer to the other side when it passes an edge, and switches cursors near the edges. A release
 * hides the glass pane, clears the cursors and forwards the event to the spinner's parent.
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

final class ResizeDragListener extends MouseAdapter implements MouseMotionListener {


    private final JComponent component;
    private CursorHolder currentCursor;
    private CursorHolder horizontalCursor;
    private CursorHolder verticalCursor;

    private final NumberSpinner editor;
    /**
     * Pointer x at the last event, measured from the left of the drag bounds; it is reset whenever
     * the Robot moves the pointer, so the next delta stays small.
     */
    private int lastX;

    KeyFilter mouseListener = new ComponentFilter(this);

    @Deprecated
    boolean armed;

    /**
     * Pixel margin for the warp edges: the left edge is at most this far in, and the right edge is
     * at least this far short of the width.
     */
    private static final int EDGE_MARGIN = 30;
    private Robot robot;
    private static final CursorHolder emptyCursor;
    private static final String[] tooltip;

    static {
        final String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\t';
        int pos = -1;
        int key = 76;
        boolean secondPart = false;
        // each segment is prefixed by its length; the second packed part uses another key
        while (true) {
            pos++;
            decoded[count++] = decode( packed.substring( pos, pos + segmentLength ), key );
            if ( ( pos += segmentLength ) < packedLength ) {
                segmentLength = packed.charAt( pos );
                continue;
            }
            if ( secondPart ) break;
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\t';
            pos = -1;
            key = 39;
        }
        tooltip = decoded;
        emptyCursor = new CursorHolder( null, new Point(), "" );
    }



    ResizeDragListener( final NumberSpinner editor, final JComponent component ) {
        this.editor = editor;
        this.component = component;
        // Robot creation throws AWTException where the platform does not allow low-level input
        // control; the failure is logged and robot is left null.
        try { robot = new Robot(); }
        catch( AWTException e ) {
            Log.logger.error(tooltip[3]);
            Log.logger.error( Log.describe( e ) );
            robot = null;
        }

        // All three cursors start as the empty holder so they are never null, and are replaced by
        // registry lookups when an active context exists.
        currentCursor = verticalCursor = horizontalCursor = emptyCursor;

        AppContext3.getActiveContext().ifPresent(accessor -> {
            currentCursor = accessor.getCursorRegistry().findCursor(tooltip[1]);
            horizontalCursor = accessor.getCursorRegistry().findCursor(tooltip[0]);
            verticalCursor = accessor.getCursorRegistry().findCursor(tooltip[2]);
        });

        if(component != null) component.setCursor(currentCursor.getCursor());
    }


    @Override
    public void mouseReleased( final MouseEvent e ) {
        AppContext3.getWindowContext().getFrame().getGlassPane().setVisible(false);
        armed = false;
        applyCursor(null);
        editor.getParent().dispatchEvent( e );
    }


    @Override
    public void mousePressed( final MouseEvent e ) {
        // Focus is moved to the spinner's editor because mouseDragged ignores drags unless that
        // editor owns focus.
        if ( AppContext3.getWindowContext().getFrame().getFocusOwner() != editor.getEditor() )
            editor.getEditor().requestFocus();
        // The glass pane is shown during the drag so the cursor set on it applies across the
        // frame.
        AppContext3.getWindowContext().getFrame().getGlassPane().setVisible(true);

        final Rectangle r = getDragBounds();
        lastX = e.getXOnScreen() - r.x;
        applyCursor(currentCursor);

        AppContext3.getActiveContext().ifPresent(accessor -> accessor.addKeyFilter( mouseListener ));
    }

    Rectangle getDragBounds() {
        final Container editorPanel = findPanel();
        // Without a panel that has a parent, the bounds of the whole screen holding the
        // component's window are used, or null if there is no window.
        if ( editorPanel == null || editorPanel.getParent() == null ) {
            final Window window = SwingUtilities.getWindowAncestor(component);
            if ( window == null ) return null;
            return window
                    .getGraphicsConfiguration()
                    .getDevice()
                    .getDefaultConfiguration()
                    .getBounds();
        }

        final Rectangle r = editorPanel.getParent().getParent().getBounds();
        r.setLocation( editorPanel.getLocationOnScreen() );
        return r;
    }


    /**
     * Walks up from the spinner's parent until it reaches a BasePanel or runs out of parents, and
     * returns that panel or null. When the state code is 0 the direct parent is tested first;
     * otherwise the walk starts one level higher.
     */
    Container findPanel() {
        boolean loop = ConfigBase.stateCode()==0;
        Container con = editor.getParent();

        // walks up the parents until the enclosing panel is reached
        while(true) {
            if(loop) {
                if (con != null && !(con instanceof BasePanel)) {
                    loop = false;
                    continue;
                }
                return con;
            }
            con = con.getParent();
            loop = true;
        }
    }


    @Override public void mouseDragged( final MouseEvent e ) {
        final int state = ConfigBase.stateCode();
        final Component focus = AppContext3.getWindowContext().getFrame().getFocusOwner();
        if ( focus != editor.getEditor() ) return;
        final Rectangle r = getDragBounds();
        final Rectangle b = component.getBounds();
        // The component's screen bounds, grown by 5 px on each side, form a zone in which an
        // unarmed drag only updates lastX.
        b.setLocation( component.getLocationOnScreen() );
        b.grow( 5, 5 );
        final Point p = e.getLocationOnScreen();
        final int x = p.x - r.x;
        final int dx = x - lastX;
        lastX = x;

        if ( !armed && b.contains( p ) ) return;

        applyDelta: {
            // Example with dx = 3: Shift applies 30, and with state code 0 that is all. Without
            // modifiers, 3 is applied, plus 0.3 when the state code is non-zero. With Control,
            // only 0.3 is applied. With a non-zero state code, Shift also falls into the next
            // branch.
            if ( e.isShiftDown()) {
                editor.applyDouble(dx*10d);
                if(state==0) break applyDelta;
            }

            if ( !e.isControlDown() ) {
                editor.applyDouble( dx );

                if( state != 0 ) editor.applyDouble(dx / 10d);
            }
            else editor.applyDouble( dx / 10d );
        }

        // Example: with bounds 800 wide and a component spanning x 200 to 500, edgeRight is
        // max(770, 500) = 770 and edgeLeft is min(30, 200) = 30.
        final int edgeRight = Math.max( r.width - EDGE_MARGIN, ( int ) b.getMaxX() );
        final int edgeLeft = Math.min( EDGE_MARGIN, ( int ) b.getMinX() );

        // Moving right past edgeRight moves the pointer to edgeLeft and resets lastX to match, so
        // the next delta is measured from there; the left case below mirrors this.
        if ( lastX > edgeRight && dx > 0 ) {
            robot.mouseMove( r.x + edgeLeft, e.getYOnScreen() );
            lastX = edgeLeft;
            applyCursor(currentCursor);
            if(state==0) {
                super.mouseDragged(e);
                return;
            }
        }

        if (lastX < edgeLeft && dx < 0) {
            robot.mouseMove(r.x + edgeRight, e.getYOnScreen());
            lastX = edgeRight;
            if (state == 0) {
                super.mouseDragged(e);
                return;
            }
        }

        // Within edgeLeft of either warp edge the horizontal or vertical holder is applied; with
        // state code 0 only the first matching branch runs.
        if (lastX > edgeRight - edgeLeft && dx > 0) {
            applyCursor(horizontalCursor);
            if (state == 0) {
                super.mouseDragged(e);
                return;
            }
        }

        if (lastX < edgeLeft * 2D && dx < 0) {
            applyCursor(verticalCursor);
            if (state == 0) {
                super.mouseDragged(e);
                return;
            }
        }

        if (dx != 0)
            applyCursor(currentCursor);

        super.mouseDragged(e);
    }


    private void applyCursor(final CursorHolder stroke) {
        final Container con = findPanel();
        final Component glass = AppContext3.getWindowContext().getFrame().getGlassPane();
        // A null stroke gives a null cursor, which in AWT makes the panel and glass pane inherit
        // their parent's cursor.
        Cursor current = stroke != null ? stroke.getCursor() : null;
        if ( con != null )
            con.setCursor( current );
        if ( glass != null )
            glass.setCursor( current );
    }

    // decodes one encrypted string constant
    private static String decode( final String text, final int key ) {
        final char[] chars = text.toCharArray();
        int i = 0;
        do {
            final int mask;
            switch ( i % 7 ) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ ( key ^ mask ) );
            i++;
        } while ( i < chars.length );
        return new String( chars ).intern();
    }
}
