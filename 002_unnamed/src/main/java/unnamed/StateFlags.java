/*
 * Mutable flags; reset clears changed, pending and locked, copies enabled from a non-null state
 * and marks initialized.
 */
package unnamed;

public class StateFlags {
	
	public boolean changed = false;
	public boolean pending = false;
	public boolean locked = false;
	public boolean enabled = RenderContext2.DEFAULT;
	
	public boolean initialized = false;
	
	public void reset(RenderContext2 state) {
		changed = false;
		pending = false;
		locked = false;
		if(state != null) this.enabled = state.isEnabled();
		initialized = true;
	}
}
