package unnamed;

import geometry.Point3dExt;

// Vertex with color
public class ColoredVertex extends AttributedVertex {

    // ========================================
    // Fields
    // ========================================

    protected int color;

    // ========================================
    // Constructors
    // ========================================

    public ColoredVertex() {

    }

    public ColoredVertex(Point3dExt pt, int color) {
        super(pt);
        this.color = color;
    }

    public ColoredVertex(Point3dExt pt, int color, int flags) {
        this(pt, color);
        this.flags = flags;
    }

    public ColoredVertex(PositionedColor source) {
        super(source);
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

}
