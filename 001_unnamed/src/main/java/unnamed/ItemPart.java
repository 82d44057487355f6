package unnamed;

/** The part of a batch of the scene that shows the points of one filter source. */
public class ItemPart {

    /**
     * Both fields are final; a part never moves to another batch or source.
     */
    private final Batch batch;
    private final FilterSource source;

    public ItemPart(Batch batch, FilterSource source) {
        this.batch = batch;
        this.source = source;
    }

    /** The batch the part belongs to. */
    public Batch getBatch() {
        return batch;
    }

    /** The filter source whose points the part shows. */
    public FilterSource getSource() {
        return source;
    }
}
