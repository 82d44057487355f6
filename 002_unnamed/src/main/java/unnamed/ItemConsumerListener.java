/*
 * Action listener that passes one ActiveTarget, fixed at construction, to a Consumer on every
 * action event. The owning ItemPanel is stored but not read here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class ItemConsumerListener implements ActionListener {
	
	ItemConsumerListener(ItemPanel owner, Consumer consumer,
			ActiveTarget item) {
		this.owner = owner;
		this.consumer = consumer;
		this.item = item;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		consumer.accept(item);
	}
	
	final ItemPanel owner;
	private final Consumer consumer;
	private final ActiveTarget item;
}
