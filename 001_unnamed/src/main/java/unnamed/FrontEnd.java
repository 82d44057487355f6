package unnamed;

/**
 * What the application shows itself in, as {@link AppContext3#createController} builds it: the
 * main window on a screen ({@link DesktopWindow}), the console without one.
 */
public interface FrontEnd {

    /** Shows the current state again, after the settings or the language changed. */
    void refresh();
}
