/*
 * On each action, adds a button with a fixed label to the owner dialog's button bar, wired to a
 * listener that does nothing. The label is computed once, when the class loads.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RegisterActionListener implements ActionListener {
    final DialogContext owner;

    RegisterActionListener(DialogContext owner) {
        this.owner = owner;
    }

    /**
     * Built in the static block: each character is XORed with one of seven keys, chosen by
     * position mod 7 and combined with 24.
     */
    private static final String LABEL;

    // decodes the button label
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 65;
                    break;
                case 4:
                    key = 32;
                    break;
                case 5:
                    key = 75;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (24 ^ key));
            index++;
        } while (index < chars.length);
        LABEL = new String(chars).intern();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Every action adds one more button; this code neither removes earlier buttons nor checks
        // for duplicates.
        this.owner.buttons.addButton(LABEL, new NoOpActionListener2(this));
    }
}
