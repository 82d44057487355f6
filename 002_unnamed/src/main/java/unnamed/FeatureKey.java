package unnamed;

/**
 * The user fields a licence can carry.
 */
public enum FeatureKey {
    /**
     * Only these three user fields are keyed; there are no other licence fields.
     */
    USER_NAME,
    USER_MAIL,
    USER_COMPANY
}
