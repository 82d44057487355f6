package unnamed;

/**
 * A model listener of part 001: it takes each model change as one {@link ChangeEvent2}. The bundle events that the
 * application context fires reach it as change events whose source and item are the bundle.
 */
public interface ChangeEventListener extends ModelListener {

    void onModelChanged(ChangeEvent2 event);

    @Override
    default void onAdded(Bundle b) {
        // The bundle is both the source and the item of the event.
        onModelChanged(new ChangeEvent2(b, ChangeType.ITEM_ADDED, b));
    }

    @Override
    default void onRemoved(Bundle b) {
        onModelChanged(new ChangeEvent2(b, ChangeType.ITEM_REMOVED, b));
    }

    @Override
    default void onChanged(Bundle b) {
        // Every change of a bundle is reported as STRUCTURE_MODIFIED.
        onModelChanged(new ChangeEvent2(b, ChangeType.STRUCTURE_MODIFIED, b));
    }
}
