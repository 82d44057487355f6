/*
 * Checks that the window's session holds both items and layers before it starts anything. If
 * either list is empty, it shows an information dialog whose text joins one message for each empty
 * list. Otherwise it creates a camera editor panel for the window, attaches the panel to the
 * session, shows it and repaints the window. The dialog texts come from a string table that the
 * static block decodes once.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class StartAction2 extends AbstractAction {

    final MainFrame window ;

    StartAction2(MainFrame window, String name) {
        super(name);
        this.window = window;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (this.window.session.getItems().size() == 0
                || this.window.session.getLayers().size() == 0) {
            JOptionPane optionPane = new JOptionPane();
            String message = "";
            // When both lists are empty, the two messages are joined in this order with no
            // separator between them.
            if(this.window.session.getItems().size() == 0) message += messages[0];
            if(this.window.session.getLayers().size() == 0) message += messages[2];
            JOptionPane.showMessageDialog(this.window, message, messages[1], JOptionPane.INFORMATION_MESSAGE);
        } else {
            // The panel receives its title text, the window and null as its third argument.
            CameraEditorPanel cv = new CameraEditorPanel( messages[3], this.window, null);
            // The panel is attached before it is shown, and pack runs after setVisible, so the
            // panel is sized once it is already on screen.
            this.window.session.attach(cv); cv.setVisible(true); cv.pack();
            this.window.repaint();
        }
    }

    private static final String[] messages;

    static {
        // Decodes the message table from two encoded blocks of length-prefixed chunks
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // As in OpenFileAction, this character's code gives the length of the first chunk, and key
        // and mask together decide each decoded character.
        int chunkLength = 'Q';
        int position = -1;
        int key = 66;
        boolean lastBlock = false;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, key);
            position += chunkLength;
            // Data left over means another chunk follows, and its length is the character just
            // read.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 'O';
            position = -1;
            key = 24;
            lastBlock = true;
        }
        messages = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 126;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 58;
                    break;
                case 5:
                    mask = 25;
                    break;
                default:
                    mask = 45;
                    break;
            }
            // The mask for each position comes from index % 7, so positions 0 and 7 share the same
            // mask.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
