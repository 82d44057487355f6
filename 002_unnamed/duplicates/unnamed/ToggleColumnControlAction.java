/*
 * Swing action that copies the check box's selected state into the table's column-control
 * visibility each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

import org.jdesktop.swingx.JXTable;

class ToggleColumnControlAction extends AbstractAction {

   private final JCheckBox checkBox;
   private final JXTable table;
   final DebugFlags owner;
   private static final long serialVersionUID = 1L;

   ToggleColumnControlAction(DebugFlags owner, String text, JXTable table, JCheckBox checkBox) {
      super(text);
      this.owner = owner;
      this.table = table;
      this.checkBox = checkBox;
   }

   /**
    * The box is read at firing time, so the table follows the state the box holds then, not its
    * state when the action was built.
    */
   public void actionPerformed(ActionEvent e) {
      this.table.setColumnControlVisible(this.checkBox.isSelected());
   }
}
