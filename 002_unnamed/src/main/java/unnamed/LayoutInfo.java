package unnamed;

import java.awt.Dimension;

/**
 * The layout of a layer's items: the value range shown, the scale applied to it and the size taken.
 */
public class LayoutInfo {

    private final DoubleRange range;
    private final float scale;
    private final Dimension size = new Dimension();

    public LayoutInfo() {
        this(new DoubleRange(), 1.0f);
    }

    public LayoutInfo(DoubleRange range, float scale) {
        // A copy, so setRange never changes the caller's range; null gives the default range.
        this.range = range != null ? new DoubleRange(range) : new DoubleRange();
        this.scale = scale;
    }

    public DoubleRange getRange() {
        return range;
    }

    /** Sets the bounds of the range; a null bound keeps the current one. */
    public void setRange(Float min, Float max) {
        // For example, setRange(null, 5f) keeps the minimum and sets the maximum to 5.
        range.setBounds(min != null ? min.doubleValue() : range.getMin(), max != null ? max.doubleValue() : range.getMax());
    }

    public float getScale() {
        return scale;
    }

    public Dimension getSize() {
        // A copy, so the size changes only through setSize.
        return new Dimension(size);
    }

    public void setSize(int width, int height) {
        size.setSize(width, height);
    }
}
