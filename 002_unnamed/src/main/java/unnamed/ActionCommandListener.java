/*
 * Holds a constant string built once when the class loads. On each action, hands it to showMessage
 * on the owner frame's self field. The listener passed with it is a NoOpListener2, whose
 * actionPerformed does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionCommandListener implements ActionListener {
    final ItemListFrame2 owner;
    private static final String actionCommand;

    static {
        // the constant is stored XOR-encoded
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 98;
                    break;
                default:
                    mask = 18;
                    break;
            }
            // Each char is XORed with 103 ^ mask, and the mask is chosen by index % 7, so the key
            // pattern repeats every seven chars; index 9, for example, falls in case 2 and uses
            // mask 111.
            chars[index] = (char) (chars[index] ^ (103 ^ mask));
            index++;
        } while (index < length);
        // The class holds only this one shared instance, and actionPerformed reads it on every
        // click.
        actionCommand = new String(chars).intern();
    }

    ActionCommandListener(ItemListFrame2 owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
        owner.self.showMessage(actionCommand, new NoOpListener2(this));
    }
}
