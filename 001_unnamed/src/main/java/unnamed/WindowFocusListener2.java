/*
 * Reports the recording dialog's window gaining or losing focus to the shared AppContext4
 * instance; these calls arrive only if the listener is added with addWindowFocusListener.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowFocusListener2 extends WindowAdapter {

  final RecordingDialog owner;

  WindowFocusListener2(RecordingDialog owner) {
    this.owner = owner;
  }

  @Override
  public void windowGainedFocus(WindowEvent e) {
    AppContext4.getInstance().onFocusGained();
  }

  @Override
  public void windowLostFocus(WindowEvent e) {
    AppContext4.getInstance().onFocusLost();
  }

}
