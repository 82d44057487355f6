package unnamed;

import javax.swing.text.JTextComponent;

/**
 * Selects the whole text of a field; run on the event thread after the field gained the focus.
 */
class FieldSelectionTask implements Runnable {

    private final JTextComponent field;

    FieldSelectionTask(JTextComponent field) {
        this.field = field;
    }

    @Override
    public void run() {
        // Swing text components must be changed on the event thread only.
        field.selectAll();
    }
}
