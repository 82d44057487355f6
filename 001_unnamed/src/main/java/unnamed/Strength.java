/*
 * Three fixed presets, each giving its level, offset and enabled flag from its constant. Every
 * setter throws UnsupportedOperationException, so changes happen only on a copy.
 */
package unnamed;

/**
 * The fixed presets of an effect. They can't be changed: a holder copies one before changing it.
 */
public enum Strength implements Preset {
    /**
     * The order of the constants sets ordinal(), so SMALL comes last even though its values are
     * the lowest.
     */
    MEDIUM(50, 15, true),
    POWERFUL(100, 30, true),
    SMALL(25, 5, false);

    private final int level;
    private final int offset;
    private final boolean enabled;

    Strength(int level, int offset, boolean enabled) {
        this.level = level;
        this.offset = offset;
        this.enabled = enabled;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setLevel(int level) {
        // For SMALL, for example, the message reads "preset SMALL is fixed".
        throw new UnsupportedOperationException("preset " + name() + " is fixed");
    }

    @Override
    public void setOffset(int offset) {
        throw new UnsupportedOperationException("preset " + name() + " is fixed");
    }

    @Override
    public void setEnabled(boolean enabled) {
        throw new UnsupportedOperationException("preset " + name() + " is fixed");
    }
}
