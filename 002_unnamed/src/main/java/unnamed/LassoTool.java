package unnamed;

import geometry.Vector3fExt;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Asks for the coordinates of a vector ("x y z", separated by blanks, commas or semicolons) instead of picking it;
 * the tool's value is the vector entered, null when the entry is cancelled or can't be read.
 */
public class LassoTool extends AbstractSelectionTask {

    public LassoTool() {
        super();
    }

    /** No picks: the coordinates are asked for as soon as the tool starts. */
    @Override
    protected List<ClassListConfig> loadItems() {
        return CollectionUtil.listOf(new ClassListConfig[0]);
    }

    @Override
    public LocalizedMessage getLabel() {
        return new LocalizedMessage("action.vector.entry");
    }

    @Override
    public String getName() {
        return "action.vector.entry.icon";
    }

    @Override
    public Object fetchValue() {
        // The dialog may run on the event thread while this method runs on another, so the answer
        // comes back through this holder.
        AtomicReference<String> entry = new AtomicReference<>();
        Runnable ask = () -> entry.set(JOptionPane.showInputDialog(null, "x y z"));
        // invokeAndWait throws an Error when called on the event thread, so there the dialog is
        // shown directly.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up still see it; no entry is
                // read.
                Thread.currentThread().interrupt();
                return null;
            } catch (InvocationTargetException e) {
                Log.logger.error(Log.stackTraceOf(e));
                return null;
            }
        }
        return parse(entry.get());
    }

    /** The vector written as three numbers; null for text that isn't three numbers. */
    public static Vector3fExt parse(String text) {
        if (text == null) {
            return null;
        }
        // Trimming first keeps leading blanks from giving an empty first part; "1, 2;3" splits
        // into three parts.
        String[] parts = text.trim().split("[\\s,;]+");
        if (parts.length != 3) {
            return null;
        }
        try {
            // Any part Float can't read, such as "1 x 3", gives null instead of an exception.
            return new Vector3fExt(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
