package unnamed;

/**
 * Something shown with a label, a hint and a description.
 */
public interface LabeledItem {

    String getLabel();

    String getHint();

    String getDescription();
}
