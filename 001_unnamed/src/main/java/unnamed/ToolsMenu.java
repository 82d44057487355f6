package unnamed;

/**
 * The tools menu that owns the demolition, selection and start/stop actions: it knows the project
 * they work on and starts and stops the running tool.
 */
public interface ToolsMenu {

    /** The project the menu's actions work on. */
    Project getProject();

    /** Starts the menu's tool. */
    void start();

    /** Stops the menu's tool. */
    void stop();
}
