package unnamed;

/**
 * The survey application that {@link Launcher} starts once the native libraries are loaded:
 * building it runs the application's start without arguments, which opens the main window.
 */
public class MainApplication extends Launcher2 {

    public MainApplication() {
        // No arguments reach the start; building the object is what opens the window.
        run(this, new String[0]);
    }
}
