package unnamed;

import bibliothek.gui.dock.title.DockTitleFactory;
import bibliothek.gui.dock.title.DockTitleRequest;

import javax.swing.event.EventListenerList;

/**
 * This factory creates {@link CustomDockTitle}s and keeps the registered {@link TitleListener}s.
 */
public class DefaultTitleFactory implements DockTitleFactory {
    /** all registered title listeners */
    private final EventListenerList listeners = new EventListenerList();
    private static boolean defaultTitles;

    /**
     * {@link DefaultTitleFactory#defaultTitles}
     */
    public static void setDefaultTitles(final boolean b) {
        DefaultTitleFactory.defaultTitles = b;
    }

    /**
     * {@link DefaultTitleFactory#defaultTitles}
     */
    public static boolean isDefaultTitles() {
        return DefaultTitleFactory.defaultTitles;
    }

    static {
        if (needsDefaultTitles()) {
            setDefaultTitles(true);
        }
    }

    /**
     * {@link DefaultTitleFactory#defaultTitles}
     */
    public static boolean needsDefaultTitles() {
        return (!isDefaultTitles()); // true while the defaultTitles flag is not yet set
    }

    /**
     * {@link TitleListener}
     */
    public void addTitleListener(final TitleListener listener) {
        final boolean defaultTitles = isDefaultTitles();
        for (final TitleListener titleListener : listeners.getListeners(TitleListener.class)) {
            if (titleListener == listener ) {
                return;
            }
        }
        listeners.add(TitleListener.class, listener);

        if (Diagnostics.getCurrent() == null) {
            setDefaultTitles(!defaultTitles);
        }
    }

    /**
     * {@link TitleListener}
     */
    public void removeTitleListener(final TitleListener listener) {
        listeners.remove(TitleListener.class, listener);
    }

    /**
     * {@link TitleListener}
     */
    public TitleListener[] getTitleListeners() {
        return listeners.getListeners(TitleListener.class);
    }

    /**
     * {@inheritDoc}
     */
    public void install(final DockTitleRequest request) {
        //nothing to do
    }

    /**
     * {@inheritDoc}
     */
    public void request(final DockTitleRequest request) {
        request.answer(new CustomDockTitle(request.getTarget(), request.getVersion(), this));
    }

    /**
     * nothing to do
     */
    public void uninstall(final DockTitleRequest request) {}
}
