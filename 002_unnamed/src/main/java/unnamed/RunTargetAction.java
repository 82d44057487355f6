/*
 * Swing action that activates the export source captured at construction whenever it fires,
 * whatever the event's source or modifiers.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunTargetAction extends AbstractAction {

   final ExportSourceMenu owner;
   private final ExportSource target;

   RunTargetAction(ExportSourceMenu owner, String text, ExportSource target) {
      super(text);
      this.owner = owner;
      this.target = target;
   }

   public void actionPerformed(ActionEvent e) {
      this.target.activate();
   }
}
