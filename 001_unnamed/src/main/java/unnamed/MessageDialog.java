/*
 * Shows a modal error dialog with a read-only message and a hidden, scrollable stack-trace pane. A
 * second button shows or hides that pane and switches the window between fixed collapsed and
 * expanded sizes. The static initializer builds the label table and the size constants before any
 * instance exists, and the constructor wires Escape and the first button to hide the dialog.
 * saveToFile appends the stack-trace text to a timestamped file next to the settings location, and
 * main shows a sample instance.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class MessageDialog extends JDialog {

    public static final Dimension minimumSize;

    static {
        // Decodes the XOR-encrypted string table, then sets up the dialog sizes
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\t';
        int position = -1;
        int key = 45;
        boolean lastBlock = false;
        // The loop reads the first segment with a fixed length, then takes each later segment's
        // length from the character right after the previous one. Every character is XORed with
        // the current key combined with one of seven masks picked by index modulo 7, and each
        // result is interned into the table. When the first source runs out, a second pass starts
        // with its own source, starting length and key, and the loop stops after that pass.
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\r';
            position = -1;
            key = 49;
            lastBlock = true;
        }
        labels = decoded;
        minimumSize = new Dimension(350, 100);
        expandedSize = new Dimension(350, 250);
        collapsedSize = new Dimension(350, 100);
        maximumSize = new Dimension(800, 600);
        preferredSize = new Dimension(350, 80);
    }

    /**
     * This field is declared after the static block but assigned inside it, which Java allows for
     * static final fields as long as the block does not read them first.
     */
    public static final Dimension expandedSize;

    public static final Dimension collapsedSize;

    public static final Dimension maximumSize;

    public static final Dimension preferredSize;

    private JScrollPane scrollPane;
    private JTextArea textArea;
    ActionListener closeListener;

    public MessageDialog(String title, String message, String stackTrace, Window parent) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        // The mode is read once per dialog, and any nonzero value leaves both the message area and
        // the stack-trace area empty.
        int mode = Flags2.mode();
        closeListener = e -> {
            setVisible(false);
        };
        if (parent != null) {
            // A null parent skips positioning relative to a window.
            setLocationRelativeTo(parent);
        }
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape anywhere in the focused window runs closeListener, which only hides the dialog,
        // so a blocking setVisible(true) call on this application-modal dialog then returns.
        getRootPane().registerKeyboardAction(closeListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

        setMinimumSize(minimumSize);
        setTitle(title);

        // UI Components
        JTextArea mainTextArea = new JTextArea();
        mainTextArea.setEditable(false);
        mainTextArea.setText(message != null && mode == 0 ? message : "");
        JButton okButton = new JButton(labels[2]);
        JButton detailsButton = new JButton(labels[0]);

        // Panel setup
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(detailsButton);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(mainTextArea, labels[9]);
        mainPanel.add(buttonPanel, labels[3]);
        getContentPane().add(mainPanel, labels[5]);

        // Scroll pane for stack trace
        scrollPane = new JScrollPane();
        getContentPane().add(scrollPane, labels[12]);

        // Text area for stack trace
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setText(stackTrace != null && mode == 0 ? stackTrace : "");
        scrollPane.setViewportView(textArea);

        // The trace pane starts hidden, so the first press of the details button takes the expand
        // path.
        scrollPane.setVisible(false);

        // Button listeners
        okButton.addActionListener(e -> setVisible(false));
        detailsButton.addActionListener(e -> {
            int flag = Flags2.altMode();

            label0:
            {
                // Worked trace: if the pane is visible and altMode is nonzero, it collapses and
                // the block is left. If altMode is zero, control falls through to the expand steps
                // and the pane is shown again.
                if (scrollPane.isVisible()) {
                    scrollPane.setVisible(false);
                    detailsButton.setText(labels[7]);
                    setMinimumSize(collapsedSize);
                    if (flag != 0) {
                        break label0;
                    }
                }
                scrollPane.setVisible(true);
                detailsButton.setText(labels[1]);
                setMinimumSize(expandedSize);
                setMaximumSize(maximumSize);
            }

            // Every press ends here, resetting the preferred size and re-packing so the window
            // adopts the new minimum size.
            setPreferredSize(preferredSize);
            revalidate();
            repaint();
            pack();
        });

        // Moving the caret to 0 scrolls the trace view to its first line.
        scrollToTop();
    }

    public void scrollToTop() {
        textArea.setCaretPosition(0);
    }

    /**
     * Save the stack trace to a file with a custom filename.
     *
     * @param customFileName The custom filename, excluding the timestamp and file extension.
     */
    public void saveToFile(String customFileName) {
        // Define the path to save the file
        Path currentDirPath = Settings.getInstance().getSettingsPath();
        // The file is written in the parent directory of the settings path, not in the settings
        // location itself.
        Path errorsDirPath = currentDirPath.getParent();

        // Generate a timestamp
        SimpleDateFormat sdf = new SimpleDateFormat(labels[10]);
        String timestamp = sdf.format(new Date());

        String cleanedTimestamp = timestamp.replace("", "").replace("", "");

        // Construct the file name
        String fileName = customFileName + "" + cleanedTimestamp + FileExporter2.LOG_FILE.getExtension();

        // FileWriter opens in append mode, so a second save that yields the same name adds to the
        // file. An IOException is logged with its message and trace rather than rethrown.
        try (PrintWriter out = new PrintWriter(new FileWriter(errorsDirPath.resolve(fileName).toFile(), true))) {
            out.println(textArea.getText());
            out.flush();
        } catch (IOException e) {
            Log.Logs.error(labels[4] + e.getMessage());
            Log.Logs.error(Log.getStackTrace(e));
        }
    }

    private static final String[] labels;

    public static void main(String[] args) {
        String title = labels[8];
        String message = labels[11];
        String stackTrace = labels[6];
        MessageDialog dialog = new MessageDialog(title, message, stackTrace, null);
        // The dialog is modal, so this call blocks until the dialog is hidden.
        dialog.setVisible(true);
    }

}
