package unnamed;

/**
 * The section of an item cut to a box around it: a scene layer of its own, brought out into the views (shown, made
 * the active and the selected item).
 */
public class Exporter extends SceneLayer {

    public Exporter() {
        super();
    }

    public Exporter(AppContext2 appContext, Item5 item) {
        super(appContext, item);
    }

    /** Shows the section in the views and makes it the active and the selected item. */
    public void export() {
        setVisible(true, false);
        setActive(true);
        AppContext2 context = getAppContext();
        // Without an application context the section is shown and active but not selected.
        if (context != null) {
            context.select(this);
        }
    }
}
