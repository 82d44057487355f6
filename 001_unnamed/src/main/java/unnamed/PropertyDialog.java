package unnamed;

/**
 * Window opened from a data editor's booking table to edit the bookings of the editor's item: the frame's own
 * note, date and confirmation fields (the caller leaves out the table).
 */
class PropertyDialog extends ReservationFrame {

    private static final long serialVersionUID = 1L;

    /** The table listener that opened the window. */
    final TableMouseListener owner;

    /**
     * The owner is assigned only after the superclass constructor returns, so it is still null
     * while that constructor runs.
     */
    PropertyDialog(TableMouseListener owner, String title, MainFrame frame, Item item) {
        super(title, frame, item);
        this.owner = owner;
    }
}
