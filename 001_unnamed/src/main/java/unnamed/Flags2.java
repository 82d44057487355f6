package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small progress dialog: a message, a progress bar and a note line. Progress is given as a fraction from 0 to 1.
 * It also keeps the process-wide mode switches the dialogs read: the mode starts at 0, the alternative mode
 * non-zero and the flags set (non-null), the values under which the dialogs and loaders take their normal path.
 */
public class Flags2 extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, the value under which the dialogs take their normal path.
     */
    private static volatile int mode;
    /** Non-zero by default: the details button then collapses the details instead of reopening them. */
    private static volatile int altMode = 1;
    /** Set by default: the texture loader then keeps its traced load step. */
    private static volatile int[] flags = new int[0];

    public static int mode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static int altMode() {
        return altMode;
    }

    public static void setAltMode(int value) {
        altMode = value;
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] values) {
        flags = values;
    }

    private final JLabel messageLabel = new JLabel(" ");
    private final JLabel noteLabel = new JLabel(" ");
    /**
     * The bar counts in thousandths: a fraction of 0.25 gives the value 250.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 1000);

    /**
     * @param owner the window the dialog belongs to
     * @param modality its modality
     * @param title title and first message
     * @param showPercent whether the bar shows the percentage
     * @param centered whether the dialog is centred on its owner
     * @param note the first note
     */
    public Flags2(Window owner, ModalityType modality, String title, boolean showPercent, boolean centered,
            String note) {
        super(owner, title, modality);
        // Closing the window does nothing, so whoever shows the dialog must hide or dispose of it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        progressBar.setStringPainted(showPercent);
        messageLabel.setText(title);
        // An empty note becomes a single space so the label keeps its height in the packed layout.
        noteLabel.setText(note == null || note.isEmpty() ? " " : note);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(messageLabel, BorderLayout.NORTH);
        content.add(progressBar, BorderLayout.CENTER);
        content.add(noteLabel, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        // At least 400 pixels wide, whatever the packed width.
        setSize(Math.max(getWidth(), 400), getHeight());
        if (centered) {
            setLocationRelativeTo(owner);
        }
    }

    public JLabel getMessageLabel() {
        return messageLabel;
    }

    public JLabel getNoteLabel() {
        return noteLabel;
    }

    public void setMessage(String message) {
        runOnEdt(() -> messageLabel.setText(message == null || message.isEmpty() ? " " : message));
    }

    public void setNote(String note) {
        runOnEdt(() -> noteLabel.setText(note == null || note.isEmpty() ? " " : note));
    }

    /** @param fraction progress from 0 to 1; values outside are clamped */
    public void setProgress(float fraction) {
        // Values are clamped before being posted: 1.3 shows as full and -0.2 as empty.
        float clamped = Math.max(0f, Math.min(1f, fraction));
        runOnEdt(() -> progressBar.setValue(Math.round(clamped * progressBar.getMaximum())));
    }

    public float getProgress() {
        // Reads the bar directly, so just after setProgress is called off the EDT it can still
        // give the old value.
        return progressBar.getValue() / (float) progressBar.getMaximum();
    }

    private static void runOnEdt(Runnable r) {
        // On the EDT the change is made before returning; other threads queue it.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
