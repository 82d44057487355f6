/*
 * Swing action that, each time it fires, asks the given selection set to isolate the one scene
 * layer captured when the action was built.
 */
package unnamed;

import app.layer.SelectionSet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyNodeAction extends AbstractAction {

   final NodeOwner owner;
   private final SceneLayer node;
   private final SelectionSet selection;
   private static final long serialVersionUID = 1L;

   /**
    * No argument is checked here; a null selection only shows up as a NullPointerException when
    * the action fires.
    */
   ApplyNodeAction(NodeOwner owner, String text, SelectionSet selection, SceneLayer node) {
      super(text);
      this.owner = owner;
      this.selection = selection;
      this.node = node;
   }

   public void actionPerformed(ActionEvent e) {
      this.selection.isolate(this.node);
   }
}
