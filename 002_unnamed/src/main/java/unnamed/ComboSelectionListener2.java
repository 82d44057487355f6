/*
 * On each action event, looks up the owner's selected profile name in its name-to-cell map and
 * passes the cell's item to the consumer only when that item is an ActiveTarget.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class ComboSelectionListener2 implements ActionListener {

	ComboSelectionListener2(SessionPanel owner, Consumer consumer) {
		this.owner = owner;
		this.consumer = consumer;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		String name = (String) owner.profileCombo.getSelectedItem();
		ColumnCell cell = owner.itemsByName.get(name);
		// A name with no cell yields a null item, which the instanceof test rejects, so the
		// consumer is not called.
		Item3 item = null == cell ? null : cell.getItem();
		if (item instanceof ActiveTarget object) consumer.accept(object);
	}
	final SessionPanel owner;
	private final Consumer consumer;
}
