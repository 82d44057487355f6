package unnamed;

/**
 * Ereignis, das beschreibt, welches Dockable oder Titel geaendert wurde. 
 *
 */
public class TitleEvent {
	private PropertyMap dockable = null;
	private DockTitle title = null;
	
	/**
	 * Erzeugt ein neues Ereignis fuer ein Dockable
	 * @param entry
	 */
	public TitleEvent( PropertyMap  entry ){
		this.dockable = entry;
	}
	
	/**
	 * Erzeugt ein neues Ereignis fuer einen Titel.
	 * @param title Title, der sich geaendert hat
	 */
	public TitleEvent( DockTitle title ){
		this.title = title;
	}
	
	/**
	 * Gibt das Dockable zurueck, falls das Ereignis mit einem Dockable arbeitet
	 * @return das Dockable
	 */
	public PropertyMap getDockable(){
		return dockable;
	}
	
	/**
	 * Gibt den Titel zurueck, falls das Ereignis mit einem Titel arbeitet.
	 * @return der Titel
	 */
	public DockTitle getTitle(){
		return title;
	}
}
