package unnamed;

import java.awt.Window;

/**
 * Toolbar action of the main frame that brings the planning panel window (its target) to the front and forwards its key to the
 * registered listeners.
 */
public class PanelAction extends ViewAction {

    private static final long serialVersionUID = 1L;

    public PanelAction(Object owner, String name, Window target) {
        // The behaviour is all ViewAction's; this class only gives the action its own type.
        super(owner, name, target);
    }
}
