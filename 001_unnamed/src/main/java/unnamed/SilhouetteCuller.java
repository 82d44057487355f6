/*
 * Scores scene nodes by testing their transformed bounds against a view box and, in LEGACY mode,
 * weighting them by direction, distance and offset from the screen center. The public constructor
 * derives an eye transform from the surface; the shared private constructor then measures the
 * screen: a pivot extent of half the screen in units one step along the center ray, the world size
 * of one pixel there, and spans between opposite screen edges. applyAsDouble returns 0 to reject a
 * node, and evaluate turns any nonzero score into a WeightedCandidate. withCamera and
 * withTransform build new cullers rather than changing this one.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

public class SilhouetteCuller implements Pickable
{
    private double horizontalSpan;
    private double verticalSpan;
    
    private Context surface;
    private Pivot pivot;
    private double pivotLengthSq;
    private double minPixelSize;
    private boolean enabled;
    private Projector3 parentNode;
    private Projector projector;
    private Matrix4dExt modelTransform;
    private BoundingMode cullingMode = Pickable.defaultMode();


    public SilhouetteCuller(Projector3 parent, Context surface, BoundingMode mode)
    {
        this(parent, eyeTransform(parent, surface), surface, mode);
    }

    /** The transform from the local coordinates of parent to those of the view's eye. */
    private static Matrix4dExt eyeTransform(Projector3 parent, Context surface)
    {
        Matrix4dExt toEye = surface.createProjector(parent).getMatrix();
        toEye.invert();
        return toEye;
    }    
    
    private SilhouetteCuller(Projector3 parent, Matrix4dExt modelTransform, Context surface, BoundingMode mode)
    {
        this.modelTransform = new Matrix4dExt(modelTransform != null ? modelTransform : ArrayUtil.identity());
        this.surface = surface;
        this.pivot = new Pivot();
        // The pivot starts at the origin, so the point added below extends it from 0,0 to the
        // half-screen extent.
        pivot.includePixel(0,0);
        this.cullingMode = mode;

        // Half sizes in pixels, e.g. 400 and 300 for an 800 by 600 surface; the int casts below
        // truncate odd sizes.
        double px = 0.5 * surface.getWidth();
        double py = 0.5 * surface.getHeight();

        // project screen on z plane and compute pivot relative to screen
        Point3dExt proj = surface.getEyePoint(null);
        // One unit along the ray through the center pixel from the eye; the pixel scale measured
        // there converts pixel counts to units.
        Point3dExt eye = VectorMath.stepAlong(proj, surface.rayThroughPixel((int)px, (int)py, (Projector3) null), 1.0);
        double scale = surface.pixelsPerUnitAt(eye, null);
        pivot.includePoint(px / scale, py / scale);
        pivotLengthSq = pivot.getDiagonalSquared();
        // At 200 pixels per unit a pixel covers 0.005 units, and nodes whose size is smaller score
        // 0.
        minPixelSize = 1 / scale;
        this.parentNode = parent;
        Point3dExt left  = this.surface.pointAtPixel(0, (int)(0.5 * surface.getHeight()));
        Point3dExt right = this.surface.pointAtPixel(surface.getWidth(), (int)(0.5 * surface.getHeight()));
        Point3dExt top = this.surface.pointAtPixel( (int)(0.5 * surface.getWidth()),0);
        Point3dExt bottom = this.surface.pointAtPixel((int)(0.5 * surface.getWidth()),surface.getHeight());

        // Spans between the middle-row and middle-column edge points become the x and y half
        // extents of the view box in projectsInside.
        horizontalSpan = VectorMath.distanceFromTo(left,right);
        verticalSpan = VectorMath.distanceFromTo(top,bottom);

        this.projector = new Projector(this.modelTransform);
    }


    @Override
    public Pickable withCamera(IntRange camera, BoundingMode mode)
    {
        // Only the mode changes; camera is not read, and the stored transform is reused through
        // the private constructor.
        return new SilhouetteCuller(parentNode, modelTransform, surface, mode);        
    }    

    public boolean isVisible(BoundingBox2 model)
    {
        return projectsInside(model, projector, horizontalSpan, verticalSpan, surface.getNearClip(), surface.getFarClip());
    }

    public static boolean projectsInside(BoundingBox2 model, Projector projector, double horizontalSpan, double verticalSpan, double near, double far)
    {
        if(!BoundingBox2.isValid(model)) return false;

        // transform bounding box points, re-create bounding box from scratch
        BoundingBox2 box = new BoundingBox2();
        // All eight corners are transformed and re-bounded because the axis-aligned bounds of a
        // rotated box depend on every corner.
        for(int i = 0; i < 8; i++)
        {
            Point3dExt corner = model.getCorner(i, false);
            box.include(projector.worldToLocalX(corner.x, corner.y, corner.z),
                                projector.worldToLocalY(corner.x, corner.y, corner.z),
                                projector.worldToLocalZ(corner.x, corner.y, corner.z));
        }

        // and box from perspective
        BoundingBox2 frustum = new BoundingBox2();
        // The view box runs from z = -near to z = -far, matching a view down negative Z.
        frustum.include(-horizontalSpan, -verticalSpan, -near);
        frustum.include(horizontalSpan,   verticalSpan, -far);

        // check
        return frustum.intersects(box);
    }

    @Override
    public double applyAsDouble(BaseNode2 node)
    {
        DataNode2 p = (DataNode2)node;

        double score = 0;
        BoundingBox2 box = p.getBounds(true);

        if(!BoundingBox2.isValid(box)) return 0;

        Matrix4dExt c = node.getHost().getLayer().getTransform(false);
        Matrix4dExt k = parentNode != null ? parentNode.getTransform(false) : null;

        BoundingBox2 wbounds = box.transformBy(ArrayUtil.multiply(k,c));

        if(!isVisible(wbounds)) return 0;

        double br = wbounds.getRadius();

        if(p.getSize() < minPixelSize) return 0;

        Point3dExt pos;

        switch (cullingMode)
        {
            case LEGACY:
                // original score
                pos = wbounds.getCenter();
                modelTransform.transform(pos);
                Pivot npos = new Pivot();
                npos.includeTuple(pos);
                npos.growBy(br);

                Vector3Ext ndir = new Vector3Ext(pos);
                double il = ndir.length();
                ndir.normalize();

                // A center more than one radius into positive z lies behind the view and scores 0.
                if (pos.z > br)
                    return 0;

                if (il < Settings7.an)
                    il = Settings7.an;

                double pivotDistanceSq = Pivot.centerDistanceSquared(pivot, npos);
                double f = 4 * br * br + pivotLengthSq - pivotDistanceSq;

                double distanceFactor, edgeFactor, centerFactor, deltaCenterFactor;
                distanceFactor = 0.1;
                edgeFactor = 0.1 * VectorMath.dotVectors(ndir, new Vector3Ext(0,0,-1)); // edge is more important
                // centerFactor falls linearly to 0 at distance 25: distance 10 gives 0.05 * 0.6 =
                // 0.03, so a node straight ahead at distance 10 on the pivot center scores 0.1 +
                // 0.1 + 0.03 + 0 = 0.23.
                centerFactor = 0.05 * (1.0 - CollectionUtil.clampToRange(il / 25, 0, 1));
                deltaCenterFactor = 0.85 * pivotDistanceSq / f;

                score = distanceFactor + edgeFactor + centerFactor + deltaCenterFactor;

                // Nodes that contain part of the surface get a 10% bonus, capped at 1.
                if (surface != null && p.containsPart(surface))
                    score = CollectionUtil.clampToRange(score * 1.1, 0, 1);
            break;
            // Any mode other than LEGACY gives every node that passed the earlier checks the same
            // score of 1.
            default:
                // uniformly distribute objects
                score = 1;
            break;
        }
        
        return score;
    }

    @Override
    public synchronized void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public synchronized boolean isEnabled()
    {
        return enabled;
    }


    @Override
    public WeightedCandidate evaluate(BaseNode2 data)
    {
        double scoring = applyAsDouble(data);
        // A zero score means rejected, so null is returned instead of a candidate.
        if (scoring == 0) return null;
        return new WeightedCandidate((DataNode2)data, scoring);
    }

    @Override
    public Projector3 getSurface()
    {
        return parentNode;
    }
    
    
    
    @Override
    public Pickable withTransform(Projector3 projector, Matrix4dExt localTransform)
    {
        Pickable r;
        Matrix4dExt modView = App.relativeTransform(getSurface(), projector);
        Matrix4dExt modLocal = localTransform;
        Matrix4dExt parentTx = ArrayUtil.multiply(modLocal, modView);
        // Composes the local, relative-view and existing model transforms; the result becomes the
        // new culler's model transform, with projector as its parent.
        Matrix4dExt mod = ArrayUtil.multiply(parentTx, modelTransform);
        r = new SilhouetteCuller(projector, mod, surface, cullingMode);
        return r;
    }
    
    

    @Override
    public BoundingMode getMode()
    {
        return cullingMode;
    }
}
