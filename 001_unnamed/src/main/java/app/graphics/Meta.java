package app.graphics;

/**
 * Where the data of an image resource is kept.
 */
public enum Meta {
    /**
     * Ordinal and values() order follow this declaration, so reordering the constants changes
     * them.
     */
    RAM,
    FILE,
    ZIP_STREAM,
    IN_JAR_STREAM
}
