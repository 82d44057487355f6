/*
 * Treats a request to close the key entry dialog's window as a cancel.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosingWindowListener extends WindowAdapter {

  final KeyEntryDialog owner;

  ClosingWindowListener(KeyEntryDialog owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.cancel();
  }

}
