package unnamed;

/**
 * The view that owns a table model of shared groups and hands it the groups to list.
 */
public interface ModelOwner {
}
