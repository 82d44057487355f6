package unnamed;

/**
 * A node of an outline that can be rearranged by dragging: folders take children, and a node can
 * be dropped on any node that takes it.
 */
public interface Buildable {

    default boolean isFolder() {
        return false;
    }

    /** Folders accept children. */
    default boolean canAccept(Buildable newChild) {
        return isFolder();
    }

    default boolean canDropOn(Buildable newParent) {
        // A node never drops on itself or on null; otherwise the new parent decides through
        // canAccept.
        return newParent != null && newParent != this && newParent.canAccept(this);
    }
}
