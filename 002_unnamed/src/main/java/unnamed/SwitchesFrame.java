package unnamed;

import javax.swing.JCheckBox;

/**
 * Window of a session panel that shows the six switches (a to f) of a route of the panel's room; the switches are
 * shown as they are set and can't be changed here.
 */
class SwitchesFrame extends BookingFrame {
    private static final long serialVersionUID = 1L;

    /** Names of the switches, in order. */
    private static final String[] NAMES = {"a", "b", "c", "d", "e", "f"};

    final SessionPanel owner;

    /**
     * In a to f order, so index i matches NAMES[i]; the array is never written after construction.
     */
    private final boolean[] switches;

    SwitchesFrame(SessionPanel owner, String title, MainFrame4 frame, ColumnCell room, boolean a, boolean b, boolean c,
            boolean d, boolean e, boolean f) {
        super(title, frame, room);
        this.owner = owner;
        this.switches = new boolean[] {a, b, c, d, e, f};
    }

    /** The switch at the index (0 for a to 5 for f). */
    boolean isSet(int index) {
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return switches[index];
    }

    @Override
    protected void buildDetailsRow() {
        for (int i = 0; i < switches.length; i++) {
            JCheckBox box = new JCheckBox(NAMES[i], switches[i]);
            // Disabled, so a box shows its switch but no click can change it.
            box.setEnabled(false);
            detailsPanel.add(box);
        }
    }
}
