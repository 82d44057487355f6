/*
 * Whenever the watched component moves or resizes, the tracker's command frame calls
 * refreshAlwaysOnTop with the tracker's main frame. This only happens if that command frame exists
 * and is visible.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelBoundsListener
    extends ComponentAdapter {

  PanelBoundsListener(CommandFrame owner,
      AppContext5 commandFrame) {
    this.owner = owner;
    this.tracker = commandFrame;
  }

  @Override
  public void componentMoved(ComponentEvent e) {
    if ((tracker.getCommandFrame() != null) && tracker.getCommandFrame().isVisible()) {
      tracker.getCommandFrame().refreshAlwaysOnTop(tracker.getMainFrame());
    }
  }

  @Override
  public void componentResized(ComponentEvent e) {
    if ((tracker.getCommandFrame() != null) && tracker.getCommandFrame().isVisible()) {
      tracker.getCommandFrame().refreshAlwaysOnTop(tracker.getMainFrame());
    }
  }

  final CommandFrame owner;
  private final AppContext5 tracker;
}
