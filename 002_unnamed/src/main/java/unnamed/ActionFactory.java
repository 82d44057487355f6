/*
 * Builds DockingFrames button and check actions with localized text and icons loaded at a given
 * size, and can add each new action to a DefaultDockActionSource in one call. A static initializer
 * first rebuilds a four-entry string table by reversing a per-character XOR over length-prefixed
 * chunks of two encoded texts. Entries of that table serve as the three key constants and as the
 * first argument to ImageIcons.loadIcon. The add methods delegate to the create methods, which
 * share their text and icon setup through configure.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleDockAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.awt.event.ActionListener;

/**
 * Convenience methods for creating DockAction's.
 */
public class ActionFactory {
	static final String TEXT_KEY;

	static final String NAME_KEY;

	static final String ICON_KEY;

	private static final String[] LABELS;

	static {
		// Filled in order across both passes; count is the next free slot.
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int length = "".length();
		// Length of the first chunk only; each later chunk length is the char at the offset where
		// the previous chunk ends.
		char chunkLength = '\u0014';
		int offset = -1;
		// Each round starts a chunk: offset is advanced past the length char before the substring
		// is taken, so the initial -1 lands on 0.
		outer: while (true) {
			int key = 86;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int pass = mode;
				int passCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int limit = charCount;
				char[] buffer = chars;
				int salt = key;
				int ready;
				if (charCount <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int saltCopy = salt;
						limit = limitCopy;
						if (limitCopy <= pos) {
							String value = new String(buffer).intern();
							int limitValue = limit;
							// pass is -1 for chunks of the first text and 0 for the second; only
							// pass 0 publishes results.
							switch (pass) {
								case 0:
									{
										decoded[count++] = value;
										if ((offset += chunkLength) < length) {
											chunkLength = encoded.charAt(offset);
											break;
										}
										// Only after the last chunk of the second text is stored
										// are the table and the keys assigned: index 0 gives the
										// text key, 1 the icon key and 2 the name key.
										LABELS = decoded;
										String[] labels = ActionFactory.LABELS;
										NAME_KEY = labels[2];
										TEXT_KEY = labels[0];
										ICON_KEY = labels[1];
										break outer;
									}
								// When the first text runs out, switch to the second text with its
								// own first-chunk length, resetting offset to -1.
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < length) {
										chunkLength = encoded.charAt(offset);
										continue outer;
									}
									encoded = "";
									length = ""
											.length();
									chunkLength = '\u0011';
									offset = -1;
									break;
							}
							// Second-pass chunks use key 48, and mode 0 makes the next round treat
							// them as pass 0.
							key = 48;
							offset++;
							chunk = encoded.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int saltValue = salt;
					char[] work = buffer;
					int charIndex = pos;
					while (true) {
						char[] workChars = work;
						int workIndex = charIndex;
						int saltHeld = saltValue;
						char original = work[charIndex];
						int mask;
						// The mask cycles with period 7 over positions; for example position 9
						// gives 9 % 7 = 2, mask 35, so with key 86 that char is XORed with 86 ^ 35
						// = 117.
						switch (pos % 7) {
							case 0:
								mask = 18;
								break;
							case 1:
								mask = 93;
								break;
							case 2:
								mask = 35;
								break;
							case 3:
								mask = 111;
								break;
							case 4:
								mask = 14;
								break;
							case 5:
								mask = 80;
								break;
							default:
								mask = 92;
								break;
						}
						// XOR is its own inverse, so applying the same key and mask again restores
						// the input char.
						workChars[workIndex] = (char) (original ^ (saltHeld ^ mask));
						pos++;
						// The keys used here are nonzero, so each step handles one char and
						// returns to the bounds check.
						if (salt != 0) {
							ready = 1;
							break;
						}
						saltValue = salt;
						work = buffer;
						charIndex = salt;
					}
				}
			}
		}
	}

	/**
	 * Private constructor; only the static members are meant to be used.
	 */
	private ActionFactory() {
		super();
	}

	/**
	 * Returns the same instance it adds, so callers can later read or change its selection.
	 */
	static SimpleSelectableAction.Check addCheck(DefaultDockActionSource source, String icon, String selectedIcon, String text, int size, SelectableDockActionListener listener) {
		SimpleSelectableAction.Check check = ActionFactory.createCheck(icon, selectedIcon, text, size, listener);
		source.add(new DockAction[]{check});
		return check;
	}

	static SimpleButtonAction addButton(DefaultDockActionSource source, String icon, String text, int size, ActionListener listener) {
		SimpleButtonAction action = ActionFactory.createButton(icon, text, size, listener);
		source.add(new DockAction[]{action});
		return action;
	}

	static SimpleButtonAction createButton(String icon, String text, int size, ActionListener listener) {
		SimpleButtonAction action = new SimpleButtonAction();
		ActionFactory.configure(icon, text, size, action);
		action.addActionListener(listener);
		return action;
	}

	/**
	 * The selected-state icon is loaded with the fourth table entry as first argument, unlike the
	 * normal icon set in configure.
	 */
	static SimpleSelectableAction.Check createCheck(String icon, String selectedIcon, String text, int size, SelectableDockActionListener listener) {
		SimpleSelectableAction.Check check = new SimpleSelectableAction.Check();
		ActionFactory.configure(icon, text, size, check);
		check.setSelectedIcon(ImageIcons.loadIcon(ActionFactory.LABELS[3], selectedIcon, size));
		check.addSelectableListener(listener);
		return check;
	}

	/**
	 * Shared by both create methods: sets localized text and the normal icon, using the first
	 * table entry as the loadIcon first argument.
	 */
	private static void configure(String icon, String text, int size, SimpleDockAction action) {
		action.setText(SwingLocalizedMessage.getLocalString(text));
		action.setIcon(ImageIcons.loadIcon(ActionFactory.LABELS[0], icon, size));
	}
}
