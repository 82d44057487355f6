package unnamed;

import java.awt.Window;

/**
 * Opens what a window of the session picks: a mesh item is opened in the top view (shown there and selected); an
 * analysis becomes the current one of the configuration's results and the selected object.
 */
public class TargetDispatcher {

    private final Session session;

    public TargetDispatcher(Session session) {
        this.session = session;
    }

    /** Opens the item in the top view of the session's context; false when there is no item, context or view. */
    public boolean dispatch(Item5 item, Window host) {
        // The session's own context first; with no session, or no context in it, the global
        // instance is used.
        AppContext2 context = session != null && session.getContext() != null ? session.getContext()
                : AppContext2.getInstance();
        // False only when no context is found, or when open itself returns false.
        return context != null && context.open(item, null, null);
    }

    /** Makes the analysis the current one of the configuration's results, and the selected object. */
    public void dispatch(Analysis2 analysis, Window host) {
        AppConfig config = Registry2.getConfig();
        // Without a configuration the analysis is still selected, just not made current.
        if (config != null) {
            config.getRunner().process(analysis, false);
        }
        Registry2.getInstance().select(analysis);
    }
}
