package unnamed;

/**
 * Whether shared documents go through validation: not by default, optionally, or mandatorily.
 */
public enum ValidationMode {
    DEFAULT,
    VALIDATION,
    MANDATORYVALIDATION;

    public boolean isValidationEnabled() {
        // Both VALIDATION and MANDATORYVALIDATION count as enabled; only DEFAULT does not.
        return this != DEFAULT;
    }
}
