/*
 * Follows the pointer over a link in the shared AppContext: on entry it marks the context hovered
 * and shows a hand cursor, and on exit it clears the mark and uses the cursor owner.cursors holds
 * for styleKey.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkHoverListener extends MouseAdapter {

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
        case 0: key = 73; break;
        case 1: key = 105; break;
        case 2: key = 12; break;
        case 3: key = 56; break;
        case 4: key = 65; break;
        case 5: key = 78; break;
        default: key = 66; break;
      }
      chars[index] = (char) (chars[index] ^ (59 ^ key));
      index++;
    } while (index < length);
    styleKey = new String(chars).intern();
  }

  LinkHoverListener(AppContext owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.hovered = true;
    owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // Clearing hovered comes first, so the context no longer counts as hovered once the cursor is
    // swapped back.
    owner.hovered = false;
    owner.view.setCursor(
      owner.cursors.lookup(styleKey).getCursor()
    );
  }

}
