/*
 * Forwards every insert, remove and attribute change of the watched Swing document to the
 * ImportDialog's refresh, so the dialog re-evaluates its state after each edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener2 implements DocumentListener {
   final ImportDialog panel;

   DocumentChangeListener2(ImportDialog panel2) {
      this.panel = panel2;
   }

   @Override
   public void changedUpdate(DocumentEvent e) {
      this.panel.refresh();
   }

   @Override
   public void insertUpdate(DocumentEvent e) {
      this.panel.refresh();
   }

   @Override
   public void removeUpdate(DocumentEvent e) {
      this.panel.refresh();
   }
}
