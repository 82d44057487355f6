package app.layer;

/**
 * Kinds of layer effect a layer style is made for: none (disabled), a virtual layer, a patch, and a flattened high-quality patch.
 */
public enum Injected {
    /**
     * These names also occur in PatchMode, which has AUGMENT besides.
     */
    DISABLED,
    VIRTUAL,
    DEMO_PATCH,
    DEMO_HQ_FLATTEN;
}
