package render;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.EventType;
import unnamed.Listenable;

/**
 * A group of toolbar elements stacked from top to bottom, with a margin around them. Its size is that of its
 * visible elements; a group may hold other groups. Its three paints are the group's background, the one shown
 * while the pointer is over it and a dimmed one.
 */
public abstract class Bound extends Item {

    /** The elements of the group, in order. */
    protected final List<Item> items = new ArrayList<>();

    protected Paint basePaint;
    protected Paint highlightPaint;
    protected Paint dimPaint;

    /** Display flags of the group, handed on to the groups made from it. */
    protected int state;

    /** Space around and between the elements. */
    protected int margin = 5;

    private boolean active;

    protected Bound(Listenable view) {
        super(view);
    }

    public void addItem(Item item) {
        // An element belongs to one group at a time: it leaves its old group first, and adding it
        // again moves it to the end.
        if (item.parent != null) {
            item.parent.items.remove(item);
        }
        item.parent = this;
        // An element that already has a view keeps it.
        if (item.view == null) {
            item.view = view;
        }
        items.add(item);
    }

    public void addControl(BlendMode control) {
        addItem(control);
    }

    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** Whether the toolbar takes pointer events: an inactive toolbar is only shown. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Places the visible elements one below the other and returns the height they take. */
    private int layout() {
        // With margin 5 and visible heights 20 and 30, the elements go to y 5 and 30 and the
        // result is 65; an empty group gives 5.
        int top = margin;
        for (Item item : items) {
            if (item.isVisible()) {
                item.x = margin;
                item.y = top;
                top += item.getHeight() + margin;
            }
        }
        return top;
    }

    @Override
    public int getWidth() {
        int widest = 0;
        for (Item item : items) {
            if (item.isVisible()) {
                widest = Math.max(widest, item.getWidth());
            }
        }
        // An empty or fully hidden group is 2 * margin wide.
        return widest + 2 * margin;
    }

    @Override
    public int getHeight() {
        // Asking for the height runs layout, so it also moves the elements to their places.
        return layout();
    }

    @Override
    protected int eventMask() {
        return EventType.EVT_TYPE_MOUSE_PRESSED.combine(EventType.EVT_TYPE_MOUSE_RELEASED);
    }
}
