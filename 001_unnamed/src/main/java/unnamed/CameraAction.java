package unnamed;

/** How a view's camera turns to an object it is asked to focus on. LOOKAT: it stays where it is and looks at it. */
public enum CameraAction {
    /**
     * The only constant, so a view has one way to turn.
     */
    LOOKAT
}
