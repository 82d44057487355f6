package unnamed;

/**
 * The controller of the events of the model (the items the events menu acts on). The one made
 * last is the application's; {@link #getInstance()} finds it.
 */
public abstract class Events extends AbstractItemController {

    private static volatile Events instance;

    protected Events() {
        super();
        // The instance is stored before subclass constructors run, so getInstance can return a
        // controller that is not fully built. The last one made wins.
        instance = this;
    }

    /** The application's events controller, or null before one is made. */
    public static Events getInstance() {
        return instance;
    }

    public static Events getDefault() {
        return getInstance();
    }

    /**
     * False until setEnabled is called, for example by EventOptions.apply.
     */
    private volatile boolean enabled;

    /** Whether the controller acts on the events: the option of the events menu. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
