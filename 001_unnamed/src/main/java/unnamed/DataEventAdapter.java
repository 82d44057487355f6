/*
 * No-op DataEventListener base, so subclasses override dataChanged only where they need it.
 */
package unnamed;

public abstract class DataEventAdapter implements DataEventListener {

	@Override
	public void dataChanged(DataEvent evt) { }
	
}
