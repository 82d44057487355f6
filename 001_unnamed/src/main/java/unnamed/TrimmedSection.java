package unnamed;

/**
 * The section of an item trimmed to a box around it: a child group shown on its own, opened in the
 * views (shown everywhere, made the active and the selected item).
 */
public class TrimmedSection extends ChildGroup {

    public TrimmedSection() {
        super();
    }

    public TrimmedSection(AppContext3 appContext, Entity2 entity) {
        super(appContext, entity);
    }

    /** Shows the section in every view and makes it the active and the selected item. */
    public void open() {
        // Shown first, then activated, then selected, and the selection goes to this section
        // itself.
        setVisibleEverywhere(true, false);
        activate();
        SelectionManager.getInstance().selectItem(this);
    }
}
