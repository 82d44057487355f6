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
    if ((tracker.getPopup() != null) && tracker.getPopup().isVisible()) {
      tracker.getPopup().placeAt(tracker.getAnchor());
    }
  }

  @Override
  public void componentResized(ComponentEvent e) {
    if ((tracker.getPopup() != null) && tracker.getPopup().isVisible()) {
      tracker.getPopup().placeAt(tracker.getAnchor());
    }
  }

  final CommandFrame owner;
  private final AppContext5 tracker;
}
