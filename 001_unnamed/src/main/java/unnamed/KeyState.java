/*
 * Tracks which keys are held as bits in a BitSet indexed by key code. Key events passed to
 * matchesKey update the bits. The class answers any and all queries, and whether the held modifier
 * keys match a modifier set. setBit changes one key, while setFrom and clearAll replace the whole
 * set.
 */
package unnamed;

import annotations.Nullable;
import input.modifiers.ModifierSet;
import input.modifiers.Modifiers;

import java.awt.event.KeyEvent;
import java.util.BitSet;

public class KeyState implements KeyFilter {
	private final BitSet flags = new BitSet(403);
	private static final String prefix;

	static {
		prefix = ""
								;
	}
	
	public boolean isSet(int j) {
		
		return flags.get(j);
	}
	
	/**
	 * Null entries are skipped; an empty argument list asks whether any key at all is down.
	 */
	public boolean anySet(@Nullable Integer... keyCodes) {
		if (keyCodes == null) {
			return false;
		}
		if (keyCodes.length == 0) {
			if (flags.cardinality() > 0) {
				return true;
			}
			return false;
		}
		boolean state = false;
		int i = 0;
		final int length = keyCodes.length;
		while (true) {
			if (i >= length) {
				return state;
			}
			Integer k = keyCodes[i];
			boolean b = k != null && isSet(k);
			if (b) {
				return b;
			}
			i++;
		}
	}
	/**
	 * An empty list gives true; a null array or any null entry gives false.
	 */
	public boolean allSet(@Nullable Integer... keyCodes) {
		if (keyCodes == null) {
			return false;
		}
		int i = 0;
		final int length = keyCodes.length;
		for (; i < length; i++) {
			Integer k = keyCodes[i];
			if (k == null || !isSet(k)) {
				return false;
			}
		}
		return true;
	}
	
	public final void clearAll() {
		setFrom((KeyState) null);
	}
	/**
	 * Clears before copying, so null leaves no key set and passing this same object empties it.
	 */
	public final void setFrom(KeyState state) {
		flags.clear();
		if (state != null) {
			flags.or(state.flags);
		}
		
	}
	
	
	public KeyState() {
	}
	
	public KeyState(KeyState s) {
		this();
		setFrom(s);
	}
	/**{@inheritDoc}*/
	@Override
	public boolean matchesKey(KeyEvent e) {
		int mode = AppContext.mode();
		int code = e.getKeyCode();
		// Every path returns false, so the call matters only for the bits it sets or clears.
		switch (e.getID()) {
		case KeyEvent.KEY_PRESSED: {
			setBit(code, true);
		}	if (mode != 0) {
			return false;
		}
		case KeyEvent.KEY_RELEASED: {
			setBit(code, false);
		} break;
		default: return false; 
		}
		
		
		return false;
	}
	
	@Override
	public String toString() {
		return prefix + flags;
	}
	/**
	 * Returns true only when the stored bit actually changed.
	 */
	synchronized boolean setBit(int index, boolean state) {
		
		
		if (isSet(index) != state) {
			flags.set(index, state);
			return true;
		}
		return false;
		
	}
	protected boolean matchesAny(Modifiers go) {
		
		if (!(go instanceof ModifierSet)) {
			return false;
		}
		ModifierSet go2 = (ModifierSet) go;
		if (matchesModifiers(go2)) {
			return matchesModifiers(go2);
		}
		return false;
	}
	
	
	/**@return {@code true} if the pressed state of each modifier key matches the given {@link ModifierSet}*/
	private boolean matchesModifiers(ModifierSet go2) {
		// All five modifiers must agree, so holding Shift against a Control-only set fails.
		if (go2.isControlDown() == isSet(KeyEvent.VK_CONTROL)) {
			if (go2.isAltDown() == isSet(KeyEvent.VK_ALT)) {
				if (go2.isShiftDown() == isSet(KeyEvent.VK_SHIFT)) {
					if (go2.isAltGraphDown() == isSet(KeyEvent.VK_ALT_GRAPH)) {
						if (go2.isMetaDown() == isSet(KeyEvent.VK_META)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
