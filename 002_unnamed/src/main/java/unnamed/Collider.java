package unnamed;

/**
 * Something a bit-flag filter tests for a hit ({@link BitFlagBase#accepts}); the filters read it through their own
 * subtypes.
 */
public interface Collider {
}
