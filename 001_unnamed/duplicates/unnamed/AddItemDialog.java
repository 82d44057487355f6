package unnamed;

import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Window that adds an item to the sequence of a given item: the new item gets the name, start and length (in
 * minutes) entered, and is placed in the sequence when confirmed. It starts where the given item ends.
 */
public class AddItemDialog extends JFrame {

    private static final long serialVersionUID = 1L;

    private final MainFrame frame;
    private final Item item;
    private final JTextField nameField = new JTextField(20);
    private final JSpinner startSpinner;
    /**
     * Length in whole minutes, at least 1, default 60; addItem turns it into milliseconds.
     */
    private final JSpinner lengthSpinner = new JSpinner(new SpinnerNumberModel(60, 1, Integer.MAX_VALUE, 1));

    public AddItemDialog(String title, MainFrame frame, Item item) {
        this.frame = frame;
        this.item = item;
        setTitle(title);
        setAlwaysOnTop(true);
        // With no item the start defaults to now, but addItem then adds nothing because it needs
        // the item's Bond.
        Date start = item != null ? item.getEnd().getTime() : new Date();
        startSpinner = new JSpinner(new SpinnerDateModel(start, null, null, java.util.Calendar.MINUTE));
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill]", ""));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.add(new JLabel("Name"));
        panel.add(nameField);
        panel.add(new JLabel("Start"));
        panel.add(startSpinner);
        panel.add(new JLabel("Length (min)"));
        panel.add(lengthSpinner);
        JButton ok = new JButton("OK");
        ok.addActionListener(event -> {
            // The window stays open when nothing was added, such as when the item has no Bond.
            if (addItem() != null) {
                dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(event -> dispose());
        panel.add(ok, "skip, split 2");
        panel.add(cancel);
        setContentPane(panel);
    }

    /** Makes the item entered and adds it to the given item's sequence; null without a sequence. */
    Item addItem() {
        if (item == null || !(item.getBond() instanceof Bond bond)) {
            return null;
        }
        Item added = new Item(bond);
        added.setName(nameField.getText().trim());
        added.setStartMillis(((Date) startSpinner.getValue()).getTime());
        // The multiplication is done in long, so 90 minutes gives 5,400,000 ms and large values
        // don't overflow int.
        added.setDuration(((Number) lengthSpinner.getValue()).longValue() * 60_000L);
        bond.addItem(added);
        // The session is told only when both a frame and a session exist.
        if (frame != null && frame.getSession() != null) {
            frame.getSession().notifyChanged(bond);
        }
        return added;
    }
}
