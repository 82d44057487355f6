package app.layer;

/**
 * How publishing patches the layer imagery: not at all, with a demo patch, with a flattened
 * high-quality demo, by augmenting it, or virtually.
 */
public enum PatchMode {
    DISABLED,
    DEMO_PATCH,
    DEMO_HQ_FLATTEN,
    AUGMENT,
    VIRTUAL
}
