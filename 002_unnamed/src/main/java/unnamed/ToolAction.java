package unnamed;

import java.awt.Window;

/**
 * Toolbar action of the main frame that brings the tools window (its target) to the front and forwards its key to the
 * registered listeners.
 */
public class ToolAction extends ViewAction {

    private static final long serialVersionUID = 1L;

    /** The button property of the photo viewer's settings that shows the photo viewer. */
    public static final PropertyKey SHOW_PHOTO_VIEWER = new PropertyKey() {
        // An anonymous key: its name is the constant's name, and its type marks it as a button.
        @Override
        public String name() {
            return "SHOW_PHOTO_VIEWER";
        }

        @Override
        public PropertyType getType() {
            return PropertyType.BUTTON;
        }
    };

    public ToolAction(Object owner, String name, Window target) {
        super(owner, name, target);
    }
}
