/*
 * Gives each constant the bit 1 << ordinal, so ordinal 3 gives mask 8, for testing and setting
 * flags.
 */
package unnamed;

interface FlagSet {

	int ordinal();

	default int getMask() {
		return 1 << ordinal();
	}

	default boolean isSet(int set) {
		int mask = getMask();
	
		return (set & mask) == mask;
	}

	default void addTo(Counter2 set) {
		set.setValue(set.getValue() | getMask());
	}
	
}
