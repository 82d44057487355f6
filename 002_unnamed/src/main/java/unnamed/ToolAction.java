package unnamed;

import java.awt.Window;

/**
 * Toolbar action of the main frame that brings the tools window (its target) to the front and forwards its key to the
 * registered listeners.
 */
public class ToolAction extends ViewAction {

    private static final long serialVersionUID = 1L;

    public ToolAction(Object owner, String name, Window target) {
        super(owner, name, target);
    }
}
