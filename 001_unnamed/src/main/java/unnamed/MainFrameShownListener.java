/*
 * When the component it listens to is shown, this logs a message, refreshes the held
 * LicenseDialog, clicks the dialog's action button if its license is present but invalid, repacks
 * the dialog, and then refreshes the current AppContext3 if one exists.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class MainFrameShownListener
  extends ComponentAdapter
{
  final LicenseDialog window;
  
  MainFrameShownListener(LicenseDialog window)
  {
    this.window = window;
  }
  
  @Override
  public void componentShown(ComponentEvent event)
  {
    Log.Logs.info(logMessage);
    this.window.refresh();
    // A null license skips the click; only a license that exists and reports invalid presses the
    // action button programmatically.
    if ((this.window.license != null) && (!this.window.license.isValid())) {
      this.window.actionButton.doClick();
    }
    // Packing comes after refresh and the possible click so the window fits whatever content those
    // steps changed.
    this.window.pack();
    if (AppContext3.getCurrent() != null) {
      AppContext3.getCurrent().refresh();
    }
  }
  
  @Override
  public void componentHidden(ComponentEvent event) {}
  
  private static final String logMessage;

  // Decodes the log message
  static
  {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 15;
          break;
        case 1:
          mask = 126;
          break;
        case 2:
          mask = 93;
          break;
        case 3:
          mask = 4;
          break;
        case 4:
          mask = 26;
          break;
        case 5:
          mask = 12;
          break;
        default:
          mask = 72;
          break;
      }
      // Each character is XORed with 61 combined with a mask cycling through seven values by
      // index, so index 8 uses mask 126.
      chars[index] = (char)(chars[index] ^ (61 ^ mask));
      index++;
    } while (index < chars.length);
    logMessage = new String(chars).intern();
  }
}
