package unnamed;

/**
 * Observer of the changes of a model's meshes: one call per kind of change (A to H), and one when two meshes are
 * linked. An observer is told of every kind; the kinds it has no use for it ignores, which is what the default
 * methods do (as {@link EventAdapter2} does for all of them).
 */
public interface ChangeObserver {

    /**
     * The empty defaults let an observer implement only the kinds it handles. Every kind of change
     * still reaches the observer.
     */
    default void onEventA(Change change) {
        // ignored unless the observer handles this kind
    }

    default void onEventB(Change change) {
        // ignored unless the observer handles this kind
    }

    default void onEventC(Change change) {
        // ignored unless the observer handles this kind
    }

    default void onEventD(Change change) {
        // ignored unless the observer handles this kind
    }

    default void onEventE(Change change) {
        // ignored unless the observer handles this kind
    }

    default void onEventF(Change change) {
        // ignored unless the observer handles this kind
    }

    default void onEventG(Change change) {
        // ignored unless the observer handles this kind
    }

    default void onEventH(Change change) {
        // ignored unless the observer handles this kind
    }

    /**
     * Links and view events follow the same rule.
     */
    default void onLinkedPair(LinkedPair pair) {
        // ignored unless the observer handles links
    }
    default void onViewEvent(ViewEvent event) {
        // ignored unless the observer follows the views (selection changes)
    }
}
