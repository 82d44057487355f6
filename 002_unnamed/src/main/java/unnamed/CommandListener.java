/*
 * Action listener that sets one fixed message on the MessageFrame it was built with, each time it
 * fires. The message is built once at class load: each char is XORed with a constant combined with
 * one of seven masks chosen by position modulo 7, and the result is interned, so every event
 * passes the same String instance.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandListener implements ActionListener {

    private static final String MESSAGE;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (49 ^ mask));
            index++;
        } while (index < chars.length);
        MESSAGE = new String(chars).intern();
    }

    /**
     * Frame that receives the message; set once in the constructor.
     */
    final MessageFrame window;

    CommandListener(MessageFrame window) {
        this.window = window;
    }

    // EFFECTS: passes the message to the window
    public void actionPerformed(ActionEvent e) {
        window.setMessage(MESSAGE);
    }
}
