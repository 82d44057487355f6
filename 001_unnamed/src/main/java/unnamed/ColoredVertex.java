/*
 * Extends AttributedVertex with an ARGB color, an encoded normal, a long id array and an overlay
 * id and index. Its LineState setters let callers reposition, recolor and matrix-transform the
 * vertex in place. getArgb and getLongs return the stored color and ids instead of the inherited
 * zero and empty defaults.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

// Vertex with color
public class ColoredVertex extends AttributedVertex implements LineState {

    // ========================================
    // Fields
    // ========================================

    protected int color;
    /**
     * Only stored here; getEncodedNormal reads it back.
     */
    protected int normal;
    /**
     * setIds keeps the caller's array itself, and getLongs hands that same array out.
     */
    protected long[] ids;
    /**
     * Both overlay fields start at -1 until setOverlay is called.
     */
    protected long overlayId = -1L;
    protected int overlayIndex = -1;

    // ========================================
    // Constructors
    // ========================================

    public ColoredVertex() {

    }

    public ColoredVertex(Point3dExt pt, int color) {
        super(pt);
        this.color = color;
    }

    /**
     * The flags set here replace the 0 left by the two-argument constructor.
     */
    public ColoredVertex(Point3dExt pt, int color, int flags) {
        this(pt, color);
        this.flags = flags;
    }

    public ColoredVertex(PositionedColor source) {
        super(source);
        // The normal, ids and overlay fields are not copied from the source.
        this.color = source.getArgb();
        this.flags = source.getLayer();
    }

    // ========================================
    // Getters
    // ========================================

    @Override
    public int getArgb() {
        return color;
    }


    // ========================================
    // LineState
    // ========================================

    @Override
    public Point3dExt getPoint() {
        return getPosition();
    }

    @Override
    public void setPosition(float x, float y, float z, int flags) {
        // The float arguments widen to double. This setter also replaces the layer flags, while
        // setVertex leaves them and sets the color instead.
        this.x = x;
        this.y = y;
        this.z = z;
        this.flags = flags;
    }

    @Override
    public void setVertex(float x, float y, float z, int argb) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = argb;
    }

    @Override
    public void setColor(int argb) {
        this.color = argb;
    }

    @Override
    public void setNormal(int encodedNormal) {
        this.normal = encodedNormal;
    }

    public int getEncodedNormal() {
        return normal;
    }

    @Override
    public void setIds(long[] ids) {
        this.ids = ids;
    }

    @Override
    public long[] getLongs() {
        // Without ids, it falls back to the shared empty array from AttributedVertex.
        return ids != null ? ids : super.getLongs();
    }

    @Override
    public void setOverlay(long id, int index) {
        this.overlayId = id;
        this.overlayIndex = index;
    }

    @Override
    public void applyMatrix(Matrix4dExt m) {
        // getPosition returns a new point, which m transforms. The transformed coordinates are
        // then written back into this vertex.
        Point3dExt p = getPosition();
        m.transform(p);
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
    }

}
