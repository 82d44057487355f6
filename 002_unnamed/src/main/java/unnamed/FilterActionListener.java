/*
 * Reacts to every action event from the search panel's filter combo box. It copies the selected
 * item's text into the owner frame's status and prints that status only when the event's action
 * command equals a constant built when the class loads. It then refreshes the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FilterActionListener implements ActionListener {
        final SearchPanel owner;
        private static final String selectedCommand;

        static {
            // the constant is stored XOR-encoded
            char[] chars = "".toCharArray();
            int length = chars.length;
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                // The key is 126 ^ mask, and the mask cycles with index % 7, so index 7 reuses
                // mask 16 from case 0.
                chars[index] = (char) (chars[index] ^ (126 ^ mask));
                index++;
            } while (index < length);
            selectedCommand = new String(chars).intern();
        }

        FilterActionListener(SearchPanel ma) {
            this.owner = ma;
        }
        public void actionPerformed(ActionEvent e) {
            // Status is set before the comparison and the refresh, so the refresh sees the new
            // selection.
            SearchPanel.getOwner(owner).status = owner.filterCombo.getSelectedItem().toString();
            // Calling equals on the constant rather than on the event's command avoids an
            // exception if getActionCommand returns null.
            if (selectedCommand.equals(e.getActionCommand()))
                System.out.println(SearchPanel.getOwner(owner).status);
            SearchPanel.getOwner(owner).refresh();
            
        }
    }
