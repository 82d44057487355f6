package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class FocusRefreshListener implements WindowFocusListener {
	final CommandFrame frame;

	FocusRefreshListener(CommandFrame frame) {
		this.frame = frame;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		frame.handler.getContext().setNeedsRefresh(true);
		
		frame.handler.getContext().getProjectManager().setActiveName((String) null);
			
		
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		frame.handler.getContext().setNeedsRefresh(true);
		
		frame.handler.getContext().getProjectManager().setActiveName((String) null);
		
	}
}
