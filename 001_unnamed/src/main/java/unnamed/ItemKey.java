package unnamed;

/**
 * Marks the nodes that identify an item of the model (layers, groups), as the item controllers look them up.
 */
public interface ItemKey {
}
