package unnamed;

import java.awt.event.KeyEvent;

/**Interface for checking state of keyboard keys*/
public interface KeyFilter {
	
	/**@return true if the given key event matches.
	 * Implementations override this method or {@link #accepts(KeyEvent)}; each one answers through the other.*/
	default boolean matchesKey(KeyEvent e) {
		return accepts(e);
	}
	
	/**@return true if the given key event matches; same test as {@link #matchesKey(KeyEvent)}*/
	default boolean accepts(KeyEvent e) {
		return matchesKey(e);
	}
	
	/**@return a filter whose {@link #matchesKey(KeyEvent)} always returns the given value*/
	static KeyFilter forConstant(boolean value) {
		return new ConstantKeyFilter(value);
	}
	
	static KeyFilter ofConstant(boolean value) {
		return forConstant(value);
	}
	
	default boolean isAcceptingInput() {
		return true;
	}
	
	default boolean isActive2() {
		return isAcceptingInput();
	}
	
	default boolean matchesEvent(KeyAction e) {
		return false;
	}

	/**@return true if this filter takes the given hit; filters that take no hits keep this answer*/
	default boolean handles(HitInfo hit) {
		return false;
	}

	/** Whether the filter takes the keys of the scope; none unless the filter says so. */
	default boolean handles(KeyScope scope) {
		return false;
	}
}
