package unnamed;

/**
 * A view of a tree model that follows the model's changes (see {@link TreeListener4}) and can be told to stop
 * following them for a while.
 */
public interface ItemTreeListener extends TreeListener4 {

    /**
     * True stops following model changes until it is set back to false.
     */
    void setDisabled(boolean disabled);

    boolean isDisabled();
}
