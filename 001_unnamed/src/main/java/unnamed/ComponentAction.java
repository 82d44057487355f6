package unnamed;

/**
 * Something a toolbar button does to the view it belongs to when it is pressed.
 */
@FunctionalInterface
public interface ComponentAction {

    /** Does the action on the view. */
    void perform(Listenable view);
}
