package unnamed;

/**
 * Where a chosen folder lives: in the application's folder, in the project's, or anywhere else.
 */
public enum PathKind {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    APPLICATION,
    PROJECT,
    CUSTOM
}
