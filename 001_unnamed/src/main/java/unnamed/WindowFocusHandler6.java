/*
 * Passes every gain or loss of window focus to the project's focus tracker, naming this handler's
 * frame as the window concerned.
 */
package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler6 implements WindowFocusListener{
	final StructureFrame frame;
	private final Project project;
	WindowFocusHandler6(StructureFrame frame, Project project){
		this.frame = frame;
		this.project = project;
	}
	@Override
	public void windowLostFocus(WindowEvent e) {
		this.project.getFocusTracker().focusLost(frame);
	}
	@Override
	public void windowGainedFocus(WindowEvent e) {
		this.project.getFocusTracker().focusGained(frame);
	}
}
