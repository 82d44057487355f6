package unnamed;

/**
 * What an item update does beyond rebuilding the item: NOP, nothing more.
 */
public enum UpdateOption {
    /**
     * NOP is the sole constant, so no update option adds work.
     */
    NOP
}
