package unnamed;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A popup dialog shown for a target component: it hides when the mouse leaves it, unless the pointer is over its
 * target.
 */
public class HideableDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    final Component target;

    public HideableDialog(Window owner, Component target) {
        super(owner);
        this.target = target;
        setUndecorated(true);
        // This adapter does the hiding on mouse exit.
        addMouseListener(new HideOnExitAdapter(this));
    }

    /** True while the mouse pointer is over the target, which keeps its dialog visible. */
    static boolean staysVisible(Component target) {
        // A null, hidden or not-displayed target never keeps the dialog up.
        if (target == null || !target.isShowing()) {
            return false;
        }
        PointerInfo pointer = MouseInfo.getPointerInfo();
        // No pointer information counts as the pointer being outside.
        if (pointer == null) {
            return false;
        }
        Point p = pointer.getLocation();
        // contains expects the target's own coordinates, so the screen point is converted first.
        SwingUtilities.convertPointFromScreen(p, target);
        return target.contains(p);
    }
}
