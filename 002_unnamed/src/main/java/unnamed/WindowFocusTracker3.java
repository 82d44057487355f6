package unnamed;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusTracker3 implements WindowFocusListener {
  
  final MainFrame2 window;
  
  WindowFocusTracker3(MainFrame2 frame) {
    window = frame;
  }

  // Track whether the main window has focus.
  @Override
  public void windowGainedFocus(WindowEvent e) {
    window.keysBlocked = true;
  }
  
  @Override
  public void windowLostFocus(WindowEvent e) {
    window.keysBlocked = false;
  }

}
