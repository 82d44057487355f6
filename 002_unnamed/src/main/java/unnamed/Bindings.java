package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Brings Swing components in line with the state of the property they are bound to.
 */
public final class Bindings {

    private Bindings() {
    }

    /**
     * Shows the component unless the state is HIDDEN, and enables it only when the state is
     * ENABLED; a null state leaves it as it is.
     */
    public static void setEnabledState(JComponent component, ComponentState2 state) {
        if (component == null || state == null) {
            return;
        }
        // Any state other than HIDDEN and ENABLED leaves the component shown but disabled.
        component.setVisible(state != ComponentState2.HIDDEN);
        component.setEnabled(state == ComponentState2.ENABLED);
    }

    /** Enables or disables the component and everything inside it. */
    public static void setEnabledRecursive(Component component, boolean enabled) {
        // A null component throws. Enabling again also re-enables children that were disabled on
        // their own.
        component.setEnabled(enabled);
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                setEnabledRecursive(child, enabled);
            }
        }
    }
}
