package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A pick asked of the views: the model it is made for, the event that made it, where it fell and how it is to be
 * applied (the flags that {@link PickDispatcher#applyPickRequest} hands on), and what it picked.
 */
public class PickRequest {

    public ActiveModel model;
    public KeyAction event;
    public boolean flag;
    public boolean curOver;
    public boolean curSelect;
    public boolean edit;
    public boolean pop;
    public boolean hidden;
    public boolean dirty;
    /** The pixel the pick was made at (x, y), or null. */
    public int[] pickIds;
    public Object extra;
    /** Whether the picked point also bounds what is drawn (the clip point of the render state). */
    public boolean useClip;
    /** The name of the entity the pick is made for, or null. */
    public String entityName;

    private Point3dExt pick;
    /**
     * getPicks hands out this list itself, so items added through it skip the null check of
     * addPick.
     */
    private final List<PickContext> picks = new ArrayList<>();

    public PickRequest() {
    }

    public PickRequest(ActiveModel model, KeyAction event) {
        this.model = model;
        this.event = event;
    }

    /** The point picked in the world, or null. */
    public Point3dExt getPick() {
        return pick;
    }

    public void setPick(Point3dExt pick) {
        this.pick = pick;
    }

    public boolean hasPick() {
        return pick != null;
    }

    /** The items picked, in the order they were picked. */
    public List<PickContext> getPicks() {
        return picks;
    }

    public void addPick(PickContext context) {
        // Nulls are dropped, so getFirstPick gives null only for an empty list, at least for items
        // added here.
        if (context != null) {
            picks.add(context);
        }
    }

    /** The item picked first, or null. */
    public PickContext getFirstPick() {
        return picks.isEmpty() ? null : picks.get(0);
    }
}
