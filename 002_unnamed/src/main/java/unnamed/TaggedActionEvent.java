/*
 * Action event that also carries a reference to an ActionRunnable owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

class TaggedActionEvent extends ActionEvent {
	
	final ActionRunnable owner;
	TaggedActionEvent(ActionRunnable owner0, Object source, int id, String command) {
		super(source, id, command);
		owner = owner0;
	}
	
}
