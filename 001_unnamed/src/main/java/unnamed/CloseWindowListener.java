/*
 * When the user asks to close the recording dialog's window, calls the dialog's resetRecording
 * method.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseWindowListener extends WindowAdapter {

  final RecordingDialog owner;

  CloseWindowListener(RecordingDialog owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.resetRecording();
  }

}
