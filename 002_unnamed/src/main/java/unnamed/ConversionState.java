package unnamed;

/**
 * Source format of a conversion: PTS or E57 point files, locator files, or not known yet.
 */
public enum ConversionState {
    UNDEFINED,
    PTS,
    E57,
    LOCATORS;
}
