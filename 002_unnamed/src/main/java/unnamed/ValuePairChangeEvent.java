/*
 * A change event that carries the previous and current Cleanup values along with the event source.
 */
package unnamed;

import javax.swing.event.ChangeEvent;

public class ValuePairChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 6335272121504158369L;
	
	public final Cleanup current, previous;
	
	/**
	 * The previous value comes before the current one.
	 */
	public ValuePairChangeEvent(Object source, Cleanup prev, Cleanup cur) {
		super(source);
		this.current = cur;
		this.previous = prev;
	}
}
