package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.title.AbstractDockTitle;
import bibliothek.gui.dock.title.DockTitleEvent;
import bibliothek.gui.dock.title.DockTitleVersion;

/**
 * The title of a dockable made by a {@link DefaultTitleFactory}: it tells the factory's title listeners when it
 * changes.
 */
public class CustomDockTitle extends AbstractDockTitle {

    private final DefaultTitleFactory factory;

    public CustomDockTitle(Dockable dockable, DockTitleVersion version, DefaultTitleFactory factory) {
        super(dockable, version);
        this.factory = factory;
    }

    public DefaultTitleFactory getFactory() {
        return factory;
    }

    @Override
    public void changed(DockTitleEvent event) {
        // The super call runs first, so the title's own state is updated before listeners hear of
        // the change.
        super.changed(event);
        // Without a factory only the dock library sees the change.
        if (factory != null) {
            // All listeners get one shared event.
            TitleEvent titleEvent = new TitleEvent(this);
            for (TitleListener listener : factory.getTitleListeners()) {
                listener.onTitleChanged(titleEvent);
            }
        }
    }
}
