package unnamed;

/**
 * Whether a simulation (an animated run of the model) is going on: while it runs, the views don't check the
 * camera against the model.
 */
public final class Simulation {

    /**
     * volatile makes a change from one thread visible to readers on other threads.
     */
    private static volatile boolean running;

    private Simulation() {
    }

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean running) {
        Simulation.running = running;
    }
}
