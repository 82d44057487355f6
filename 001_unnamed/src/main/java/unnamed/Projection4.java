package unnamed;

/**
 * How a 3D view projects the scene onto the screen. ESON is the projection the scene dialog
 * sets for its viewer.
 */
public enum Projection4 {
    PERSPECTIVE,
    ORTHOGRAPHIC,
    ESON
}
