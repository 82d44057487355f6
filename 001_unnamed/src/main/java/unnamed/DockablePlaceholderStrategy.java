/*
 * Placeholder strategy that accepts every placeholder path, ignores station install and listener
 * calls, and takes a dockable's placeholder only from ClBuffer instances.
 */
package unnamed;

import bibliothek.gui.DockStation;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.station.support.PlaceholderStrategy;
import bibliothek.gui.dock.station.support.PlaceholderStrategyListener;
import bibliothek.util.Path;

@Deprecated
public class DockablePlaceholderStrategy implements PlaceholderStrategy
{
	@Deprecated
    public boolean isValidPlaceholder(Path placeholder)
    {
        // Every path counts as valid, so no placeholder is ever rejected.
        return true;
    }

	@Deprecated
    public void install( DockStation station )
    {
        // ignore
    }

	@Deprecated
    public void uninstall( DockStation station )
    {
        // ignore
    }

    @Deprecated
    public Path getPlaceholderFor(final Dockable dockable) {

        if (dockable instanceof ClBuffer bc)
            return bc.getPlaceholder();
        // Any other dockable gets no placeholder from this strategy.
        return null;
    }
    @Deprecated
    public void addListener( PlaceholderStrategyListener listener ) {
        // ignore
    }

    @Deprecated
    public void removeListener( PlaceholderStrategyListener listener ) {
        // ignore
    }
}
