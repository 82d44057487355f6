/*
 * A PrimitiveSink that keeps a full x, y, z position and nothing else. The color, level, material,
 * data and index setters do nothing, so those getters still return the BasePoint defaults.
 */
package unnamed;

import app.graphics.FilterMode;

// Mutable 3D point implementation
// ========================================

public final class MutablePoint3D extends BasePoint3D implements PrimitiveSink {

    // ========================================
    // Constructors
    // ========================================

    public MutablePoint3D(PositionedColor source) {
        super(source);
    }

    public MutablePoint3D() {

    }

    @Override
    public void setPosition(float x, float y, float z) {
        // The float arguments widen into the double coordinate fields that getZ and the position
        // getters read.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void setMode(int r) {

    }

    @Override
    public void setColor(int r, int g, int b, int a) {

    }

    @Override
    public void setColorBytes(byte r, byte g, byte b, byte a) {

    }

    @Override
    public void setSize(float size) {

    }

    @Override
    public void setWidth(float width) {

    }

    @Override
    public void setLevel(int level) {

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

    }

}
