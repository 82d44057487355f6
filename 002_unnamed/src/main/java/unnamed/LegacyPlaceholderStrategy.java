package unnamed;

import bibliothek.gui.DockStation;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.station.support.PlaceholderStrategy;
import bibliothek.gui.dock.station.support.PlaceholderStrategyListener;
import bibliothek.util.Path;

/**
 * Placeholderstrategie, die den Placeholder direkt aus dem Dockable liest.
 * 
 * @deprecated Alte Vorgehensweise mit Placeholdern.
 */
@Deprecated
public class LegacyPlaceholderStrategy implements PlaceholderStrategy{
	
	/**
	 * leer
	 * @param listener
	 */
	@Deprecated
	@Override
	public void addListener( PlaceholderStrategyListener listener ){
		//nothing
	}
	
	/**
	 * Liest den Placeholder aus dem Dockable aus, falls dieses ein AbstractDockable ist.
	 * 
	 */
	@Deprecated
	@Override
	public Path getPlaceholderFor( Dockable dockable ){
		if( dockable instanceof AbstractDockable )
			return ((AbstractDockable) dockable).getPlaceholder();
		
		return null;
	}
	
	/**
	 * leer
	 */
	@Deprecated
	@Override
	public void install( DockStation station ){
		// nothing
		
	}
	
	/**
	 * Die Placeholder bei diesem Verfahren sind immer gueltig.
	 */
	@Deprecated
	@Override
	public boolean isValidPlaceholder( Path placeholder ){
		return true;
	}
	
	/**
	 * leere methode
	 */
	@Deprecated
	@Override
	public void removeListener( PlaceholderStrategyListener listener ){
		//nothing
	}
	
	/**
	 * leere methode
	 */
	@Deprecated
	@Override
	public void uninstall( DockStation station ){
		// nothing
	}
}
