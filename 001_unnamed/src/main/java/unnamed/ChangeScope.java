package unnamed;

/**
 * How far a change notice travels: to the item only, or to every view (globally).
 */
public enum ChangeScope {
    /**
     * The constant names are lowercase, so valueOf matches only lowercase text.
     */
    locally,
    globally;
}
