/*
 * Receives notices, each carried in a DataEvent, from the page tree model whenever its pages or
 * its whole tree change.
 */
package unnamed;

import java.util.EventListener;

public interface PageTreeListener extends EventListener {
	
	
	
	
	public void onPageRemoved(DataEvent evt);
	
	public void onPageInserted(DataEvent evt);
	
	public void onPageMoved(DataEvent evt);
	
	public void onTreeChanged(DataEvent evt);
	
	public void onTreeRefreshed(DataEvent evt);


	
	
	
}
