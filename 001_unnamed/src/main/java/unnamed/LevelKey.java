package unnamed;

/**
 * Keys of the level information kept in metadata and configuration entries.
 */
public enum LevelKey {
    /**
     * The single key; reordering or adding constants changes what values() returns.
     */
    LEVEL
}
