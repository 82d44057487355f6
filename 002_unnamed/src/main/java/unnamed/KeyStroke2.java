package unnamed;

/**
 * A unit that settings values are measured in (the constants of a unit enum): it has the enum's name, a label
 * shown in unit choosers, and the action that keeps the unit chosen for its kind of quantity.
 */
public interface KeyStroke2 {

    String name();

    String getLabel();

    KeyAction getAction();
}
