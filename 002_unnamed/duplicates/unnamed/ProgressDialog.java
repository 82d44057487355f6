/*
 * Shows a small borderless progress window with a message line above an indeterminate progress
 * bar, sized and laid out once at construction. Its title and message text come from a static
 * table that a class initializer fills before any instance exists, by splitting a packed string
 * into length-prefixed chunks and decoding each one. Closing the window does nothing, so calling
 * code must hide or dispose it.
 */
package unnamed;

import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private JLabel messageLabel;
    private JProgressBar progressBar;

    public ProgressDialog(final Frame parent, final boolean modal) {
        super(parent, modal);
        this.initComponents();
        // Centering comes after initComponents because pack() there gives the dialog its final
        // size.
        this.setLocationRelativeTo(parent);
    }

    private void initComponents() {
        this.progressBar = new JProgressBar();
        this.messageLabel = new JLabel();
        this.setDefaultCloseOperation(2);
        this.setTitle(ProgressDialog.strings[1]);
        this.setResizable(false);
        // Must run before pack(), since undecorated can't change once the window is displayable.
        this.setUndecorated(true);
        // This later value replaces the earlier close operation, so the window ignores its close
        // button.
        this.setDefaultCloseOperation(0);
        this.progressBar.setIndeterminate(true);
        this.messageLabel.setText(ProgressDialog.strings[0]);
        final GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The bar keeps a fixed 352-pixel width, pushed right by a stretchable gap; the label is
        // indented 155 pixels.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(-1, 32767).addComponent(this.progressBar, -2, 352, -2).addContainerGap()).addGroup(layout.createSequentialGroup().addGap(155, 155, 155).addComponent(this.messageLabel).addContainerGap()));
        // Top to bottom: a 19-pixel gap, the label, an 18-pixel gap, then the 25-pixel-high bar.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(19, 19, 19).addComponent(this.messageLabel).addGap(18, 18, 18).addComponent(this.progressBar, -2, 25, -2).addContainerGap()));
        this.pack();
    }

    private static final String[] strings;

    // XORs each character with a fixed key and a 7-step rotating mask
    private static String decodeChunk(final String chunk) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 42;
                    break;
            }
            // The mask cycles every 7 characters; at index 0 or 7 the XOR value is 115^5 = 118.
            chars[index] = (char) (chars[index] ^ (115 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    static {
        final String[] decoded = new String[2];
        int count = 0;
        // The packed block holds length-prefixed chunks; the first chunk's length is given here
        final String packed = "";
        final int packedLength = "".length();
        char chunkLength = '\r';
        int offset = -1;
        while (true) {
            // Skips the length character; starting at -1 makes the first chunk begin at 0, and a
            // 13-character chunk then puts the next length at 13.
            offset++;
            decoded[count++] = decodeChunk(packed.substring(offset, offset + chunkLength));
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }
}
