/*
 * Turns an ordinal into a one-bit int mask and tests, sets, clears or combines such masks;
 * ordinals of 32 or more wrap, because int shifts use only the low five bits.
 */
package unnamed;

public interface BitFlag {
	int ordinal();
	default int mask() {
		return 1<<ordinal();
	}
	default <T extends BitFlag>  int maskOf(T...matches) {
		// For ordinal 2 with matches of ordinals 0 and 3, the result is 4|1|8 = 13.
		return mask() | combine(matches);
	}
	default boolean includes(int mask) {
		return (mask & mask())!=0;
	}
	default int with(int mask) {
		return mask | mask();
	}
	default int without(int mask) {
		return mask & ~mask();
	}
	default boolean includesAny(int... compound) {
		for(int k: compound)
			if(includes(k))
				return true;
		return false;
	}
	static <T extends BitFlag> int combine(T...assign) {
		int mask = 0;
		for(BitFlag n:assign)
			mask|=n.mask();
		return mask;
	}
}
