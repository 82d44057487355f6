package unnamed;

import javax.swing.JCheckBox;

/**
 * Window of a data editor that shows the six coefficient switches (a to f) of a booking of the editor's item; the
 * switches are shown as they are set and can't be changed here.
 */
class SubDialog extends ReservationFrame {

    private static final long serialVersionUID = 1L;

    /** Names of the coefficients, in the order of the switches. */
    private static final String[] NAMES = {"a", "b", "c", "d", "e", "f"};

    final DataEditorPanel owner;
    private final boolean[] switches;

    SubDialog(DataEditorPanel owner, String title, MainFrame frame, Item item, boolean a, boolean b, boolean c,
            boolean d, boolean e, boolean f) {
        super(title, frame, item);
        this.owner = owner;
        // Kept in a-to-f order to match NAMES, so index i is labelled NAMES[i].
        this.switches = new boolean[] {a, b, c, d, e, f};
    }

    /** The switch of the coefficient at the index (0 for a to 5 for f). */
    boolean isSet(int index) {
        // There is no range check: an index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return switches[index];
    }

    @Override
    protected void buildDateSection() {
        for (int i = 0; i < switches.length; i++) {
            JCheckBox box = new JCheckBox(NAMES[i], switches[i]);
            // Disabled so the box only shows the setting. Clicks never change the switches.
            box.setEnabled(false);
            dateSection.add(box);
        }
    }
}
