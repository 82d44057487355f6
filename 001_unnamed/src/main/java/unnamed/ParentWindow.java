package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A dialog that asks for a few whole numbers, one spinner for each, each kept between its minimum and
 * maximum. The spinners' panel keeps its width to that of the dialog's content.
 */
public class ParentWindow extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The component whose minimum width follows the reference component's width. */
    JComponent sizedComponent;
    /** The component whose width the sized component follows. */
    JComponent referenceComponent;

    private final String text;
    private boolean confirmed;

    public ParentWindow(String title, boolean modal, String text, Window owner) {
        // A modal dialog blocks every window of the application; otherwise the dialog is modeless.
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.text = text;
    }

    /**
     * Shows the dialog with one spinner per label, started at the value and kept between the minimum and
     * maximum of the same index.
     *
     * @return the values chosen, or null when the dialog was cancelled
     */
    public Integer[] promptValues(String[] labels, Integer[] values, Integer[] minimums, Integer[] maximums) {
        // values, minimums and maximums must each have at least labels.length non-null entries,
        // one per row.
        JPanel fields = new JPanel(new GridLayout(labels.length, 2, 5, 5));
        JSpinner[] spinners = new JSpinner[labels.length];
        for (int i = 0; i < labels.length; i++) {
            int min = minimums[i];
            int max = maximums[i];
            // SpinnerNumberModel rejects a start value outside its range, so the value is clamped
            // first: with min 1 and max 10, 15 starts at 10.
            int value = Math.max(min, Math.min(max, values[i]));
            spinners[i] = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
            fields.add(new JLabel(labels[i]));
            fields.add(spinners[i]);
        }
        JPanel content = new MinWidthPanel(this);
        content.setLayout(new BorderLayout(5, 5));
        if (text != null && !text.isEmpty()) {
            content.add(new JLabel(text), BorderLayout.NORTH);
        }
        content.add(fields, BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            confirmed = true;
            dispose();
        });
        cancel.addActionListener(e -> {
            confirmed = false;
            dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        content.add(buttons, BorderLayout.SOUTH);

        sizedComponent = fields;
        referenceComponent = content;
        setContentPane(content);
        // Enter presses OK.
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(getOwner());
        // The flag is reset before showing, so an earlier OK does not carry over.
        confirmed = false;
        // For a modal dialog, this blocks until OK or Cancel disposes it. A modeless dialog
        // returns at once with confirmed still false, so the result is null.
        setVisible(true);

        if (!confirmed) {
            return null;
        }
        Integer[] result = new Integer[spinners.length];
        for (int i = 0; i < spinners.length; i++) {
            result[i] = ((Number) spinners[i].getValue()).intValue();
        }
        return result;
    }
}
