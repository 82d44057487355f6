/*
 * Popup menu tied to an AlertButton. Any exception thrown while it is shown or hidden is logged
 * instead of propagated. Once it is hidden, the owner's popupMenu reference is released if it
 * still points to this menu.
 */
package unnamed;

import javax.swing.JPopupMenu;

class ContextPopupMenu extends JPopupMenu {
  final AlertButton owner;
  private static final String errorText;

  ContextPopupMenu(AlertButton owner) {
    this.owner = owner;
  }

  @Override
  public void setVisible(boolean visible) {
    try {
      super.setVisible(visible);
    } catch (Exception e) {
      Log.logger.error(errorText);
      Log.logger.error(Log.stackTraceOf(e));
    }

    // The identity check means that closing an older menu never clears a newer menu that has since
    // been assigned to the same owner.
    if(!visible && this.owner.popupMenu == this) {
      this.owner.popupMenu = null;
    }
  }

  static {
    // Decodes the error text.
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch(index % 7) {
        case 0:
          mask = 5;
          break;
        case 1:
          mask = 41;
          break;
        case 2:
          mask = 78;
          break;
        case 3:
          mask = 81;
          break;
        case 4:
          mask = 76;
          break;
        case 5:
          mask = 34;
          break;
        default:
          mask = 116;
      }
      chars[index] = (char)(chars[index] ^ (58 ^ mask));
      index++;
    } while(index < chars.length);

    errorText = new String(chars).intern();
  }
}
