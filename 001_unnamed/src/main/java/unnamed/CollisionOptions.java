package unnamed;

/**
 * The application's collision settings: whether the views check the camera's moves against the model.
 */
public final class CollisionOptions {

    private static final CollisionOptions INSTANCE = new CollisionOptions();

    /**
     * Volatile, so a change made on one thread is seen by the views' threads without locking;
     * collision checking is off until set.
     */
    private volatile boolean enabled;

    private CollisionOptions() {
    }

    public static CollisionOptions getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
