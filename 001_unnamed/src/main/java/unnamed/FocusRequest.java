/*
 * Runnable that, when run, gives keyboard focus to the component passed to its constructor.
 */
package unnamed;

import javax.swing.JComponent;

class FocusRequest implements Runnable {
   private JComponent component;

   public FocusRequest(JComponent component) {
      this.component = component;
   }

   @Override
   public void run() {
      this.component.grabFocus();
   }
}
