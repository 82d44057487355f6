package unnamed;

import geometry.Matrix4dExt;
import geometry.Transform;

/**
 * An object of the scene placed relative to another one, its target: its own placement is taken in the target's
 * frame, so it follows the target when that moves, and its attributes fall back to the target's.
 */
public class LinkedItem extends Item3 {

    private Item3 target;

    public LinkedItem(String name, Item3 target) {
        super(name);
        this.target = target;
    }

    /** The object this one is placed relative to; null when it stands on its own. */
    public Item3 getTarget() {
        return target;
    }

    public void setTarget(Item3 target) {
        this.target = target;
    }

    /** The placement in the scene: the target's placement followed by this object's own (itself without a target). */
    @Override
    public Transform getCurrentTransform() {
        if (target == null) {
            return getTransform();
        }
        // Takes the target's whole placement, including the targets it is itself linked to, then
        // multiplies this object's own matrix on the right.
        Matrix4dExt placed = scenePlacement(target);
        placed.mul(getMatrix());
        return new Transform(placed);
    }

    private static Matrix4dExt scenePlacement(Item3 item) {
        Matrix4dExt placed = item.getMatrix();
        if (item instanceof LinkedItem && ((LinkedItem) item).target != null) {
            // Outer first: for this → B → C the result is C · B · this. Each call recurses up the
            // chain of targets, so the chain has to end in an object without one.
            Matrix4dExt outer = scenePlacement(((LinkedItem) item).target);
            outer.mul(placed);
            return outer;
        }
        return placed;
    }

    /** The attributes of the object for expressions: its own, and the target's where it has none of that name. */
    public Evaluator getNodeValue() {
        return name -> {
            Object value = Attributes2.lookup(name, this);
            return value != null || target == null ? value : Attributes2.lookup(name, target);
        };
    }
}
