package unnamed;

import geometry.Transform;

/**
 * A scene element for one entity, made with the transform the entity had when it was produced: editable while
 * the entity isn't locked, named and described by the entity, its properties read from the entity.
 */
public class EntityElement extends SceneElement {

    private final Entity2 entity;

    public EntityElement(Entity2 entity, Transform transform) {
        // Nothing is passed up for the transform, and one is set only when given, so a null
        // argument leaves whatever the superclass starts with.
        super(entity, null);
        this.entity = entity;
        if (transform != null) {
            setTransform(transform);
        }
    }

    public Entity2 getEntity() {
        return entity;
    }

    @Override
    public boolean isEditable() {
        return !entity.isLocked();
    }

    @Override
    public SceneElement withTarget(SceneTarget mod) {
        // The new element keeps this element's transform. Any target that is not an Entity2, null
        // included, throws IllegalArgumentException.
        if (mod instanceof Entity2 other) {
            return new EntityElement(other, getTransform());
        }
        throw new IllegalArgumentException(String.valueOf(mod));
    }

    /**
     * useNotation does not change the text. The transform's description follows the name only
     * while a transform is set.
     */
    @Override
    protected String describe(boolean useNotation) {
        Transform t = getTransform();
        String name = getName();
        return t == null ? name : name + " " + t.describe();
    }

    @Override
    protected String getName() {
        return entity.getName();
    }

    @Override
    public Object getProperty(String name) {
        return entity.getPropertyValue(name);
    }
}
