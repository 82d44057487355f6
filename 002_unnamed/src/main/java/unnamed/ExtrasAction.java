package unnamed;

import java.awt.Window;

/**
 * Toolbar action of the main frame that brings the extras window (its target) to the front and forwards its key to the
 * registered listeners.
 */
public class ExtrasAction extends ViewAction {

    private static final long serialVersionUID = 1L;

    /**
     * ViewAction does all the work; this type only gives the extras action its own name.
     */
    public ExtrasAction(Object owner, String name, Window target) {
        super(owner, name, target);
    }
}
