package app.effect;

/**
 * The mode a project is shown in; saved with the project by its ordinal.
 */
public enum ClassNames {
    /**
     * Projects store this by ordinal, so add new modes after this one.
     */
    DESIGN;
}
