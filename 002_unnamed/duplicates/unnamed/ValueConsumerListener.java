/*
 * Action listener that hands one ActiveTarget, fixed at construction, to a Consumer on every
 * action event. The owning ItemPanel is stored but not read here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class ValueConsumerListener implements ActionListener {
	
	ValueConsumerListener(ItemPanel owner, Consumer consumer, ActiveTarget value) {
		this.owner = owner;
		this.consumer = consumer;
		this.value = value;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		consumer.accept(value);
	}
	
	final ItemPanel owner;
	private final Consumer consumer;
	private final ActiveTarget value;
}
