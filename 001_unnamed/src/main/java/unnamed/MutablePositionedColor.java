/*
 * A positioned color whose fields can be overwritten one at a time through the sink methods, so
 * one instance can be refilled for each incoming point.
 */
package unnamed;

import app.graphics.FilterMode;

/**
 * A mutable input sink.
 */
public final class MutablePositionedColor extends SimplePositionedColor implements PrimitiveSink {

    //region ────────────────────────────────── Constructor ─┐

    public MutablePositionedColor(PositionedColor entry) {
        super(entry);
    }

    public MutablePositionedColor() {
        super();
    }

    //endregion ┌─────────────────────────────────────────────────────────────────┐
    //region ────────────────────────────────── Methods ─┐

    @Override
    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    @Override
    public void setMode(int color) {
        argb = color;
        // Alpha is also derived from the color's alpha channel as a fraction from 0 to 1; for
        // example, 255 gives 1.0 and 128 gives about 0.502.
        alpha = ColorConverter.getChannel(color, ColorChannel.ALPHA) / 255.0f;
    }

    @Override
    public void setColor(int r, int g, int b, int a) {
        // Unlike setMode, this changes only the packed color; alpha keeps its previous value.
        argb = ColorConverter.pack(r, g, b, a);
    }

    @Override
    public void setColorBytes(byte r, byte g, byte b, byte a) {
        argb = ColorConverter.packBytes(r, g, b, a);
    }

    @Override
    public void setSize(float depth) {
        alpha = depth;
    }

    @Override
    public void setLevel(int level) {
        layer = level;
    }

    @Override
    public void setData(long[] data) {
        var active = AbstractStore.getFlag();
        if (data == null)
            longs = null;
        else if (longs == null || longs.length != data.length)
            longs = data.clone();
        else {
            var i = 0;
            if (active) {
                longs[i] = data[i];
                i++;
            }
            for (; i < data.length; ++i)
                longs[i] = data[i];
        }
    }

    @Override
    public void setOffset(long number, int column) {
        var active = AbstractStore.isNotFlag();
        // A missing or empty array is created with room for the column, and the value is then
        // written at that column.
        if (longs == null || longs.length == 0) {
            longs = new long[column + 1];
            if (active)
                longs[column] = number;
        }
        // Grows the array to column + 1 and copies the old values; for example, length 2 and
        // column 4 give length 5 with the first two values kept.
        if (column >= longs.length) {
            var longs = this.longs;
            this.longs = new long[column + 1];
            var i = 0;
            if (!active) {
                this.longs[i] = longs[i];
                i++;
            }
            for (; i < longs.length; ++i)
                this.longs[i] = longs[i];
        }
        this.longs[column] = number;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setMaterial(FilterMode material) {
        type = material;
    }

    @Override
    public void setWidth(float width) {
        radius = width;
    }

    //endregion └─────────────────────────────────────────────────────────────────┘

}
