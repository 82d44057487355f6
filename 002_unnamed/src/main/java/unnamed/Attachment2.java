package unnamed;

/**
 * The kind of view something is attached to.
 */
public enum Attachment2 {
    /**
     * Same constants as AxisType, but a separate enum type.
     */
    VIEW3D,
    TOP_VIEW,
    POV
}
