package app.layer;

/**
 * How a mode layer shows its items: as they are, or not at all.
 */
public enum BlendMode {
    /**
     * Items of a layer shown with this mode appear unchanged.
     */
    AS_IS,
    NONE
}
