package input.keys;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.CollectionUtil;
import unnamed.LocalizedMessage;
import unnamed.Log;

public class KeyBinding {

	/**
	 * The name of this keybinding.
	 */
	private String name;

	/**
	 * The modifiers required by this keybinding.
	 */
	@NonNull
	protected List<Modifiers> modifierSets;

	/**
	 * The key required by this keybinding.
	 */
	@NonNull
	private final LocalizedMessage key;

	private static final String[] M;

	// Decodes the encrypted string table
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '&';
		int pos = -1;
		int key = 53;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mix;
				switch (j % 7) {
					case 0:
						mix = 38;
						break;
					case 1:
						mix = 115;
						break;
					case 2:
						mix = 35;
						break;
					case 3:
						mix = 73;
						break;
					case 4:
						mix = 33;
						break;
					case 5:
						mix = 49;
						break;
					default:
						mix = 108;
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
			chunkLength = '\u000e';
			pos = -1;
			key = 56;
			secondPart = true;
		}
		M = decoded;
	}

	/**
	 * The name of this keybinding.
	 */
	@NonNull
	public String getName() {
		return this.name;
	}

	@NonNull
	public List<Modifiers> getModifierSets() {
		return this.modifierSets;
	}

	@NonNull
	public LocalizedMessage getKey() {
		return this.key;
	}

	@NonNull
	public LocalizedMessage getAlternateKey() {
		return this.key.getDefault();
	}


	public KeyBinding(@NonNull String name, @NonNull LocalizedMessage key, ModifierSet... modifiers) {
		this.name = Objects.requireNonNull(name, M[3]);
		this.key = Objects.requireNonNull(key, M[1]);
		this.modifierSets = CollectionUtil.toList(modifiers);
	}

	@Deprecated
	public KeyBinding(@NonNull KeyBinding kb) {
		this(kb.getName(), kb.getKey());
		this.modifierSets.addAll(kb.getModifierSets());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.format(M[2], this.getKey().toString(), this.getAlternateKey().toString()));
		for (Modifiers mod : this.getModifierSets()) {
			sb.append(mod.toString() + "\n");
		}
		sb.append("");
		return sb.toString();
	}

	@NonNull
	public boolean hasUniqueModifiers() {
		final List<Modifiers> mods = this.getModifierSets();
		if (mods.isEmpty()) {
			return false;
		}
		return !Modifiers.containsDuplicate(mods);
	}

	public static boolean hasDuplicateModifiers(KeyBinding... kbs) {
		List<Modifiers> mods = new ArrayList<>();
		for (KeyBinding kb : kbs) {
			mods.addAll(kb.getModifierSets());
		}
		return Modifiers.containsDuplicate(mods);
	}

	/**
	 * Parses the modifier text into this keybinding's modifier sets.
	 *
	 * @param tokens the keybinding name followed by its modifier text
	 * @return false if the name does not match, true otherwise
	 */
	public boolean matches(List<String> tokens) {
		if (!Objects.equals(this.getName(), tokens.get(0))) {
			return false;
		}
		String[] mods = tokens.get(1).split("");
		for (int i = 0; i < mods.length; i++) {
			String mod = mods[i];
			if (i >= this.getModifierSets().size()) {
				Log.LOGGER.error(M[0]);
			} else if (!this.getModifierSets().get(i).parse(mod)) {
				Log.LOGGER.error(M[4]);
			}
		}
		return true;
	}

	public String toKeyString() {
		StringBuilder sb = new StringBuilder(this.getName() + M[5]);
		for (int i = 0; i < this.getModifierSets().size(); i++) {
			if (i > 0) {
				sb.append("");
			}
			sb.append(this.getModifierSets().get(i).getDescription());
		}
		return sb.toString();
	}

	public boolean sameModifiers(KeyBinding alt) {
		if (this.getModifierSets().size() != alt.getModifierSets().size()) {
			return false;
		}
		for (int i = 0; i < this.getModifierSets().size(); i++) {
			if (!alt.getModifierSet(i).equals(this.getModifierSet(i))) {
				return false;
			}
		}
		return true;
	}

	private Modifiers getModifierSet(int i) {
		return i >= this.getModifierSets().size() ? null : this.modifierSets.get(i);
	}

	public void reset() {
		for (Modifiers m : this.getModifierSets()) {
			m.clear();
		}
	}


}
