/*
 * Tracks which key codes are held down by watching pressed and released events. It answers whether
 * one key, any of several keys, or all of several keys are held, and whether the held modifier
 * keys match a modifier set exactly. accepts updates the bits as a side effect and always returns
 * false. Copying replaces the contents rather than merging them.
 */
package unnamed;

import annotations.Nullable2;

import input.modifiers.ModifierSet;
import input.modifiers.Modifiers;

import java.awt.event.KeyEvent;
import java.util.BitSet;

public class KeyStateSet implements KeyFilter {
	/**
	 * The 403 is only an initial size hint; a BitSet grows for larger key codes.
	 */
	private final BitSet bits = new BitSet(403);
	private static final String prefix = decode("");
	public boolean isSet(int keyCode) {
		return bits.get(keyCode);
	}
	public boolean anySet(@Nullable2 Integer... states) {
		if(states==null)
			return false;
		// With no codes given, the answer is whether any key is held at all; with an empty set and
		// no codes the loop is skipped and the result is false.
		if(states.length==0 && bits.cardinality()>0)
			return true;
		for(Integer n:states)
			if(n!=null && isSet(n))
				return true;
		return false;
	}
	public boolean allSet(@Nullable2 Integer... states) {
		if(states==null)
			return false;
		for(Integer n:states)
			if(n==null || !isSet(n))
				return false;
		return true;
	}
	public final void clear() {
		assign(null);
	}
	public final void assign(KeyStateSet other) {
		// Clearing first makes the result equal to other, not a union; a null other leaves the set
		// empty.
		bits.clear();
		if(other!=null)
			bits.or(other.bits);
	}
	public KeyStateSet() {
	}
	public KeyStateSet(KeyStateSet other) {
		this();
		// Copies other's bits, so a null other gives an empty set.
		this.assign(other);
	}
	// KeyEvent notifier implementation
	@Override
	public boolean accepts(KeyEvent event) {
		int code = event.getKeyCode();
		// Other event IDs leave the bits unchanged.
		switch(event.getID()) {
			case KeyEvent.KEY_PRESSED:
				setBit(code, true);
				break;
			case KeyEvent.KEY_RELEASED:
				setBit(code, false);
				break;
		}
		return false;
	}
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(prefix);
		// BitSet prints its set indexes in braces, for example {16, 17}, after the prefix.
		b.append(bits);
		return b.toString();
	}
	/*
	 * *******************************************************
	 * 	Internal operation
	 * *******************************************************
	 */
	synchronized boolean setBit(int keyCode, boolean newValue) {
		// Returns true only when the bit actually flips; pressing an already held key returns
		// false.
		if(isSet(keyCode)!=newValue) {
			bits.set(keyCode, newValue);
			return true;
		}
		return false;
	}

	protected boolean handlesLegacy(Modifiers modifiers) {
		// Any Modifiers that is not a ModifierSet never matches.
		if(modifiers instanceof ModifierSet) {
			ModifierSet modSet = (ModifierSet) modifiers;
			return matchesCombo(modSet);
		}
		return false;
	}

	private boolean matchesCombo(ModifierSet modifiers) {
		// All five must agree both ways, so holding Shift while the set asks only for Ctrl fails
		// the match.
		return modifiers.isCtrl()== isSet(KeyEvent.VK_CONTROL)
				&& modifiers.isAlt()==isSet(KeyEvent.VK_ALT)
				&& modifiers.isShift()==isSet(KeyEvent.VK_SHIFT)
				&& modifiers.isAltGraph()==isSet(KeyEvent.VK_ALT_GRAPH)
				&& modifiers.isMeta()==isSet(KeyEvent.VK_META);
	}

	// the stored text is XOR-encoded; a text of at most one character is decoded before its length is checked
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int i = 0;
		if(chars.length <= 1) {
			chars[i] ^= 88 ^ mask(i);
			i++;
		}
		for(; i<chars.length; i++)
			chars[i] ^= 88 ^ mask(i);
		return new String(chars).intern();
	}

	private static int mask(int index) {
		// The mask repeats with a period of seven character positions.
		switch(index % 7) {
			case 0:
				return 89;
			case 1:
				return 4;
			case 2:
				return 21;
			case 3:
				return 100;
			case 4:
				return 120;
			case 5:
				return 127;
			default:
				return 46;
		}
	}
}
