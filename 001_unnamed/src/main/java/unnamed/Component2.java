package unnamed;

import java.util.List;

import org.jogamp.vecmath.Matrix4d;

import geometry.Transform;

/**
 * A component of a model shown in the scene: its name and settings, its placement (its transform, set through a
 * matrix and the view settings it was placed with), its bounds, properties and landmarks.
 */
public interface Component2 {

    String getName();

    /** The component's current settings. */
    ConfigMap getConfig();

    /** The view settings the component is placed with. */
    default ConfigMap getView() {
        return getConfig();
    }

    /**
     * Returns the same settings as getView unless overridden, and through it falls back to
     * getConfig.
     */
    default ConfigMap getCamera() {
        return getView();
    }

    /** The transform relative to the component's parent. */
    Transform getTransform();

    /** The transform relative to the scene. */
    Transform getWorldTransform();

    /** Where the component stands in the scene: the translation of its scene transform. */
    default geometry.Point3dExt getPosition() {
        Transform world = getWorldTransform();
        // With no scene transform this gives a new default point, never null. m03, m13 and m23 are
        // the translation column.
        return world == null ? new geometry.Point3dExt() : new geometry.Point3dExt(world.m03, world.m13, world.m23);
    }

    BoundingBox2 getBoundingBox();

    /**
     * Places the component by the matrix, with the given view settings.
     *
     * @param animate move there step by step instead of at once
     * @param notify tell the listeners of the component
     * @param undoable record the change so that it can be undone
     */
    void applyTransform(Matrix4d matrix, ConfigMap view, boolean animate, boolean notify, boolean undoable);

    /**
     * Passes every argument through to applyTransform unchanged.
     */
    default void setTransform(Matrix4d matrix, ConfigMap view, boolean animate, boolean notify, boolean undoable) {
        applyTransform(matrix, view, animate, notify, undoable);
    }

    default void updateTransform(Matrix4d matrix, ConfigMap view, boolean animate, boolean notify) {
        // Always recorded for undo; call applyTransform directly to skip the record.
        applyTransform(matrix, view, animate, notify, true);
    }

    Object getProperty(String key);

    void setProperty(String key, Object value, boolean notify);

    Object getContent();

    List<?> getLandmarks();
}
