/*
 * A 3D point that also carries a layer value, a FilterMode and a payload object. Color, alpha, the
 * long values and the index always read as zero or empty. The PositionedColor constructor copies
 * the layer, type and payload from its source. That is how copyScaled and copyInverted keep those
 * attributes while they mirror the position through TransformUtils.
 */
package unnamed;

import app.graphics.FilterMode;
import geometry.Point3dExt;
import geometry.Point3fExt;

// Vertex with attributes
public class AttributedVertex extends BasePoint3D implements SamplePoint {

    // ========================================
    // Fields
    // ========================================

    /** The values of a vertex without long attributes. */
    private static final long[] EMPTY = new long[0];

    /**
     * Set only by the PositionedColor constructor; it stays null otherwise. getPayload returns it.
     */
    protected Object userData;
    /**
     * Returned by getLayer; it stays 0 unless a constructor takes it from a source.
     */
    protected int flags;
    protected FilterMode mode;

    // ========================================
    // Constructors
    // ========================================

    public AttributedVertex() {
        // The position stays at 0, 0, 0 from the field defaults.
        this.flags = 0;
        this.mode = FilterMode.UNDEFINED;
    }

    public AttributedVertex(Point3dExt pt) {
        super(pt);
        this.flags = 0;
        this.mode = FilterMode.UNDEFINED;
    }

    public AttributedVertex(PositionedColor source) {
        super(source);
        this.flags = source.getLayer();
        this.mode = source.getType();
        this.userData = source.getPayload();
    }

    // ========================================
    // Getters
    // ========================================

    @Override
    public float getAlpha() {
        return 0;
    }

    @Override
    public Point3dExt getPosition() {
        return new Point3dExt(x, y, z);
    }

    @Override
    public Point3fExt getFloatPosition() {
        return new Point3fExt((float) x, (float) y, (float) z);
    }

    @Override
    public int getArgb() {
        return 0;
    }

    @Override
    public int getLayer() {
        return flags;
    }

    @Override
    public FilterMode getType() {
        return mode;
    }

    @Override
    public long[] getLongs() {
        // Every vertex returns this same zero-length array, so no call allocates.
        return EMPTY;
    }

    @Override
    public long getLongAt(int index) {
        return 0;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public Object getPayload() {
        return this.userData;
    }

    @Override
    public PositionedColor copyScaled() {
        // The copy keeps this vertex's layer, type and payload. Only x, y and z are replaced with
        // the point that applyFlipXInverse returns, and this vertex is left unchanged.
        AttributedVertex vertex = new AttributedVertex(this);
        Point3dExt pt = TransformUtils.applyFlipXInverse(vertex.getPosition());
        vertex.x = pt.x;
        vertex.y = pt.y;
        vertex.z = pt.z;
        return vertex;
    }

    @Override
    public PositionedColor copyInverted() {
        // Works like copyScaled, but takes the coordinates returned by applyFlipX.
        AttributedVertex vertex = new AttributedVertex(this);
        Point3dExt pt = TransformUtils.applyFlipX(vertex.getPosition());
        vertex.x = pt.x;
        vertex.y = pt.y;
        vertex.z = pt.z;
        return vertex;
    }

    /** The point's level: its height, the y coordinate (y is up). */
    @Override
    public double getLevel() {
        return y;
    }
}
