package unnamed;

/**
 * Told of the steps of the application's life: start, pause, resume, save and stop.
 */
public interface LifecycleListener {

    /**
     * Each step is told through its own method, with the event of that step.
     */
    void onStart(ConfigEvent event);

    void onPause(ConfigEvent event);

    void onResume(ConfigEvent event);

    void onSave(ConfigEvent event);

    void onStop(ConfigEvent event);
}
