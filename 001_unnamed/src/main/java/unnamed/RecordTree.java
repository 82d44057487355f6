package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * The tree of the records of a planning session: a row for each item of the session that has bookings, with a row
 * for each of its bookings below it, in the order they were made. The tables attached to it are told when the
 * records change.
 */
public class RecordTree {

    /** A row of the tree that stands for one booking. */
    public static final class BookingRow implements TreeItem {

        private final Booking booking;

        public BookingRow(Booking booking) {
            this.booking = booking;
        }

        public Booking getBooking() {
            return booking;
        }

        @Override
        public String toString() {
            return booking.getReference() + " " + booking.getDescription();
        }
    }

    private final Project session;
    private final EventListenerList listeners = new EventListenerList();

    public RecordTree(Project session) {
        this.session = session;
    }

    public Project getSession() {
        return session;
    }

    /** The items of the session that have bookings, in the session's order. */
    public List<Item> getRecordedItems() {
        List<Item> recorded = new ArrayList<>();
        for (Item item : session.getItems()) {
            if (!item.getBookings().isEmpty()) {
                recorded.add(item);
            }
        }
        return recorded;
    }

    /** The tree of the records: an empty root, a row per recorded item and, below it, a row per booking. */
    public TreeNode2 buildTree() {
        TreeNode2 root = new TreeNode2();
        root.setNode(new TransferableNode(null));
        for (Item item : getRecordedItems()) {
            TreeNode2 itemRow = new TreeNode2();
            root.addChild(itemRow);
            itemRow.setNode(new TransferableNode(new ItemTreeNode(item)));
            for (Booking booking : item.getBookings()) {
                TreeNode2 bookingRow = new TreeNode2();
                itemRow.addChild(bookingRow);
                bookingRow.setNode(new TransferableNode(new BookingRow(booking)));
            }
        }
        return root;
    }

    /** Lets the table follow the changes of the records, once. */
    public void attach(NodeListener4 listener) {
        if (listener == null) {
            return;
        }
        for (NodeListener4 known : listeners.getListeners(NodeListener4.class)) {
            if (known == listener) {
                return;
            }
        }
        listeners.add(NodeListener4.class, listener);
    }

    public void detach(NodeListener4 listener) {
        listeners.remove(NodeListener4.class, listener);
    }

    /** Tells the attached tables that the records changed. */
    public void refresh() {
        for (NodeListener4 listener : listeners.getListeners(NodeListener4.class)) {
            listener.nodeChanged(new NodeChange());
        }
    }
}
