package unnamed;

/**
 * What the scene shows as picked at one moment: the selected item, the active item and the analysis that is
 * selected or active, as the registry holds them.
 */
public final class SceneState {

    /**
     * Fields are final, so a state taken once keeps showing that moment even after the registry
     * changes.
     */
    private final Item5 first;
    private final Item5 second;
    private final Analysis2 extra;

    public SceneState(Item5 first, Item5 second, Analysis2 extra) {
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    /** The state the registry holds now. */
    public static SceneState current() {
        // Each of the three values is read from the registry in its own call when the snapshot is
        // taken.
        return new SceneState(Registry2.getSelectedItem(), Registry2.getActive(), Registry2.getAnalysis());
    }

    /** The selected item; null when none is. */
    public Item5 getFirst() {
        return first;
    }

    /** The active item (the one acted on); null when none is. */
    public Item5 getSecond() {
        return second;
    }

    /** The selected or active analysis; null when none is. */
    public Analysis2 getExtra() {
        return extra;
    }
}
