package unnamed;

/**
 * A change of the view that a scene shows beside its own (the auxiliary view): the view now shown.
 */
public class ViewChange {

    /**
     * Stored as passed; the constructor does not check it.
     */
    private final AppContext appContext;

    public ViewChange(AppContext appContext) {
        this.appContext = appContext;
    }

    /** The view now shown. */
    public AppContext getAppContext() {
        return appContext;
    }
}
