package unnamed;

import geometry.Normal;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Asks for the coordinates of a vector ("x y z", separated by blanks, commas or semicolons); the
 * action's input is the vector entered, null when the entry is cancelled or can't be read.
 */
public class VectorInputOperation extends Action2 {

    public VectorInputOperation() {
        super();
    }

    /** No picks: the coordinates are asked for as soon as the action starts. */
    @Override
    protected List<ClassListConfig> loadSteps() {
        return CollectionUtil.listOf(new ClassListConfig[0]);
    }

    @Override
    public LocalizedString getIcon() {
        return new LocalizedString("action.vector.entry.icon");
    }

    @Override
    public String getLabel() {
        return "Enter vector";
    }

    @Override
    public Object fetchInput() {
        AtomicReference<String> entry = new AtomicReference<>();
        // Asked with no parent window; a cancelled dialog leaves null.
        Runnable ask = () -> entry.set(JOptionPane.showInputDialog(null, getLabel() + " (x y z)"));
        // Swing dialogs belong on the event thread, and invokeAndWait cannot be called from it, so
        // the caller's thread decides how to ask.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller; the input is then null, as on
                // cancel.
                Thread.currentThread().interrupt();
                return null;
            } catch (InvocationTargetException e) {
                // A failure inside the dialog is logged and gives no input.
                Log.Logs.error(Log.describe(e));
                return null;
            }
        }
        return parse(entry.get());
    }

    /** The vector written as three numbers; null for text that isn't three numbers. */
    public static Normal parse(String text) {
        if (text == null) {
            return null;
        }
        // "1, 2;3" splits into three parts; a leading comma adds an empty first part, so ",1 2 3"
        // gives null.
        String[] parts = text.trim().split("[\\s,;]+");
        if (parts.length != 3) {
            return null;
        }
        try {
            // Each part is accepted as long as Double.parseDouble takes it.
            return new Normal(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
