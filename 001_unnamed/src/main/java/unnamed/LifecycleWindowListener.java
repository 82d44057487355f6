/*
 * Fills the export frame's table when its window opens and closes the frame through its close
 * method when the user closes the window.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LifecycleWindowListener extends WindowAdapter {

  final TableExportFrame owner;

  LifecycleWindowListener(TableExportFrame owner) {
    this.owner = owner;
  }

  @Override
  public void windowOpened(WindowEvent e) {
    owner.populateTable();
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.close();
  }

}
