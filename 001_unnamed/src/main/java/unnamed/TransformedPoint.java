package unnamed;

import app.graphics.FilterMode;
import geometry.Matrix4dExt;
import geometry.Point3dExt;

/**
 * A point of another source moved into another frame: it keeps the wrapped point's colour, layer, type and data, and
 * its own position, which starts as the wrapped point's and changes with applyTransform.
 */
public class TransformedPoint implements PositionedColor {

    /**
     * Only the position is copied. The other values are read through source on each call, so later
     * changes to them show here.
     */
    private final PositionedColor source;
    private double x;
    private double y;
    private double z;

    private TransformedPoint(PositionedColor source) {
        this.source = source;
        this.x = source.getX();
        this.y = source.getY();
        this.z = source.getZ();
    }

    /** A point at the position of p, carrying p's other values; moving it leaves p unchanged. */
    public static TransformedPoint wrap(PositionedColor p) {
        return new TransformedPoint(p);
    }

    /** Moves the point by m (no change for null). */
    public void applyTransform(Matrix4dExt m) {
        if (m == null) {
            return;
        }
        // Starts from the current position, so transforms add up: a translation by (1, 0, 0)
        // applied twice moves the point by 2.
        Point3dExt position = new Point3dExt(x, y, z);
        m.transform(position);
        x = position.x;
        y = position.y;
        z = position.z;
    }

    /** The wrapped point. */
    public PositionedColor getSource() {
        return source;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public float getAlpha() {
        return source.getAlpha();
    }

    @Override
    public float getRadius() {
        return source.getRadius();
    }

    @Override
    public int getArgb() {
        return source.getArgb();
    }

    @Override
    public int getLayer() {
        return source.getLayer();
    }

    @Override
    public FilterMode getType() {
        return source.getType();
    }

    @Override
    public Object getPayload() {
        return source.getPayload();
    }

    @Override
    public long[] getLongs() {
        return source.getLongs();
    }

    @Override
    public long getLongAt(int index) {
        return source.getLongAt(index);
    }

    @Override
    public int getIndex() {
        return source.getIndex();
    }

    @Override
    public PositionedColor copyScaled() {
        // Copies go through a VertexData that receives only the position, colour and layer.
        return toVertex().copyScaled();
    }

    @Override
    public PositionedColor copyInverted() {
        return toVertex().copyInverted();
    }

    private VertexData toVertex() {
        VertexData vertex = new VertexData();
        // The position is narrowed to float here.
        vertex.setVertex(getFloatX(), getFloatY(), getFloatZ(), getArgb(), getLayer());
        return vertex;
    }
}
