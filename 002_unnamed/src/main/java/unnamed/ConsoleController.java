package unnamed;

/**
 * The controller of the console front end: it has no window, so refreshing it refreshes the
 * application's views only.
 */
public class ConsoleController implements FrontEnd {

    private final ConsoleFrontend frontend;

    public ConsoleController(ConsoleFrontend frontend) {
        this.frontend = frontend;
    }

    public ConsoleFrontend getFrontend() {
        return frontend;
    }

    @Override
    public void refresh() {
        // There is no window to redraw, so only the application's views are refreshed.
        frontend.refreshViews();
    }
}
