package unnamed;

/**
 * The current settings of an effect, changed by the user: intensity (level, in percent), radius
 * (offset) and option. toPreset() gives the fixed preset they match, or these settings.
 */
public class PaletteState implements Preset {

    private int level;
    private int offset;
    private boolean enabled;

    public PaletteState() {
    }

    public PaletteState(double radius, int intensity, boolean option) {
        // The radius is rounded to the nearest int, halves up: 2.5 gives 3 and -2.5 gives -2.
        this.offset = (int) Math.round(radius);
        this.level = intensity;
        this.enabled = option;
    }

    /**
     * The settings are copied as values, so later changes to other do not show here.
     */
    public PaletteState(Adjustable other) {
        this.level = other.getLevel();
        this.offset = other.getOffset();
        this.enabled = other.isEnabled();
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIntensity(int intensity) {
        setLevel(intensity);
    }

    public void setRadius(int radius) {
        setOffset(radius);
    }

    public void setOption(boolean option) {
        setEnabled(option);
    }

    /** The fixed preset with these settings, else this state. */
    public Preset toPreset() {
        // The first Strength in declaration order that matches wins. With no match, this mutable
        // state itself is returned, not a copy.
        for (Strength s : Strength.values()) {
            if (s.matches(this)) {
                return s;
            }
        }
        return this;
    }
}
