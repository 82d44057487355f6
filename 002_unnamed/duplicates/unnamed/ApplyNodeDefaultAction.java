/*
 * Swing action that, when fired, applies the NONE clip mode to the captured scene layer through
 * the given selection set.
 */
package unnamed;

import app.layer.ClipMode;
import app.layer.SelectionSet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyNodeDefaultAction extends AbstractAction {

   final NodeOwner owner;
   private final SceneLayer node;
   private final SelectionSet handler;
   private static final long serialVersionUID = 1L;

   ApplyNodeDefaultAction(NodeOwner owner, String text, SelectionSet handler, SceneLayer node) {
      super(text);
      this.owner = owner;
      this.handler = handler;
      this.node = node;
   }

   /**
    * The mode is fixed and the event is not read, so every firing has the same effect on the same
    * layer.
    */
   public void actionPerformed(ActionEvent e) {
      this.handler.applyMode(ClipMode.NONE, this.node);
   }
}
