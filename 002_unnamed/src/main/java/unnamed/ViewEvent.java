package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A change seen by a view: the selection or the hovered items changed. It carries its source, the selected items
 * and analyses, the hovered items, and the view's rotation and scale when it happened.
 */
public class ViewEvent {

    /** The kind of event a view fires when its camera's field of view changes. */
    public static final EventType2 CHANGE_CAMERA_FIELD_OF_VIEW = EventType2.EVT_TYPE_FOV_CHANGE;

    private final Object source;
    private final SelectionEventType type;
    private final List<Item5> items;
    private final List<Analysis2> analyses;
    private final Item5 primaryItem;
    private final Item5 secondaryItem;
    private final double rotation;
    private final double scale;

    /** A selection change. */
    public ViewEvent(Object source, Collection<Item5> items, Collection<Analysis2> analyses, double rotation,
                     double scale) {
        // A selection event carries no hovered items.
        this(source, SelectionEventType.SELECTION_CHANGED, items, analyses, null, null, rotation, scale);
    }

    /** A hover change: the item under the pointer, and the one under it. */
    public ViewEvent(Object source, Item5 primaryItem, Item5 secondaryItem) {
        // A hover event carries no selection; rotation 0 and scale 1 are fixed.
        this(source, SelectionEventType.HOVER_CHANGED, null, null, primaryItem, secondaryItem, 0.0, 1.0);
    }

    public ViewEvent(Object source, SelectionEventType type, Collection<Item5> items, Collection<Analysis2> analyses,
                     Item5 primaryItem, Item5 secondaryItem, double rotation, double scale) {
        this.source = source;
        this.type = type;
        // Copied, so later changes to the caller's collections don't show; null becomes an empty
        // list, so the getters never return null.
        this.items = items == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(items));
        this.analyses = analyses == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(analyses));
        this.primaryItem = primaryItem;
        this.secondaryItem = secondaryItem;
        this.rotation = rotation;
        this.scale = scale;
    }

    /** The object that fired the event, as the type the listener expects. */
    @SuppressWarnings("unchecked")
    public <T> T getSource() {
        // Unchecked: a T that doesn't match the source fails with ClassCastException where the
        // caller assigns the result.
        return (T) source;
    }

    public SelectionEventType getType() {
        return type;
    }

    /** Whether the event's kind is among the kinds of the mask (one bit per kind, -1 for all). */
    public boolean matches(int mask) {
        // Bit n stands for the kind with ordinal n: ordinal 2 needs mask bit 4. An int shift uses
        // only 5 bits, so ordinals above 31 wrap; reordering SelectionEventType changes which
        // masks match.
        return mask == -1 || (mask & (1 << type.ordinal())) != 0;
    }

    public Collection<Item5> getItems() {
        return items;
    }

    /** The selected items. */
    public Collection<Item5> getSelection() {
        // The same list as getItems.
        return items;
    }

    public Collection<Analysis2> getAnalyses() {
        return analyses;
    }

    public Item5 getPrimaryItem() {
        return primaryItem;
    }

    public Item5 getSecondaryItem() {
        return secondaryItem;
    }

    /** The view's rotation, in radians. */
    public double getRotation() {
        return rotation;
    }

    public double getScale() {
        return scale;
    }
}
