/*
 * Declares an event-listener interface with eight callbacks that each take a NodeEvent, plus a
 * second onEventA that takes a SingleNode.
 */
package unnamed;

import java.util.EventListener;

public interface ShapeListener extends EventListener {
	public abstract void onEventA (NodeEvent event);
	public abstract void onEventB (NodeEvent event);
	public abstract void onEventC (NodeEvent event);
	public abstract void onEventD (NodeEvent event);
	public abstract void onEventE (NodeEvent event);
	public abstract void onEventF (NodeEvent event);
	public abstract void onEventG (NodeEvent event);
	public abstract void onEventH (NodeEvent event);
	/**
	 * The compiler picks between the two onEventA methods from the argument's declared type, so an
	 * implementer must define both.
	 */
	public abstract void onEventA (SingleNode event);
}
