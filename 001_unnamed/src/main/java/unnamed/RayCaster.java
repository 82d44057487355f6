package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

/** Casts the rays of a 3D view's pixels into the coordinates of one scene. */
public class RayCaster {

    private final Context context;
    private final Projector3 scene;

    /** Rays of the context's view, in the coordinates of the scene (the world when null). */
    public RayCaster(Context context, Projector3 scene) {
        this.context = context;
        this.scene = scene;
    }

    /**
     * The rays through pixel (x, y) and pixel (x + dx, y + dy): each ray's start on the image plate and its unit
     * direction, in the coordinates of the given scene (the caster's own scene when null).
     */
    public void cast(int x, int y, int dx, int dy, Projector3 target, Point3dExt startA, Point3dExt startB,
            Vector3Ext rayA, Vector3Ext rayB) {
        // One world-to-scene transform serves both rays, so they share coordinates.
        Matrix4dExt toScene = App.relativeTransform(null, target != null ? target : scene);
        castOne(x, y, toScene, startA, rayA);
        // The second ray is offset by (dx, dy) pixels; dx = dy = 0 gives the same ray twice.
        castOne(x + dx, y + dy, toScene, startB, rayB);
    }

    private void castOne(int x, int y, Matrix4dExt toScene, Point3dExt start, Vector3Ext ray) {
        Point3dExt through = context.pixelToWorld(x, y);
        Vector3Ext direction = context.pickRay(x, y, (AppContext5) null);
        toScene.transform(through);
        toScene.transform(direction);
        // The transform can stretch the direction, so it is made unit length again. A zero vector
        // is left alone.
        if (direction.lengthSquared() > 0) {
            direction.normalize();
        }
        if (start != null) {
            start.set(through);
        }
        if (ray != null) {
            ray.set(direction);
        }
    }
}
