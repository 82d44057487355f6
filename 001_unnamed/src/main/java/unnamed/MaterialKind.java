package unnamed;

/**
 * How a material lets light through: opaque, or transparent.
 */
public enum MaterialKind {
    OPAQUE,
    TRANSP
}
