/*
 * Takes no action when a number dialog is shown and only holds a reference to that dialog.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class EmptyShownListener extends ComponentAdapter {

  EmptyShownListener(NumberDialog owner) {
    this.owner = owner;
  }

  @Override
  public void componentShown(ComponentEvent e) {

  }

  final NumberDialog owner;
}
