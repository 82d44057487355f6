/*
 * Each time a license dialog is shown, this logs a message and refreshes the dialog. It clicks the
 * action button when a license is present but not valid, then repacks the dialog and updates the
 * main view if one exists.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FrameShownListener
    extends ComponentAdapter {

  FrameShownListener(LicenseDialog frame) {
    this.frame = frame;
  }

  @Override
  public void componentShown(ComponentEvent e) {
    Log.logger.info(message);

    frame.refresh();
    if ((frame.license != null) && !frame.license.isValid()) {
      frame.actionButton.doClick();
    }
    frame.pack();

    if (AppContext2.getMainView() != null) {
      AppContext2.getMainView().update();
    }
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }

  final LicenseDialog frame;
  private final static String message = "".intern();
}
