package unnamed;

/**
 * The events menu that owns the apply-options, enable-option and clashes actions: it knows the project
 * whose settings the event options are applied from.
 */
public interface EventsMenu {

    /** The project the menu's actions work on. */
    Project getProject();
}
