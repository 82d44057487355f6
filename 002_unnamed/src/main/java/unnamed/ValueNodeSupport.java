package unnamed;

/**
 * The shared companion of the value nodes ({@link ValueNode#SUPPORT}), made once when the node class is loaded.
 * It holds no state of its own.
 */
public final class ValueNodeSupport {

    /**
     * Package-private, so only classes of this package create it.
     */
    ValueNodeSupport() {
    }
}
