package unnamed;

/**
 * The payload of a tree node. A payload that can be duplicated overrides copy; by default it refuses,
 * as Object.clone does for classes that are not Cloneable.
 */
public interface Node3 {

    /** A copy of this payload for a copied tree node. */
    default Node3 copy() throws CloneNotSupportedException {
        // The message is the implementing class's name, telling which payload refused.
        throw new CloneNotSupportedException(getClass().getName());
    }
}
