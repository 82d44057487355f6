package unnamed;

/**
 * The properties of an arc that can be edited.
 */
public enum ArcProperty {
    HEIGHT
}
