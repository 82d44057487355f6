/*
 * An ActionEvent that also carries the ActionRunner it belongs to, in a final field.
 */
package unnamed;

import java.awt.event.ActionEvent;

class TaggedActionEvent extends ActionEvent {

    final ActionRunner owner;

    TaggedActionEvent(ActionRunner owner, Object source, int id, String command) {
        super(source, id, command);

        this.owner = owner;
    }

}
