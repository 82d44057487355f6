package unnamed;

/**
 * How the 3D views light their scene.
 */
public enum LightingMode {
    /**
     * The only constant: a LightingMode is always ESON or null.
     */
    ESON
}
