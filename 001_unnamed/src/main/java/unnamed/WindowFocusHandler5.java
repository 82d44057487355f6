/*
 * Forwards the window's focus gain and loss to the owner's settings object, passing the owner
 * frame along with each call.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler5 implements WindowFocusListener {
   final OptionsFrame owner;

   WindowFocusHandler5(OptionsFrame frame) {
      this.owner = frame;
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
      this.owner.settings.handleLostFocus(this.owner);
   }

   @Override
   public void windowGainedFocus(WindowEvent event) {
      this.owner.settings.handleGainedFocus(this.owner);
   }
}
