/*
 * Wraps a scene target with an optional local transform, its precomputed inverse, a saved matrix,
 * active and pinned flags and a model state. The constructor resolves a context view as the parent
 * entity of the target when the target is seen as an Entity2. applyTransform,
 * captureSavedTransform and resetTransform then move matrices between this element and that
 * parent. Hit tests delegate to the target using the relative transform between this element's
 * scene and the caller's scene. Subclasses supply naming, description, editability and property
 * lookup.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;
import geometry.Transform;

import java.util.Objects;
import java.util.function.Predicate;

public abstract class SceneElement {
    @NonNull
    protected final SceneTarget target;

    /**
     * Parent entity of the target, fixed at construction; null whenever asContextView returned
     * null at that time.
     */
    protected final Entity2 contextView;
    private ActiveModel state;

    @Nullable2
    protected final Projector3 scene;

    @Nullable2
    protected Transform transform;

    /**
     * Inverse of transform, kept in step with it by setTransform so callers can map back without
     * inverting each time.
     */
    @Nullable2
    protected Matrix4dExt inverseTransform;

    /**
     * Matrix read from the context view by captureSavedTransform; applyTransform writes a copy of
     * it back to the context view.
     */
    @Nullable2
    protected Transform savedTransform;

    protected boolean active;
    private boolean pinned;

    public Entity2 getContextView() {
        return contextView;
    }

    /**
     * Stores a copy of t and an inverted matrix built from t; a null t first clears both fields.
     */
    public void setTransform(Transform t) {
        int flag = BuildFlags.mode();
        if (t == null) {
            transform = null;
            inverseTransform = null;
            if (flag != 0) {
                return;
            }
        }
        transform = new Transform(t);
        inverseTransform = new Matrix4dExt(t);
        inverseTransform.invert();
    }

    /**
     * Pushes the saved matrix, not t, to the parent, and only when the parent differs from the
     * target's own entity and both saved and current transforms exist, for example after
     * captureSavedTransform followed by a non-null t.
     */
    public void applyTransform(Transform t) {
        setTransform(t);
        if (contextView != null && contextView != asContextView()) {
            if (savedTransform != null && transform != null) {
                contextView.setProperty(Alignment.MATRIX, new Matrix4dExt(savedTransform), false);
            }
        }
    }

    public Transform getTransform() {
        return transform;
    }

    public Matrix4dExt getInverseTransform() {
        return inverseTransform;
    }

    public void captureSavedTransform() {
        if (contextView != null) {
            savedTransform = contextView.getMatrix();
        }
    }

    public void clearSavedTransform() {
        savedTransform = null;
    }

    public Transform getSavedTransform() {
        return savedTransform;
    }

    /**
     * Drops both saved and current transforms, then copies the target's own matrix onto the parent
     * and refreshes it, so the parent shows the target's untransformed matrix.
     */
    public void resetTransform() {
        clearSavedTransform();
        setTransform(null);
        if (contextView != null && contextView != asContextView()) {
            Transform pt = asContextView().getMatrix();
            contextView.setMatrix(pt);
            contextView.refresh();
        }
    }

    public SceneTarget getTarget() {
        return target;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public boolean isActive() {
        return active;
    }

    public abstract boolean isEditable();

    public abstract SceneElement withTarget(SceneTarget mod);

    @Nullable2
    public Projector3 getScene() {
        return scene;
    }

    protected SceneElement(@NonNull SceneTarget target, @Nullable2 Projector3 scene) {
        // target must be assigned before asContextView is called, because that method reads it to
        // find the entity and its parent.
        this.target = Objects.requireNonNull(target, nullMessage);
        Entity2 entity = asContextView();
        contextView = entity != null ? entity.getParentEntity() : null;
        this.scene = scene;
        active = true;
        pinned = false;
    }

    protected abstract String describe(boolean useNotation);

    protected abstract String getName();

    /**
     * A true store writes describe(true) as an attribute named by getName() on the target entity,
     * and a false store removes that attribute; undoable is passed through to the entity. Nothing
     * happens when the target is not an entity.
     */
    public void updateProperty(boolean store, boolean undoable) {
        int flag = BuildFlags.mode();
        Entity2 n = asContextView();
        if (n == null) {
            return;
        }
        if (store) {
            n.setAttribute(getName(), (Object) describe(store), undoable);
            if (flag != 0) {
                return;
            }
        }
        n.removeAttribute(getName(), undoable);
    }

    /**
     * Layer 0 stands for elements that have no context view.
     */
    public int getLayerIndex() {
        if (contextView == null) {
            return 0;
        }
        return contextView.getLayer();
    }

    @Deprecated
    public Entity2 asContextView() {
        int flag = BuildFlags.variant();
        // Returns the target itself as an entity only when BuildFlags.variant() is 0; any other
        // variant yields null, which also leaves contextView null in the constructor.
        if (target instanceof Entity2 entity) {
            if (flag == 0) {
                return entity;
            }
        }
        return null;
    }

    public boolean hitTest(BoundingBox2 bb, Projector3 scene2) {
        if (target == null) {
            return false;
        }
        // Each hit test maps coordinates through App.relativeTransform between this element's
        // scene and scene2 before asking the target.
        return target.isInside(bb, App.relativeTransform(getScene(), scene2));
    }

    public boolean intersects(BoundingBox2 box, Projector3 scene2) {
        if (target == null) {
            return false;
        }
        return target.intersects(box, App.relativeTransform(getScene(), scene2));
    }

    public boolean hitTestPoint(double x, double y, double z, Projector3 scene2) {
        if (target == null) {
            return false;
        }
        return target.containsPoint(x, y, z, App.relativeTransform(getScene(), scene2));
    }

    /**
     * The target serves directly as the filter, since SceneTarget is a Predicate of
     * PositionedColor.
     */
    public Predicate<PositionedColor> getFilter() {
        return target;
    }

    public abstract Object getProperty(String name);

    public boolean isCompound() {
        return false;
    }

    /**
     * Copies only the active flag, and only when both elements share the same target and scene
     * instances by identity; pinned and state stay as they are. The return value tells the caller
     * whether anything was copied.
     */
    protected boolean copyStateFrom(SceneElement other) {
        if (target == other.target && scene == other.scene) {
            active = other.active;
            return true;
        }
        return false;
    }

    public ActiveModel getState() {
        return state;
    }

    public void setPinned(boolean b) {
        pinned = b;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setState(ActiveModel state) {
        this.state = state;
    }

    /**
     * Message for the null check on target in the constructor, built once by the static block
     * below.
     */
    private static final String nullMessage;

    static {
        // Each character is XORed with the key and a mask chosen by its position modulo 7, and the
        // finished string is interned.
        char[] chars = "".toCharArray();
        int charCount = chars.length;
        int position = 0;
        int key = 94;
        boolean decodeNext = charCount <= 1;
        while (true) {
            if (decodeNext) {
                int index = position;
                while (true) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 19;
                            break;
                        case 1:
                            mask = 38;
                            break;
                        case 2:
                            mask = 65;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 81;
                            break;
                        case 5:
                            mask = 76;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    position++;
                    if (key != 0) {
                        break;
                    }
                    index = key;
                }
                decodeNext = false;
                continue;
            }
            if (charCount <= position) {
                nullMessage = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }
}
