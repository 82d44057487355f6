package unnamed;

/**
 * The standard directions a view can be turned to look from: the six sides, and an eighth turn (45 degrees) to the
 * left or right.
 */
public enum CommandAction {
    FRONT,
    RIGHT,
    BACK,
    LEFT,
    UP,
    DOWN,
    /**
     * These two are eighth turns of 45 degrees, not views from a side.
     */
    LEFT_45,
    RIGHT_45
}
