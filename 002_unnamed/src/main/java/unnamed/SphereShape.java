package unnamed;

import geometry.Point3dExt;
import geometry.Transform;

import java.util.List;

/**
 * A full sphere of a radius about the origin of its transform, placed in its material's (layer's) coordinates. As a
 * region it holds the points within the radius (scaled) of its centre; a sphere without a radius holds none.
 */
public class SphereShape extends Item5 {

    protected float radius;

    public SphereShape() {
    }

    public SphereShape(final AppContext2 appContext2, final Material3 material3) {
        super(appContext2, material3);
    }

    /**
     * Moves the centre to the point given in the coordinates of frame: the sphere's own material's when frame is that
     * material, else frame's (the world for null), taken into the sphere's material.
     */
    public void setCenter(final Point3dExt center, final Material3 frame, final boolean markModified) {
        Point3dExt local = center;
        // Frames are compared by identity. The sphere's own material means the point is already
        // local. Any other frame is taken through world coordinates into the material.
        if (frame != this.getMaterial()) {
            local = AppConfig.toLocal(AppConfig.transformPoint(center, frame), this.getMaterial());
        }
        this.placeAtPrecise(local.x, local.y, local.z, markModified);
    }

    /** The centre in the sphere's material's coordinates. */
    public Point3dExt getCenter() {
        return new Point3dExt(this.getOrigin());
    }

    /** Sets the radius in the sphere's own units; with markModified it is marked as changed. */
    public void setRadius(final double radius, final boolean markModified) {
        this.radius = (float) radius;
        // Both boxes of computeGeometry depend on the radius, so the cached geometry is
        // invalidated on every change.
        this.invalidate();
        if (markModified) {
            this.setModified(true);
        }
    }

    /** The radius: in the sphere's own units when unscaled, else times its scale. */
    public float getSize(final boolean scaled) {
        return this.applyScale(this.radius, scaled);
    }

    /** The box of the sphere: about the origin in its own units, and about its placed centre. */
    @Override
    public void computeGeometry() {
        // The local box uses the raw radius and the world box the scaled one. For example, radius
        // 2 and scale 3 give a local box of ±2 and a world box of ±6 about the centre.
        this.localBounds = new BoundingBox2(-this.radius, -this.radius, -this.radius, this.radius, this.radius, this.radius);
        final Point3dExt c = this.getCenter();
        final double r = this.getSize(true);
        this.worldBounds = new BoundingBox2(c.x - r, c.y - r, c.z - r, c.x + r, c.y + r, c.z + r);
        this.onGeometryChanged();
    }

    @Override
    public boolean contains(final double x, final double y, final double z) {
        // The negated test also catches NaN, so a zero, negative or NaN radius contains no point.
        if (!(this.radius > 0.0f)) {
            return false;
        }
        final Point3dExt p = new Point3dExt(x, y, z);
        final Transform inverse = this.getInverseTransform();
        inverse.transform(p);
        // After the inverse transform the point is in the sphere's own units, so it is compared
        // with the unscaled radius, squared to avoid a root.
        return p.x * p.x + p.y * p.y + p.z * p.z <= (double) this.radius * this.radius;
    }

    /** The distance of the point to the sphere's surface, 0 inside. */
    @Override
    public double distance(final double x, final double y, final double z) {
        if (!(this.radius > 0.0f)) {
            // A sphere without a radius reports a very large distance rather than 0, so it never
            // reads as touching.
            return 1.0E10;
        }
        final Point3dExt p = new Point3dExt(x, y, z);
        this.getInverseTransform().transform(p);
        final double d = Math.sqrt(p.x * p.x + p.y * p.y + p.z * p.z);
        // For example, a point 5 local units from the centre with radius 2 and scale 3 gives 3 *
        // (5 - 2) = 9.
        return this.getScale() * Math.max(0.0, d - this.radius);
    }

    /**
     * The part of the sphere that the points of the stores fill: the cells, of edge {@link Settings4#samplingStep},
     * of the points that lie in the sphere and outside the excluded bindings. Null when no point lies in it.
     */
    public VoxelSolid createCutShape(final List<AbstractSettingsStore> stores, final List<Binding2> excluded,
            final boolean optimized, final int maxDetail) {
        final List<Item> points = this.collectPointsInside(stores, excluded, optimized, maxDetail);
        if (points == null || points.isEmpty()) {
            return null;
        }
        final VoxelSolid solid = new VoxelSolid(Settings4.samplingStep);
        for (final Item point : points) {
            solid.add(point.getX(), point.getY(), point.getZ());
        }
        return solid;
    }
}
