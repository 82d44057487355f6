package unnamed;

import javax.swing.event.ChangeEvent;

public class ValuePairChangeEvent extends ChangeEvent {

	private static final long serialVersionUID = 6335272121504158369L;
	
	public final BrowserLauncher current, previous;
	
	public ValuePairChangeEvent(Object source, BrowserLauncher prev, BrowserLauncher cur) {
		super(source);
		this.current = cur;
		this.previous = prev;
	}
}
