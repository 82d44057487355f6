package unnamed;

/**
 * The kind of view an axis belongs to.
 */
public enum AxisType {
    /**
     * Same constants as Attachment2, but a separate enum type.
     */
    VIEW3D,
    TOP_VIEW,
    POV
}
