package unnamed;

/**
 * Where a secure value of the licence service is kept: on the licence, on this activation, or on the product.
 */
public enum SecureContext {
    /**
     * Reordering or inserting constants changes their ordinal() values and their comparison order.
     */
    LICENSE,
    ACTIVATION,
    PRODUCT
}
