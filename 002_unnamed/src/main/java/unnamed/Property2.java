package unnamed;

/**
 * A property shown as a column of an item list (name, dimensions, state rules...) or kept on an analysis.
 */
public interface Property2 extends PropertyKey {

    /** The share of an analysis: the link under which it was shared; removed when the share is outdated. */
    Property2 SHARE = Key.SHARE;

    /** The properties that belong to no other kind of key. */
    enum Key implements Property2 {
        /**
         * Property2.SHARE points at this constant, so both name the same key. Its value is a
         * string.
         */
        SHARE(PropertyType.STRING);

        private final PropertyType type;

        Key(PropertyType type) {
            this.type = type;
        }

        @Override
        public PropertyType getType() {
            return type;
        }
    }
}
