package unnamed;

/**
 * A step of a step model: the entry that the model's menu shows for it, and what choosing the entry does.
 */
public interface StepItem {

    /** The key of the step's name, as the menus localize it. */
    String getName();

    /** Whether the step can be chosen now. */
    default boolean isEnabled() {
        // A step is enabled unless it overrides this; the menu reads it once, when the menu is
        // built.
        return true;
    }

    /** Runs the step (when its menu entry is chosen). */
    void perform();
}
