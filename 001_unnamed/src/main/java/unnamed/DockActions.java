/*
 * Static helpers create docking toolbar actions. Each button or check action gets its text looked
 * up as a localized message, an icon loaded through IconLoader, and its listener. The add variants
 * also put the action into a DefaultDockActionSource. The IconLoader calls pass entries of a
 * string table that the static initializer decodes from length-prefixed, xor-masked chunks before
 * the key fields are read.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleDockAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.awt.event.ActionListener;

public class DockActions {

    /**
     * Filled only at the end of the static initializer; the three key fields and both icon loads
     * read from it.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        // Room for four decoded strings, so the two segments together must yield no more than four
        // chunks or the store runs past the array.
        String[] tempStrings = new String[4];
        int count = 0;
        String encoded = "";
        int stringsEnd = "".length();
        // Each chunk is preceded by a char giving its length; this value is the first chunk's
        // length.
        char delimiter = '\u0015';
        int index = -1;
        outer:
        while (true) {
            // Every chunk of the first segment is decoded with key 31, because continue outer
            // comes back here and resets it; chunks of the second segment use 56.
            int add = 31;
            index++;
            String str = encoded.substring(index, index + delimiter);
            int state = -1;
            while (true) {
                char[] array = str.toCharArray();
                int i2 = 0;
                // each character is xored with the key and a mask that repeats every seven positions
                do {
                    char xor;
                    switch (i2 % 7) {
                        case 0 -> xor = 'a';
                        case 1 -> xor = 'u';
                        case 2 -> xor = '%';
                        case 3 -> xor = 'z';
                        case 4 -> xor = '2';
                        case 5 -> xor = ',';
                        default -> xor = 'g';
                    }
                    array[i2] = (char) (array[i2] ^ (add ^ xor));
                    i2++;
                } while (i2 < array.length);
                String newString = new String(array).intern();
                switch (state) {
                    case 0:
                        tempStrings[count++] = newString;
                        // In the second segment, state 0, a further chunk keeps the inner loop
                        // going with key 56; reaching the end of the text publishes the table and
                        // leaves both loops.
                        if ((index += delimiter) < stringsEnd) {
                            delimiter = encoded.charAt(index);
                            break;
                        }
                        strings = tempStrings;
                        break outer;
                    default:
                        tempStrings[count++] = newString;
                        if ((index += delimiter) < stringsEnd) {
                            delimiter = encoded.charAt(index);
                            continue outer;
                        }
                        // End of the first segment: the second segment and its first chunk length
                        // are loaded, and index restarts at -1 so the next increment lands on 0.
                        encoded = "";
                        stringsEnd = "".length();
                        delimiter = '\u0014';
                        index = -1;
                        break;
                }
                add = 56;
                index++;
                str = encoded.substring(index, index + delimiter);
                state = 0;
            }
        }
    }

    /**
     * Three package-visible keys taken from table entries 1, 3 and 0.
     */
    static final String iconKey = strings[1];
    static final String textKey = strings[3];
    static final String idKey = strings[0];

    // Assure this cannot get instanced
    private DockActions() {
    }

    /**
     * Creates the check action and registers it with the source at once, returning it so the
     * caller can query or change its selection later.
     */
    static SimpleSelectableAction.Check addSelectableAction(DefaultDockActionSource source, String selectedIcon, String deselectedIcon, String text, int iconSize, SelectableDockActionListener listener) {
        SimpleSelectableAction.Check action = createSelectableAction(selectedIcon, deselectedIcon, text, iconSize, listener);
        source.add(new DockAction[]{action});
        return action;
    }

    static SimpleButtonAction addButtonAction(DefaultDockActionSource source, String selectedIcon, String text, int iconSize, ActionListener listener) {
        SimpleButtonAction action = createButtonAction(selectedIcon, text, iconSize, listener);
        source.add(new DockAction[]{action});
        return action;
    }

    /**
     * Returns a configured button not yet placed in any source; addButtonAction is the variant
     * that also adds it.
     */
    static SimpleButtonAction createButtonAction(String selectedIcon, String text, int iconSize, ActionListener listener) {
        SimpleButtonAction action = new SimpleButtonAction();
        configureAction(selectedIcon, text, iconSize, action);
        action.addActionListener(listener);
        return action;
    }

    static SimpleSelectableAction.Check createSelectableAction(String selectedIcon, String deselectedIcon, String text, int iconSize, SelectableDockActionListener listener) {
        SimpleSelectableAction.Check action = new SimpleSelectableAction.Check();
        configureAction(selectedIcon, text, iconSize, action);
        // The checked-state icon is loaded from the deselectedIcon argument with table entry 3,
        // the entry textKey also holds, while configureAction loads the normal icon with entry 2.
        action.setSelectedIcon(IconLoader.loadIcon(strings[3], deselectedIcon, iconSize));
        action.addSelectableListener(listener);
        return action;
    }

    private static void configureAction(String selectedIcon, String text, int iconSize, SimpleDockAction action) {
        // Treats text as a message key resolved through SwingLocalizedString rather than showing
        // it as given.
        action.setText(SwingLocalizedString.getMessage(text));
        action.setIcon(IconLoader.loadIcon(strings[2], selectedIcon, iconSize));
    }


}
