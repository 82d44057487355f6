package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RunTargetAction extends AbstractAction {

   final ToolbarOwner owner;
   private final ActiveTarget target;

   RunTargetAction(ToolbarOwner owner, String text, ActiveTarget target) {
      super(text);
      this.owner = owner;
      this.target = target;
   }

   public void actionPerformed(ActionEvent e) {
      this.target.run();
   }
}
