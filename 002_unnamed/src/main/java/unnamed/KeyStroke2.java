package unnamed;

/**
 * A unit that settings values are measured in (the constants of a unit enum): it has the enum's name, a label
 * shown in unit choosers, and the preference that keeps the unit chosen for its kind of quantity.
 */
public interface KeyStroke2 {

    /**
     * Matches Enum.name(), so an enum of units implements it without extra code.
     */
    String name();

    String getLabel();

    Preference getAction();

    /** @return the unit of the same group that values are stored in */
    KeyStroke2 getBase();
}
