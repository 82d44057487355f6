package render;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import unnamed.Listenable;

/**
 * One element of the navigation toolbar drawn over a view: a button, a divider or a group of elements. It has a
 * size, a place given by its group, a visibility and two paints: the icon shown normally and the one shown while
 * the pointer is over it.
 */
public abstract class Item {

    /** The view the toolbar is drawn over. */
    protected Listenable view;

    /** The group holding this element; null for a top-level group. */
    protected Bound parent;

    protected Paint icon;
    protected Paint altIcon;

    /** Place of the element inside its group, set by the group's layout. */
    protected int x;
    protected int y;

    protected int width;
    protected int height;

    /**
     * Elements start visible.
     */
    private boolean visible = true;

    protected Item() {
    }

    protected Item(Listenable view) {
        this.view = view;
    }

    public Listenable getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * @return whether the visibility changed
     */
    public boolean setVisible(boolean visible) {
        // Setting the current value changes nothing and reports false.
        if (this.visible == visible) {
            return false;
        }
        this.visible = visible;
        return true;
    }

    public Paint getIcon() {
        return icon;
    }

    public Paint getAltIcon() {
        return altIcon;
    }

    /** Whether the element keeps its place and takes no pointer events itself. */
    protected boolean isFixed() {
        return false;
    }

    /** The mask of the {@link unnamed.EventType} kinds the element reacts to. */
    protected abstract int eventMask();

    /** The outline of the element, in the coordinates of its group, for a view of the given size. */
    public Shape layoutRect(Dimension d) {
        // d is not used here; x and y only hold the right place after the group's layout has run.
        return new Rectangle2D.Double(x, y, getWidth(), getHeight());
    }
}
