/*
 * Adds a component to the current project as a new item. addEvent checks that a frame and its
 * session exist and returns early for components that already carry a given property. Otherwise it
 * names the component, wraps it in an Item tied to a new Bond built from the project id and to the
 * project's bond, then registers the item and makes it current. Both property keys come from a
 * static string table built once at class load.
 */
package unnamed;

import java.util.List;

public class EventBuilder {

    /**
     * Filled only by the static initializer: entry 0 is the key read to detect a component that
     * was already handled, and entry 1 is the key under which the new name is stored.
     */
    private static final String[] _strings;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 25;
        int position = -1;
        // Each pass decodes one chunk. The first chunk is 25 chars long, and each later chunk's
        // length is read from the char just after the previous chunk, which the pre-increment of
        // position then skips.
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + chunkLength));
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        _strings = decoded;
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 78;
                    break;
                default:
                    mask = 45;
                    break;
            }
            // Each char is XORed with 102 combined with a mask picked by index mod 7, so index 7
            // reuses the mask of index 0; applying the same XOR again restores the input.
            chars[index] = (char) (chars[index] ^ (102 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static void addEvent(MainFrame frame, Component2 component) {
        if (frame == null) {
            return;
        }

        Project project = frame.getSession();
        if (project == null) {
            return;
        }

        frame.getModel();
        List<Item> items = project.getItems();
        Bond bond = project.getBond();

        // A non-null value under this key ends the call with no change, so one component is added
        // here at most once.
        String letter = (String)component.getProperty(_strings[0]);
        if (letter != null) {
            return;
        }

        String baseName = "";
        letter = baseName;
        if (baseName.equals("")) {
            baseName = "";
        }
        String itemName = letter + baseName + items.size() + 1;
        component.setProperty(_strings[1], itemName, false);
        Item item = new Item(new Bond(project.getId()));
        item.setComponent(component);
        item.setContent(component.getContent());
        item.setBond(bond);

        if (component == null) {
            return;
        }

        // Duplicates are decided by Item equality: only a new item is appended to the project's
        // list and its bond, but the item becomes current either way.
        if (!items.contains(item)) {
            items.add(item);
            bond.addItem(item);
        }

        project.setCurrentItem(item);
    }
}
