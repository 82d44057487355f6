/*
 * Callback contract for model item selection, addition and removal, plus error raising, error
 * clearing and general change notifications.
 */
package unnamed;

import java.util.EventListener;

public interface ModelEventListener extends EventListener{
	
	public void onItemSelected( Bundle event );
	public void onItemAdded( Bundle event );
	public void onItemRemoved( ChangeEvent2 event );
	public void onError( ErrorEvent event );
	public void onErrorCleared( ChangeEvent2 event );
	public void onChanged( ChangeEvent2 event );
}
