/*
 * Keeps the shared AppContext's hovered flag in step with the pointer over a panel, showing a hand
 * cursor inside and, on leaving, the cursor that owner.cursors gives for styleKey.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelHoverListener extends MouseAdapter {

  final AppContext owner;
  private static final String styleKey;

  // the key is stored XOR-encoded and decoded once at class load
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0: key = 43; break;
        case 1: key = 102; break;
        case 2: key = 1; break;
        case 3: key = 80; break;
        case 4: key = 56; break;
        case 5: key = 121; break;
        default: key = 6; break;
      }
      chars[index] = (char) (chars[index] ^ (118 ^ key));
      index++;
    } while (index < length);
    styleKey = new String(chars).intern();
  }

  PanelHoverListener(AppContext owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.hovered = true;
    owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // The flag drops to false before the lookup, so hover state is already cleared when the exit
    // cursor is set.
    owner.hovered = false;
    owner.view.setCursor(
      owner.cursors.lookup(styleKey).getCursor()
    );
  }

}
