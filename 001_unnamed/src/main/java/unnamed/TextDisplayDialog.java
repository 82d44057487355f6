package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * This dialog displays a window with a text area that displays multi-line text.
 * This text area is read-only.
 */
public class TextDisplayDialog extends JDialog implements KeyFilter {

    private static final String CACHED_STRING;

    private static final long serialVersionUID = 1L;

    /**
     * Listens for a user typing the escape key and calls {@link JDialog#dispose()} method.
     */
    private final ActionListener escListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };

    private JTextArea textArea;

    private JScrollPane scrollPane;

    private static final String[] STRINGS;

    // Decodes the packed string table
    static {
        String[] table = new String[28];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = '\u0005';
        int key = 121;
        int position = -1;
        boolean secondPass = false;
        while (true) {
            position++;
            String part = packed.substring(position, position + partLength);
            table[count++] = decode(part, key);
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '$';
            key = 100;
            position = -1;
            secondPass = true;
        }
        STRINGS = table;
        CACHED_STRING = STRINGS[22];
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Creates a new text display dialog that is <i>hidden</i> by default.
     *
     * @param owner the owning window, or <code>null</code> if there is no
     *        owner
     * @param title the dialog title
     * @param label the label
     * @param text the displayed text
     */
    public TextDisplayDialog(Window owner, String title, String label, String text) {
        super(owner, Dialog.ModalityType.MODELESS);

        setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        setTitle(CollectionUtil.isEmpty(title) ? STRINGS[18] : title);

        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().registerKeyboardAction(escListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

        Toolkit tk = Toolkit.getDefaultToolkit();
        setIconImage(tk.getImage(KeyEntryDialog.class.getResource(STRINGS[19])));

        getContentPane().setLayout(new MigLayout(STRINGS[27], STRINGS[7], STRINGS[12]));

        JPanel labelPanel = new JPanel();
        getContentPane().add(labelPanel, STRINGS[20]);
        labelPanel.setLayout(new MigLayout("", STRINGS[17], STRINGS[5]));

        JLabel lblExceptionHasOccured = new JLabel(STRINGS[4]);
        lblExceptionHasOccured.setFont(new Font(STRINGS[3], Font.BOLD, 12));
        lblExceptionHasOccured
                .setText(new StringBuilder(STRINGS[1]).append(label).toString());
        labelPanel.add(lblExceptionHasOccured, STRINGS[13]);

        scrollPane = new JScrollPane();
        getContentPane().add(scrollPane, STRINGS[6]);

        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setEditable(false);
        textArea.setText(text);
        scrollPane.setViewportView(textArea);

        addActionPanel(text);
        resetCaret();

        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(new Dimension(100, 800));

        // Display UI relative to the center of the owner
        setLocationRelativeTo(owner);

        if (Diagnostics.getPending() == null) {
            SharedState.setCurrent("");
        }
    }

    /**
     * Adds the panel with the copy, open log file, open log folder and close buttons.
     *
     * @param text the text copied to the clipboard
     */
    private void addActionPanel(String text) {
        JPanel actionPanel = new JPanel();
        String mostRecentLogEntry = SharedState.getCurrent();

        getContentPane().add(actionPanel, STRINGS[23]);
        actionPanel.setLayout(new MigLayout(STRINGS[0], STRINGS[21], STRINGS[14]));

        JButton copyToClipboardButton =
                new JButton(LocalizedString.format(STRINGS[25]));
        actionPanel.add(copyToClipboardButton, STRINGS[9]);
        copyToClipboardButton.setToolTipText(STRINGS[15]);
        copyToClipboardButton.addActionListener(e -> {
            try {
                StringSelection stringSelection = new StringSelection(text);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, null);
            } catch (Exception ex) {
                Log.Logs.error(STRINGS[2]);
            }
        });

        JButton openLogFileButton =
                new JButton(LocalizedString.format(STRINGS[8]));
        actionPanel.add(openLogFileButton, STRINGS[11]);

        JButton openLogFileInstead =
                new JButton(LocalizedString.format(STRINGS[10]));
        actionPanel.add(openLogFileInstead, STRINGS[16]);

        File[] recentFiles = Log.recentFiles(Log.logDirectory, 1);
        if (recentFiles.length == 0) {
            openLogFileButton.setEnabled(false);
            openLogFileInstead.setEnabled(false);
        }
        if (recentFiles.length != 0 || mostRecentLogEntry != null) {
            openLogFileButton.addActionListener(e -> Browser.open(recentFiles[0]));
            openLogFileInstead.addActionListener(e -> Browser.open(recentFiles[0].getParentFile()));
        }

        JButton closeButton = new JButton(LocalizedString.format(STRINGS[26]));
        actionPanel.add(closeButton, STRINGS[24]);

        closeButton.addActionListener(e -> setVisible(false));
    }

    public void resetCaret() {
        textArea.setCaretPosition(0);
    }

    @Override
    public void dispose() {
        WindowRegistry registry = WindowRegistry.current();
        if (registry != null) {
            registry.unregister(this);
        }
        super.dispose();
    }

    @Override
    public void setVisible(boolean isVisible) {
        WindowRegistry registry = WindowRegistry.current();
        if (registry != null) {
            registry.register(this);
        }
        super.setVisible(isVisible);
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        return isActive();
    }
}
