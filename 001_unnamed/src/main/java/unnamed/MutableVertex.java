/*
 * An editable vertex whose setters write PayloadEntity's fields: the position, the packed color
 * and alpha, the layer, the long values, the index, the material, the radius and a payload value.
 * copyFrom takes position, color and layer from any PositionedColor, but the payload only from a
 * PayloadEntity. setData and setOffset maintain the long array, reusing or growing it as needed.
 */
package unnamed;

import app.graphics.FilterMode;

// Mutable point/color implementation
// ========================================

public final class MutableVertex extends PayloadEntity implements EditablePoint {

    public MutableVertex(PositionedColor source) {
        // Only a PayloadEntity source supplies a payload; any other source leaves it null.
        super(source, (source instanceof PayloadEntity) ? ((PayloadEntity) source).getPayload() : null);
    }

    public MutableVertex(PositionedColor source, Object value) {
        // The explicit value replaces whatever payload the source supplied.
        this(source);
        this.setValue(value);
    }

    public MutableVertex() {
        super();
    }

    @Override
    public void copyFrom(PositionedColor source) {
        setVertex(source.getFloatX(), source.getFloatY(), source.getFloatZ(), source.getArgb(), source.getLayer());
        // For any other source type, the current value is left as it was.
        if (source instanceof PayloadEntity) {
            setValue(((PayloadEntity) source).getPayload());
        }
    }

    @Override
    public void setPosition(float x, float y, float z) {
        this.position.set(x, y, z);
    }

    @Override
    public void setMode(int mode) {
        this.argb = mode;
        // alpha is also derived from the color's alpha channel scaled to 0..1: a channel of 128
        // gives 128 / 255, about 0.502.
        this.alpha = ColorConverter.getChannel(mode, ColorChannel.ALPHA) / 255F;
    }

    @Override
    public void setColor(int r, int g, int b, int a) {
        // Unlike setMode, this leaves alpha unchanged.
        this.argb = ColorConverter.packArgb(r, g, b, a);
    }

    @Override
    public void setColorBytes(byte r, byte g, byte b, byte a) {
        this.argb = ColorConverter.packArgb(r, g, b, a);
    }

    @Override
    public void setSize(float size) {
        // The size is written into alpha, overwriting any value setMode derived.
        this.alpha = size;
    }

    @Override
    public void setLevel(int level) {
        this.layer = level;
    }

    @Override
    public void setData(long[] data) {
        // Null clears the array. An equal-length array is copied into the existing storage. Any
        // other length stores a clone, so the caller's array is never kept.
        if (data == null) {
            this.longs = null;
        } else if (this.longs != null && this.longs.length == data.length) {
            for (int i = 0; i < data.length; i++) {
                this.longs[i] = data[i];
            }
        } else {
            this.longs = data.clone();
        }
    }

    @Override
    public void setOffset(long value, int index) {
        // With no existing data, allocates exactly index + 1 slots: index 3 gives length 4, with
        // slots 0 to 2 left at 0.
        if (this.longs == null || this.longs.length == 0) {
            this.longs = new long[index + 1];
            this.longs[index] = value;
            return;
        }
        // Grows only to index + 1 and copies the old values. An index inside the array overwrites
        // that slot in place.
        if (index >= this.longs.length) {
            long[] oldData = this.longs;
            this.longs = new long[index + 1];
            for (int i = 0; i < oldData.length; i++) {
                this.longs[i] = oldData[i];
            }
        }
        this.longs[index] = value;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setMaterial(FilterMode material) {
        this.type = material;
    }

    @Override
    public void setWidth(float width) {
        // The width is stored in the radius field.
        this.radius = width;
    }

    public void setValue(Object params) {
        this.value = params;
    }

}
