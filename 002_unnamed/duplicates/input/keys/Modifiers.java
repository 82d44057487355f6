/*
 * Declares the contract for a set of keyboard modifier flags that can be set, queried, cleared,
 * parsed from text and described, plus a static pairwise check for duplicate sets.
 */
package input.keys;

import annotations.NonNull;

import java.util.List;

public interface Modifiers {

	public void clear();

	public void setShift(boolean value);

	public void setCtrl(boolean value);

	public void setMeta(boolean value);

	public void setAlt(boolean value);

	public void setAltGraph(boolean value);

	public boolean isShift();

	public boolean isCtrl();

	public boolean isMeta();

	public boolean isAlt();

	public boolean isAltGraph();

	public boolean hasExtraFlags();

	@NonNull
	public static boolean containsDuplicate(List<Modifiers> modifiers) {
		// Each pair is compared once with equals, so lists of zero or one element return false.
		for (int i = 0; i < modifiers.size(); i++) {
			for (int j = i + 1; j < modifiers.size(); j++) {

				if (modifiers.get(i).equals(modifiers.get(j))) {
					return true;
				}

			}
		}
		return false;
	}


	@NonNull
	public String getDescription();

	/**
	 * KeyBinding.matches logs an error when this returns false.
	 */
	public boolean parse(@NonNull String token);

}
