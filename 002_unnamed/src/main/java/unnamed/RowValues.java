package unnamed;

/**
 * One slider row of a scene item's placement editor: its label, the range the slider covers, the
 * spacing of its ticks, and whether the row is shown and can be moved.
 */
public class RowValues {

    public String label;
    public double minValue;
    public double maxValue;
    public double tickSpacing;
    public boolean visible;
    public boolean enabled;

    public RowValues(String label, double minValue, double maxValue, double tickSpacing, boolean visible, boolean enabled) {
        // Equal bounds are allowed; only a reversed range is rejected. The fields are public, so
        // later writes are not checked.
        if (maxValue < minValue) {
            throw new IllegalArgumentException("range " + minValue + ".." + maxValue);
        }
        this.label = label;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.tickSpacing = tickSpacing;
        this.visible = visible;
        this.enabled = enabled;
    }

    /** The value in the middle of the range, where the slider starts. */
    public double getCenter() {
        // For example, a range of -10 to 30 gives 10.
        return (minValue + maxValue) / 2;
    }
}
