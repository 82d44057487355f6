package unnamed;

import java.awt.event.KeyEvent;

/**Interface for checking state of keyboard keys*/
public interface KeyFilter {
	
	/**@return true if the given key event matches*/
	abstract boolean matchesKey(KeyEvent e);
	
	/**@return a filter whose {@link #matchesKey(KeyEvent)} always returns the given value*/
	static KeyFilter forConstant(boolean value) {
		return new ConstantKeyFilter(value);
	}
	
	default boolean isAcceptingInput() {
		return true;
	}
	
	default boolean matchesEvent(KeyAction e) {
		return false;
	}
}
