package unnamed;

/**
 * Whether a shape is filled, or filled and outlined.
 */
public enum DrawStyle2 {
    FILLED,
    /**
     * Draw2D.drawRectangle edges a cell only for this style.
     */
    FILLED_AND_HEDGE;
}
