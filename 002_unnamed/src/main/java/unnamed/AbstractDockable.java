package unnamed;

import java.awt.Component;

import javax.swing.Icon;

import bibliothek.gui.dock.DefaultDockable;
import bibliothek.util.Path;

/**
 * A dockable panel that carries its own placeholder (the key under which the docking layout remembers where it
 * was), and the application-wide lock of the dock layout.
 */
public class AbstractDockable extends DefaultDockable {

    /**
     * Static and volatile: one lock for every panel, and a change made on any thread is seen by
     * the next read on another.
     */
    private static volatile boolean locked;

    /** {@code true} while the dock layout is locked: panels are not moved, popups are not closed by a stray key. */
    public static boolean isLocked() {
        return locked;
    }

    public static void setLayoutLocked(boolean value) {
        locked = value;
    }

    private Path placeholder;

    public AbstractDockable() {
        super();
    }

    public AbstractDockable(Component component, String title, Icon icon) {
        super(component, title, icon);
    }

    /** The placeholder the layout keeps for this panel, null if it has none. */
    public Path getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(Path placeholder) {
        this.placeholder = placeholder;
    }
}
