/*
 * Builds a panel of three axis toggles whose states are read from and written to the shared
 * dimension overlay, and shows that panel in a borderless window just below an anchor button. A
 * click on a toggle stores its selection in the overlay and refreshes the views. The visible flag
 * keeps what the caller asked for even while the bar cannot be shown. Both attach and setVisible
 * call show, which reloads the toggles from the overlay, moves the window under the anchor and
 * reuses the window while its owner stays the same.
 */
package unnamed;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The small bar that shows under the translate or rotate button of the render options: one toggle per axis that
 * the transform may use. The translate bar switches the X, Y and Z axes of the dimension overlay, the rotate bar
 * its first, second and third axes.
 */
public class TransformControl {

    private final AppContext5 context;
    private final TransformMode mode;
    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    /**
     * Indexes 0 to 2 are the first to third axis (X, Y, Z or 1, 2, 3), the order show uses when
     * reading the overlay back.
     */
    private final JToggleButton[] toggles = new JToggleButton[3];
    private JWindow window;
    /**
     * The button the window is placed under; null until attach, and show does nothing while it is
     * null.
     */
    private AbstractButton anchor;
    private boolean visible;

    public TransformControl(AppContext5 context, TransformMode mode) {
        this.context = context;
        this.mode = mode;
        DimensionOverlay overlay = DimensionOverlay.getInstance();
        if (mode == TransformMode.ROTATE) {
            toggles[0] = axisToggle("1", overlay::getFirstEnabled, overlay::setFirstEnabled);
            toggles[1] = axisToggle("2", overlay::getSecondEnabled, overlay::setSecondEnabled);
            toggles[2] = axisToggle("3", overlay::getThirdEnabled, overlay::setThirdEnabled);
        } else {
            toggles[0] = axisToggle("X", overlay::getXEnabled, overlay::setXEnabled);
            toggles[1] = axisToggle("Y", overlay::getYEnabled, overlay::setYEnabled);
            toggles[2] = axisToggle("Z", overlay::getZEnabled, overlay::setZEnabled);
        }
    }

    private JToggleButton axisToggle(String name, Supplier<Boolean> state, Consumer<Boolean> apply) {
        JToggleButton toggle = new JToggleButton(name, state.get());
        toggle.addActionListener(e -> {
            apply.accept(toggle.isSelected());
            // The views are refreshed after every click so the overlay change is drawn at once.
            context.refreshViews();
        });
        panel.add(toggle);
        return toggle;
    }

    public TransformMode getMode() {
        return mode;
    }

    /** Puts the bar under the button (shown there when the bar is visible). */
    public void attach(AbstractButton button) {
        anchor = button;
        if (visible) {
            show();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            show();
        } else if (window != null) {
            window.setVisible(false);
        }
    }

    private void show() {
        // Also skipped while the button is not on screen, where getLocationOnScreen would throw.
        // The visible flag stays true, so a later attach or setVisible(true) shows the bar.
        if (anchor == null || !anchor.isShowing()) {
            return;
        }
        DimensionOverlay overlay = DimensionOverlay.getInstance();
        boolean rotate = mode == TransformMode.ROTATE;
        toggles[0].setSelected(rotate ? overlay.getFirstEnabled() : overlay.getXEnabled());
        toggles[1].setSelected(rotate ? overlay.getSecondEnabled() : overlay.getYEnabled());
        toggles[2].setSelected(rotate ? overlay.getThirdEnabled() : overlay.getZEnabled());
        Window owner = SwingUtilities.getWindowAncestor(anchor);
        // A new window is needed when the anchor now sits in another top-level window, because a
        // JWindow's owner cannot change. The old window is disposed and the shared panel moves
        // into the new one.
        if (window == null || window.getOwner() != owner) {
            if (window != null) {
                window.dispose();
            }
            window = new JWindow(owner);
            window.getContentPane().add(panel);
        }
        window.pack();
        Point at = anchor.getLocationOnScreen();
        // Placed at the button's left edge, directly below it: a button at screen (100, 40) with
        // height 24 puts the bar at (100, 64).
        window.setLocation(at.x, at.y + anchor.getHeight());
        window.setVisible(true);
    }
}
