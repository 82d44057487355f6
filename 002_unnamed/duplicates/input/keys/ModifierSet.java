package input.keys;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CollectionUtil;

public class ModifierSet implements Modifiers {

	public final static String TOKEN_A;
	public final static String TOKEN_B;
	public final static String TOKEN_C;
	public final static String TOKEN_D;
	public final static String TOKEN_E;

	public static final int standardMask = computeStandardMask();

	private static final String[] M;


	protected int flags;

	public ModifierSet() {
		this.clear();
	}

	public ModifierSet(int flags) {
		this();
		this.flags = flags;
	}

	public ModifierSet(@NonNull ModifierSet m) {
		this();
		this.flags = m.flags;
	}

	@Override
	@NonNull
	public String toString() {
		return M[9] + this.getDescription();
	}

	@Override
	@NonNull
	public String getDescription() {
		return InputEvent.getModifiersExText(this.flags);
	}

	@Override
	public boolean parse(String token) {
		List<String> tokens = new ArrayList(Arrays.asList(token.split(M[0])));
		this.clear();
		this.setMeta(tokens.remove(M[6]));
		this.setCtrl(tokens.remove(M[2]));
		this.setShift(tokens.remove(M[3]));
		this.setAlt(tokens.remove(M[8]));
		Pattern p = Pattern.compile(M[10]);
		for (String t : tokens) {
			Matcher m = p.matcher(t);
			if (m.find()) {
				this.setButton(Integer.parseInt(m.group(0).replaceAll(M[11], "")), true, false);
			}
		}
		return this.isAnyFlagSet();
	}

	/**
	 * @param mods the mouse buttons to look for
	 * @return true if any of the buttons is down; with no buttons, whether a standard flag is set
	 */
	public boolean containsAny(@Nullable Integer... mods) {
		if (mods == null) {
			return false;
		} else if (mods.length == 0) {
			return hasStandardFlags();
		}
		for (Integer m : mods) {
			if ((m != null) && this.isButtonDown(m)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasStandardFlags() {
		return (this.flags &
				ModifierSet.standardMask) != 0
				? true : false;
	}

	@Override
	public boolean hasExtraFlags() {
		return (this.flags & ~ModifierSet.standardMask) != 0
				? true : false;
	}

	public void clearExtraFlags() {
		this.flags = this.flags & ~ModifierSet.standardMask;
	}

	public boolean isAnyFlagSet() {
		return this.flags > 0 ? true : false;
	}

	/**
	 * @param mods the mouse buttons to look for
	 * @return true if all of the buttons are down
	 */
	public boolean containsAll(@Nullable Integer... mods) {
		if (mods == null) {
			return false;
		}
		for (Integer m : mods) {
			if ((m == null) || !this.isButtonDown(m)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void clear() {
		this.flags = 0;
	}

	public void setButton(int mask, boolean value, boolean forceClean) {
		if (forceClean || mask == 0) {
			this.clearExtraFlags();
			if (mask == 0) {
				return;
			}
		}
		this.setFlag(InputEvent.getMaskForButton(mask), value);
	}

	@Override
	public void setShift(boolean value) {
		this.setFlag(InputEvent.SHIFT_DOWN_MASK, value);
	}

	@Override
	public void setCtrl(boolean value) {
		this.setFlag(InputEvent.CTRL_DOWN_MASK, value);
	}

	@Override
	public void setMeta(boolean value) {
		this.setFlag(InputEvent.META_DOWN_MASK, value);
	}

	@Override
	public void setAlt(boolean value) {
		this.setFlag(InputEvent.ALT_DOWN_MASK, value);
	}

	@Override
	public void setAltGraph(boolean value) {
		this.setFlag(InputEvent.ALT_GRAPH_DOWN_MASK, value);
	}

	public void setFlag(int mask, boolean value) {
		this.flags = CollectionUtil.setFlag(this.flags, mask, value);
	}

	public boolean isButtonDown(int button) {
		return (InputEvent.getMaskForButton(button) & this.flags) != 0 ? true : false;
	}

	@Override
	public boolean isShift() {
		return (this.flags & InputEvent.SHIFT_DOWN_MASK) != 0 ? true : false;
	}

	@Override
	public boolean isCtrl() {
		return (this.flags & InputEvent.CTRL_DOWN_MASK) != 0 ? true : false;
	}

	@Override
	public boolean isMeta() {
		return (this.flags & InputEvent.META_DOWN_MASK) != 0 ? true : false;
	}

	@Override
	public boolean isAlt() {
		return (this.flags & InputEvent.ALT_DOWN_MASK) != 0 ? true : false;
	}

	@Override
	public boolean isAltGraph() {
		return (this.flags &
				InputEvent.ALT_GRAPH_DOWN_MASK) != 0
				? true : false;
	}

	protected final static int computeStandardMask() {
		int[] standardMasks = {1024, 2048, 4096, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456, 536870912, 1073741824};
		int mask = 0;
		for (int i = 0; i < standardMasks.length; i++) {
			mask = mask | standardMasks[i];
		}
		return mask;
	}

	public int firstSetButton() {
		for (int i = 1; i < 21; i++) {
			if (this.isButtonDown(i)) {
				return i;
			}
		}
		return 0;
	}

	public boolean flagsEqual(Object other) {
		if (other instanceof ModifierSet) {
			ModifierSet m = (ModifierSet) other;
			return this.flags == m.flags;
		}
		return false;
	}

	// Decodes the encrypted string table
	static {
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 1;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mix;
				switch (j % 7) {
					case 0:
						mix = 87;
						break;
					case 1:
						mix = 121;
						break;
					case 2:
						mix = 74;
						break;
					case 3:
						mix = 33;
						break;
					case 4:
						mix = 87;
						break;
					case 5:
						mix = 96;
						break;
					default:
						mix = 56;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mix));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// continue with the second encoded block
			data = "";
			dataLength = "".length();
			chunkLength = '\u0005';
			pos = -1;
			key = 1;
			secondPart = true;
		}
		M = decoded;
		TOKEN_E = M[4];
		TOKEN_B = M[7];
		TOKEN_A = M[1];
		TOKEN_C = M[5];
		TOKEN_D = M[12];
	}

}
