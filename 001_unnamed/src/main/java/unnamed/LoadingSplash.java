package unnamed;

import javax.swing.JLabel;
import javax.swing.JWindow;

public class LoadingSplash extends JWindow {
    private JLabel messageLabel;
    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char segmentLength = '\t';
        int position = -1;
        int key = 8;
        boolean lastBlock = false;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + segmentLength), key);
            if ((position += segmentLength) < length) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the table continues in a second encoded block with its own key
            lastBlock = true;
            encoded = "";
            length = encoded.length();
            segmentLength = '\u0003';
            position = -1;
            key = 44;
        }
        strings = decoded;
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        } while (++index < chars.length);
        return new String(chars).intern();
    }

    public LoadingSplash() {
        messageLabel = new JLabel(strings[4]);
        getContentPane().add(messageLabel);
        pack();
    }
    /**
     * Shows the splash window and starts animating the given message.
     * @param message The message to display.
     */
    public void showWithMessage(String message) {
        this.setVisible(true);
        this.toFront();
        this.setLocationRelativeTo(null);
        new Thread(() -> animateMessage(message)).start();
    }
    public void hideSplash() {
        this.setVisible(false);
    }
    /**
     * Updates the message label every 300 ms until the window is hidden, then disposes it.
     * @param message The message to display.
     */
    private void animateMessage(String message) {
        String[] entries = StringTable.entries();
        String animatedMessage = strings[0] + message + strings[6];
        // without entries the visibility check is skipped on the first pass
        boolean checkVisible = entries != null;
        while (true) {
            if (checkVisible && !this.isVisible()) {
                this.dispose();
                return;
            }
            checkVisible = true;
            if (animatedMessage.endsWith(strings[5])) {
                animatedMessage = animatedMessage.replace(strings[2], "");
            } else {
                animatedMessage = "" + animatedMessage + "";
            }
            messageLabel.setText(strings[1]+ animatedMessage +strings[3]);
            this.pack();
            this.setLocationRelativeTo(null);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Log.logger.error(Log.describe(e));
            }
        }
    }
}
