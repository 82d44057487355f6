/*
 * Declares the callbacks a listener receives when a Bundle is added, removed or changed.
 */
package unnamed;

import java.util.EventListener;

/**
 * Handles model events. 
 *
 *
 */
public interface ModelListener extends EventListener {

	public void onAdded(Bundle b);
	
	public void onRemoved(Bundle b);
	
	public void onChanged(Bundle b);
}
