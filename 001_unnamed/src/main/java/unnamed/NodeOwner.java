package unnamed;

/**
 * Owner of scene nodes, that the node actions act for.
 */
public interface NodeOwner {
}
