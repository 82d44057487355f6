/*
 * Prints one of three messages for each menu event: cancel prints entry 0, select entry 1 and
 * deselect entry 2. The static block builds that array once, when the class loads, from a packed
 * string split into chunks. Each chunk is preceded by its length, except the first, whose length
 * is fixed in code.
 */
package unnamed;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuSelectionListener implements MenuListener {
        final MenuFrame owner;

        MenuSelectionListener(MenuFrame owner) {
            this.owner = owner;
        }
        public void menuCanceled(MenuEvent e) {
            System.out.println(messages[0]);
        }
        public void menuDeselected(MenuEvent e) {
            System.out.println(messages[2]);
        }
        public void menuSelected(MenuEvent e) {
            System.out.println(messages[1]);
        }
        /**
         * Filled by the static block below in chunk order, so a chunk's position fixes which event
         * prints it.
         */
        private static final String[] messages;

        static {
            // the messages are stored XOR-encoded in a packed string of length-prefixed chunks
            String[] decoded = new String[3];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            // This is the length of the first chunk only, since '\f' is 12; every later length is
            // read from the packed string itself.
            char chunkLength = '\f';
            // Starting at -1 lets the increment at the top of the loop land on 0 for the first
            // chunk, and later step over each length char.
            int offset = -1;
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
                int length = chars.length;
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 82;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 121;
                            break;
                        default:
                            mask = 28;
                            break;
                    }
                    // The key is 119 ^ mask, with the mask picked by index % 7.
                    chars[index] = (char) (chars[index] ^ (119 ^ mask));
                    index++;
                } while (index < length);
                // The count advances once per chunk and has room for three entries.
                decoded[count++] = new String(chars).intern();
                // Worked example: a 12-char first chunk covers offsets 0 to 11. The offset then
                // becomes 12, where the next length char sits, and the next loop starts reading at
                // 13. The loop stops once the offset reaches the packed length.
                if ((offset += chunkLength) >= packedLength) {
                    break;
                }
                chunkLength = packed.charAt(offset);
            }
            messages = decoded;
        }
    }
