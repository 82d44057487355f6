/*
 * Popup menu that closes itself in response to globally dispatched AWT events, so it only reacts
 * once it is registered as an AWTEventListener. Any key event hides it. A mouse click hides it
 * unless the click falls inside the popup or, while the anchor component is showing, inside the
 * anchor. menuSelectionChanged is overridden to do nothing, so selection changes never hide it
 * through that method.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class DismissablePopup extends JPopupMenu implements AWTEventListener {

  private static final long serialVersionUID = 1L;
  private final Component anchor;
  final ListMenuHost menuOwner;

  public DismissablePopup(ListMenuHost menuOwner, Component anchor) {
    this.menuOwner = menuOwner;
    this.anchor = anchor;
  }

  @Override
  public void menuSelectionChanged(boolean selected) {
  }

  @Override
  public void eventDispatched(AWTEvent event) {
    final boolean locked = AbstractDockable.isLocked();

    if(event instanceof KeyEvent) {
      this.setVisible(false);
      if(locked) {
        return;
      }
    }

    if(event.getID() == MouseEvent.MOUSE_CLICKED && this.isShowing()) {
      MouseEvent mouseEvent = (MouseEvent)event;
      Point point = mouseEvent.getLocationOnScreen();
      Rectangle popupBounds = this.getBounds();
      // getBounds is relative to the parent, so both rectangles are moved to screen coordinates
      // before they are compared with the click's screen location.
      popupBounds.setLocation(this.getLocationOnScreen());
      if(this.anchor.isShowing()) {
        Rectangle anchorBounds = this.anchor.getBounds();
        anchorBounds.setLocation(this.anchor.getLocationOnScreen());
        if(popupBounds.contains(point) || anchorBounds.contains(point)) {
          return;
        }

        this.setVisible(false);
        if(locked) {
          return;
        }
      }

      if(!popupBounds.contains(point)) {
        this.setVisible(false);
      }

    }
  }
}
