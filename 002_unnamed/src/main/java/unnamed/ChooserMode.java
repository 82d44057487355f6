package unnamed;

/**
 * What a file chooser is opened for: one file to open, several files to open, or one file to save.
 */
public enum ChooserMode {
    /**
     * OPEN_ONE and SAVE_ONE each give one file; OPEN_MULTIPLE may give several.
     */
    OPEN_ONE,
    OPEN_MULTIPLE,
    SAVE_ONE;
}
