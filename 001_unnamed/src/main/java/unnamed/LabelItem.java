package unnamed;

import javax.swing.JLabel;

/**
 * A card of the sharing list that only tells something: one line of text, no actions.
 */
public class LabelItem extends JLabel implements EventRecord {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized and is null in a deserialized card.
     */
    private final transient Object presenter;

    /**
     * @param presenter the view that shows the card
     */
    public LabelItem(Object presenter) {
        this.presenter = presenter;
    }

    public Object getPresenter() {
        return presenter;
    }
}
