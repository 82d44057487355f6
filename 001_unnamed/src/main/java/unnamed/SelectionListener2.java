/*
 * ListSelectionListener that makes its owning ImageChooserDialog refresh its detail on every
 * selection event, adjusting ones included.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener2 implements ListSelectionListener {
   final ImageChooserDialog owner;

   SelectionListener2(ImageChooserDialog owner) {
      this.owner = owner;
   }

   @Override
   public void valueChanged(ListSelectionEvent event) {
      this.owner.refreshDetail();
   }
}
