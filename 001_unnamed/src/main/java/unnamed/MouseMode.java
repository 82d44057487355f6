package unnamed;

/**
 * Mouse events a selection observer listens to. The ordinals of hover and click index the two
 * notifiers of the selection manager.
 */
public enum MouseMode {
    /**
     * Order matters: the hover and click ordinals index the notifiers, so don't reorder or insert
     * constants before them.
     */
    MOUSE_HOVER,
    MOUSE_CLICK,
    MOUSE_ANY
}
