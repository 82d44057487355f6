package unnamed;

/**
 * Controls of a layer's panel: its transparency, and propagating its settings to the sub-layers.
 */
public enum ControlKind {
    TRANPARENCY,
    PROPAGATE;
}
