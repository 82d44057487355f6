package unnamed;

import app.graphics.FilterMode;

/**
 * A positioned colour that readers and hit tests fill in: position, colour, size, level, material,
 * index and data values can all be set.
 */
public class MutableStyle extends SimplePositionedColor implements PrimitiveSink {

    private float width;
    private long offset;
    private int frameIndex;

    public MutableStyle() {
        super();
    }

    public MutableStyle(PositionedColor source) {
        super(source);
    }

    @Override
    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    /** Sets the packed index (such as an encoded normal direction). */
    @Override
    public void setIndex(int packedIndex) {
        this.index = packedIndex;
    }

    @Override
    public void setData(long[] data) {
        // Null is stored as an empty array, so longs is never null after this call.
        this.longs = data != null ? data : new long[0];
    }

    /** Sets the colour as packed ARGB. */
    @Override
    public void setMode(int argb) {
        this.argb = argb;
        // Alpha is the top byte scaled to 0..1, e.g. 0x80FF0000 gives 128/255, about 0.502.
        this.alpha = ((argb >>> 24) & 0xFF) / 255f;
    }

    @Override
    public void setColor(int r, int g, int b, int a) {
        // Each component is masked to 8 bits, so out-of-range values wrap (256 becomes 0). E.g.
        // r=255, g=0, b=0, a=255 packs to 0xFFFF0000.
        setMode(((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    @Override
    public void setColorBytes(byte r, byte g, byte b, byte a) {
        // The mask reads Java's signed bytes as 0..255, so (byte) -1 becomes 255.
        setColor(r & 0xFF, g & 0xFF, b & 0xFF, a & 0xFF);
    }

    @Override
    public void setSize(float size) {
        // The size is kept in radius as given, with no halving.
        this.radius = size;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public void setOffset(long offset, int frameIndex) {
        this.offset = offset;
        this.frameIndex = frameIndex;
    }

    public long getOffset() {
        return offset;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    @Override
    public void setLevel(int level) {
        this.layer = level;
    }

    @Override
    public void setMaterial(FilterMode material) {
        this.type = material;
    }
}
