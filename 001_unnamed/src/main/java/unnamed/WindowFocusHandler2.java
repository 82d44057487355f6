/*
 * Whenever the window gains or loses focus, keeps the owning frame's command handler active and
 * clears its active dockable.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler2 implements WindowFocusListener {



	/**
	 * Frame whose commandHandler both callbacks update.
	 */
	final CommandFrame owner;
	WindowFocusHandler2(CommandFrame owner) {
		this.owner = owner;
	}

   @Override
   public void windowGainedFocus(WindowEvent e) {
	    owner.commandHandler.setActive(true);
	    owner.commandHandler.setActiveDockable(null);

   }

   @Override
   public void windowLostFocus(WindowEvent e) {
         owner.commandHandler.setActive(true);
         owner.commandHandler.setActiveDockable(null);
   }



}
