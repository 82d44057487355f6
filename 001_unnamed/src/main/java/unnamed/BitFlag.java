/*
 * Turns a constant's ordinal into a one-bit int mask, then combines, tests, sets and clears such
 * bits in plain int states.
 */
package unnamed;

public interface BitFlag {
	int ordinal();
	default int mask() {
		// Ordinal 3 gives 8; Java shifts by the ordinal mod 32, so ordinal 32 gives 1 again.
		return 1 << ordinal();
	}
	default <T extends BitFlag> int maskOf(T... others) {
		return mask() | combine(others);
	}
	default boolean isSet(int mask) {
		int maskOf = this.mask();
		return (mask & maskOf) != 0;
	}
	default int with(int state) {
		return state | mask();
	}
	default int without(int state) {
		return state & ~mask();
	}
	default boolean anySet(int... masks) {
		
		for (int i2 : masks) {
			if (isSet(i2)) {
				
				return true;
			}
		}
		return false;
	}
	static <T extends BitFlag> int combine(T... masks) {
		int mask = 0;
		for (T t : masks) {
			mask |= t.mask();
		}
		return mask;
	}
}
