package unnamed;

import java.awt.Component;

/**
 * Helpers of the views for the menus of model objects.
 */
public final class ViewUtil {

    /**
     * Only static helpers; the private constructor keeps the class from being made.
     */
    private ViewUtil() {
    }

    /** The kind of the view the component is part of (see {@link AppUtils#viewTypeOf(Component)}). */
    public static ViewType viewOf(Component component) {
        return AppUtils.viewTypeOf(component);
    }
}
