package unnamed;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The application's selection of marked targets (the clashing items the user picked) and the settings
 * that new item properties start from. Observers hear of each change through change events whose source
 * is the application, or the changed property.
 */
public interface Application {

    /** The application instance of this session. */
    static Application getInstance() {
        // The single instance is made when Instance is initialised. Class initialisation makes
        // that happen once, even across threads.
        return Instance.instance;
    }

    /** The application instance of this session, as {@link #getInstance()}. */
    static Application getCurrent() {
        return getInstance();
    }

    /** The profile of the user running the application: where his own settings are kept. */
    interface Profile {

        /** The folder of the user's settings files. */
        java.nio.file.Path getConfigDir();
    }

    /**
     * The user's profile: his settings folder is the one the app.settings.dir property names, else the .app folder
     * in his home (as {@link Settings} keeps it).
     */
    default Profile getProfile() {
        return () -> {
            // The property is read on every getConfigDir() call, so a later change to it is seen.
            // Without user.home, the folder is ./.app.
            String dir = System.getProperty("app.settings.dir");
            return dir != null ? java.nio.file.Paths.get(dir)
                    : java.nio.file.Paths.get(System.getProperty("user.home", "."), ".app");
        };
    }

    /** Marks the target; true if it wasn't marked yet. */
    boolean add(ActiveTarget target);

    /** Unmarks the target; true if it was marked. */
    boolean remove(ActiveTarget target);

    /** True while some target is marked. */
    boolean isSelectionActive();

    /** The scale new item properties start with. */
    double getDefaultScale();

    void setDefaultScale(double scale);

    /** Tells the observers that the marked targets or their display changed. */
    void refresh();

    /** Tells the observers that the property changed. */
    void propertiesChanged(ObjectProperty property);

    void addChangeListener(ChangeListener listener);

    /** The application instance kept for the session. */
    final class Instance implements Application {

        static final Application instance = new Instance();

        /**
         * Copy-on-write lets listeners and readers iterate while targets change. Adding a target
         * already there gives false.
         */
        private final Set<ActiveTarget> marked = new CopyOnWriteArraySet<>();
        private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
        private volatile double defaultScale = 1.0;

        private Instance() {
        }

        @Override
        public boolean add(ActiveTarget target) {
            // Null is never marked and always gives false.
            return target != null && marked.add(target);
        }

        @Override
        public boolean remove(ActiveTarget target) {
            return target != null && marked.remove(target);
        }

        @Override
        public boolean isSelectionActive() {
            return !marked.isEmpty();
        }

        @Override
        public double getDefaultScale() {
            return defaultScale;
        }

        @Override
        public void setDefaultScale(double scale) {
            // This form also rejects NaN, as well as zero and negative scales.
            if (!(scale > 0)) {
                throw new IllegalArgumentException(Double.toString(scale));
            }
            defaultScale = scale;
        }

        @Override
        public void refresh() {
            fire(new ChangeEvent(this));
        }

        @Override
        public void propertiesChanged(ObjectProperty property) {
            fire(new ChangeEvent(property));
        }

        private void fire(ChangeEvent event) {
            // Listeners run on the calling thread in the order added. One added while firing is
            // not called this time.
            for (ChangeListener listener : listeners) {
                listener.stateChanged(event);
            }
        }

        @Override
        public void addChangeListener(ChangeListener listener) {
            // No duplicate check: a listener added twice is told twice.
            listeners.add(listener);
        }
    }
}
