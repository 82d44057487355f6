package app.core;

/**
 * Where the data of an image source is kept.
 */
public enum Bound {
    FILE,
    IN_JAR_STREAM,
    ZIP_STREAM,
    RAM
}
