package unnamed;

/**
 * Makes the measures that property editors show: a number in the base unit of its property's kind.
 */
public final class MeasureFactory {

    private MeasureFactory() {
    }

    /**
     * The value as a measure in the base unit of the key's kind of quantity (metres for lengths, degrees for
     * angles); a plain scalar for keys of a kind without a unit.
     */
    public static Measure<?> createBinding(PropertyKey key, double value) {
        // A null key, a null type, or a kind without a base unit gives a scalar, so the measure
        // always has a unit.
        Object unit = key == null || key.getType() == null ? null : key.getType().getKeyGroup().getBaseUnit();
        if (unit == null) {
            return new Measure<>(ListChange.SCALAR, value);
        }
        return new Measure<>(unit, value);
    }
}
