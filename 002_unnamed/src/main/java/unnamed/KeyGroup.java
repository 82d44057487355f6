package unnamed;

public enum KeyGroup {
    LENGTH,
    ANGLE,
    NONE,
    VOLUME,
    SURFACE;

    /**
     * The unit values of this kind are stored in (the one of size 1, see {@link Measure#valueIn(Object)}); null for
     * kinds without one, whose values are bare numbers.
     */
    public Object getBaseUnit() {
        switch (this) {
            case LENGTH:
                return UnitSystem.METRE;
            case ANGLE:
                return AngleUnit.PIVOT;
            case VOLUME:
                return VolumeUnit.METRE3;
            default:
                return null;
        }
    }
}
