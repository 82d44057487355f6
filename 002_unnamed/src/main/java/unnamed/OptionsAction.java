package unnamed;

import java.awt.Window;

/**
 * Toolbar action of the main frame that brings the options window (its target) to the front and forwards its key to the
 * registered listeners.
 */
public class OptionsAction extends ViewAction {

    private static final long serialVersionUID = 1L;

    public OptionsAction(Object owner, String name, Window target) {
        // All behaviour comes from ViewAction; the window is passed on as its target.
        super(owner, name, target);
    }
}
