/*
 * A PrimitiveSink over ColoredVertex that records position, color, level and material. The other
 * setters do nothing. Both color setters pack their channels into the single ARGB int that getArgb
 * returns.
 */
package unnamed;

import app.graphics.FilterMode;

// Mutable color vertex implementation
// ========================================

public final class MutableColoredVertex extends ColoredVertex implements PrimitiveSink {

    public MutableColoredVertex(PositionedColor source) {
        super(source);
    }

    public MutableColoredVertex() {

    }

    @Override
    public void setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void setMode(int r) {
        // The argument is taken as an already packed color and stored unchanged.
        this.color = r;
    }

    @Override
    public void setColor(int r, int g, int b, int a) {
        // ColorConverter.packArgb combines the four channel values into one int.
        this.color = ColorConverter.packArgb(r, g, b, a);
    }

    @Override
    public void setColorBytes(byte r, byte g, byte b, byte a) {
        this.color = ColorConverter.packArgb(r, g, b, a);
    }

    @Override
    public void setSize(float size) {

    }

    @Override
    public void setWidth(float width) {

    }

    @Override
    public void setLevel(int level) {
        // Read back through getLayer.
        this.flags = level;
    }

    @Override
    public void setData(long[] data) {

    }

    @Override
    public void setOffset(long intChain, int length) {

    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void setMaterial(FilterMode material) {
        // Read back through getType.
        this.mode = material;
    }

}
