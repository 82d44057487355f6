package unnamed;

/**
 * The options of the events menu: they are kept in the project's settings and applied from there to the
 * events controller.
 */
public class EventOptions {

    /** The settings key of the option that lets the controller act on the events. */
    public static final String ENABLED_KEY = "events.enabled";

    /** Applies the event options kept in the settings to the events controller. */
    public static void apply(ConfigMap settings, Events events) {
        // Without both settings and controller, nothing is applied.
        if (settings == null || events == null) {
            return;
        }
        // When the key is absent, the controller keeps its current state.
        events.setEnabled(settings.getBoolean(ENABLED_KEY, events.isEnabled()));
    }
}
