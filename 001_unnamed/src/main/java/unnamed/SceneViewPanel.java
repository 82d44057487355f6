package unnamed;

/**
 * The top view of a page: a document view that brings its structure up to date when the model changes, as its
 * refresh mode says.
 */
public class SceneViewPanel extends DocumentView implements ModelListener {

    private static final long serialVersionUID = 1L;

    private final RefreshMode refreshMode;

    public SceneViewPanel(AppContext3 context, RefreshMode refreshMode, String title) {
        super(context, title);
        // A null mode falls back to AUTOMATIC.
        this.refreshMode = refreshMode != null ? refreshMode : RefreshMode.AUTOMATIC;
        addComponentListener(new ViewShownListener(this));
    }

    public RefreshMode getRefreshMode() {
        return refreshMode;
    }

    private void onModelEvent() {
        // Only MANUAL skips the refresh; every other mode refreshes on each add, remove or change.
        if (refreshMode != RefreshMode.MANUAL) {
            refreshNode();
        }
    }

    @Override
    public void onAdded(Bundle b) {
        onModelEvent();
    }

    @Override
    public void onRemoved(Bundle b) {
        onModelEvent();
    }

    @Override
    public void onChanged(Bundle b) {
        onModelEvent();
    }
}
