package unnamed;

import java.awt.Component;
import java.awt.Container;

/** Helpers for Swing component trees. */
public final class ComponentUtil {

    private ComponentUtil() {
    }

    /** Enables or disables the component and every component inside it. */
    public static void setEnabledDeep(Component component, boolean enabled) {
        // A null component is ignored.
        if (component == null) {
            return;
        }
        component.setEnabled(enabled);
        if (component instanceof Container) {
            // Recurses into every child, so nested fields follow the container; a deep tree
            // recurses as deeply.
            for (Component child : ((Container) component).getComponents()) {
                setEnabledDeep(child, enabled);
            }
        }
    }
}
