/*
 * Sets the label of one menu item each time its menu opens. The label is one of two strings built
 * once in a static initializer and passed through SwingLocalizedMessage.getLocalString. The choice
 * depends on the owner's getConfig() result and on AppContext5.getFlags(); cancel and deselect
 * events are ignored.
 */
package unnamed;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuItemTextListener implements MenuListener {

    /**
     * Holds the two strings built by the static block. Index 1 stays shown only when the owner has
     * no config and getFlags() returns null; index 0 ends up shown in every other case.
     */
    private static final String[] texts;
    private final JMenuItem menuItem;
    final AppContext5 owner;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '%';
        int offset = -1;
        while (true) {
            offset++;
            // Each part is cut from encoded by its length. Each char is XORed with 55 ^ key, where
            // key cycles through seven values by position (pos % 7).
            char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 97;
                        break;
                    case 5:
                        key = 92;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (55 ^ key));
                pos++;
            } while (pos < chars.length);
            // The array has room for two entries, so the stored data has to yield exactly two
            // parts.
            decoded[count++] = new String(chars).intern();
            // each further part is prefixed by its length
            if ((offset += partLength) < length) {
                partLength = encoded.charAt(offset);
            } else {
                break;
            }
        }
        texts = decoded;
    }

    MenuItemTextListener(AppContext5 owner, JMenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override // javax.swing.event.MenuListener
    public void menuCanceled(MenuEvent e) {
    }

    @Override // javax.swing.event.MenuListener
    public void menuDeselected(MenuEvent e) {
    }

    @Override // javax.swing.event.MenuListener
    public void menuSelected(MenuEvent e) {
        // Flags are read before the config test because they decide whether the early return
        // happens.
        int[] flags = AppContext5.getFlags();
        if (this.owner.getConfig() == null) {
            this.menuItem.setText(SwingLocalizedMessage.getLocalString(texts[1]));
            if (flags == null) {
                return;
            }
        }
        // Also reached when config is null but flags is non-null, so texts[1] is set and then
        // immediately replaced by texts[0].
        this.menuItem.setText(SwingLocalizedMessage.getLocalString(texts[0]));
    }
}
