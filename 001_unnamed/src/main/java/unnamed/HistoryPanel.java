package unnamed;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Window with the history of an item of the planning: one panel per booking made for the item, in the order they
 * were made. Each panel has a box in the list at the top that hides it (ticked) or shows it again.
 */
public class HistoryPanel extends JFrame {

    private static final long serialVersionUID = 1L;

    /** The panels of the bookings shown. */
    final JPanel contentPanel = new JPanel();
    private final JPanel boxPanel = new JPanel();
    private final Item item;
    private final MainFrame frame;

    public HistoryPanel(String title, MainFrame frame, Item item) {
        this.frame = frame;
        this.item = item;
        setTitle(title);
        setAlwaysOnTop(true);
        JPanel root = new JPanel(new MigLayout("", "[grow,fill]", "[][grow,fill]"));
        root.setBorder(new EmptyBorder(5, 5, 5, 5));
        boxPanel.setLayout(new MigLayout("wrap 1", "[grow,fill]", ""));
        contentPanel.setLayout(new MigLayout("wrap 1", "[grow,fill]", ""));
        root.add(boxPanel, "cell 0 0");
        root.add(new JScrollPane(contentPanel), "cell 0 1");
        setContentPane(root);
        // The counter numbers the bookings from 1 in the order the item lists them. With a null
        // item the window stays empty.
        AtomicInteger counter = new AtomicInteger();
        if (item != null) {
            for (Booking booking : item.getBookings()) {
                addBooking(booking, counter);
            }
        }
        setBounds(100, 100, 450, 300);
    }

    public Item getItem() {
        return item;
    }

    public MainFrame getFrame() {
        return frame;
    }

    /** Adds the panel of the booking and the box that hides it. */
    private void addBooking(Booking booking, AtomicInteger counter) {
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill]", ""));
        panel.add(new JLabel(booking.getReference()));
        panel.add(new JLabel(booking.getDescription()));
        // Start and end times are millisecond times, as Date takes them.
        panel.add(new JLabel(DateUtils.formatDate(new Date(booking.getStartTime()))));
        panel.add(new JLabel(DateUtils.formatDate(new Date(booking.getEndTime()))));
        int id = counter.incrementAndGet();
        // Row id - 1 keeps panel n in layout row n - 1, so the panels keep the bookings' order.
        contentPanel.add(panel, "cell 0 " + (id - 1));
        JCheckBox hide = new JCheckBox(booking.getReference());
        // The listener gets its own counter holding this panel's number, so adding later bookings
        // never changes the number it sees.
        hide.addActionListener(new PanelVisibilityListener(this, panel, new AtomicInteger(id)));
        boxPanel.add(hide);
    }
}
