package unnamed;

/**
 * How an item is drawn with respect to selection: not selected, hovered, selected, or selected
 * with one of its vertices picked. The ids of the currently selected items are kept here too.
 */
public enum SelectionState {
    UNSELECTED,
    HOVERED,
    SELECTED,
    SELECTED_VERTEX;

    /**
     * The array is volatile and replaced whole, never changed in place, so readers always see a
     * full array.
     */
    private static volatile int[] selectedIds = new int[0];

    /** A copy of the ids of the currently selected items. */
    public static int[] selectedIds() {
        return selectedIds.clone();
    }

    public static void setSelectedIds(int[] ids) {
        // Null clears the ids.
        selectedIds = ids == null ? new int[0] : ids.clone();
    }
}
