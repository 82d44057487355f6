/*
 * Marks the shared AppContext as hovered while the pointer is over a tab, with a hand cursor, and
 * on exit clears the mark and restores the cursor found in owner.cursors under styleKey.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TabHoverListener extends MouseAdapter {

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
        case 0: key = 1; break;
        case 1: key = 45; break;
        case 2: key = 47; break;
        case 3: key = 110; break;
        case 4: key = 7; break;
        case 5: key = 101; break;
        default: key = 71; break;
      }
      chars[index] = (char) (chars[index] ^ (61 ^ key));
      index++;
    } while (index < length);
    styleKey = new String(chars).intern();
  }

  TabHoverListener(AppContext owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.hovered = true;
    owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // Hover state is cleared first, so it reads false before the cursor lookup runs.
    owner.hovered = false;
    owner.view.setCursor(
      owner.cursors.lookup(styleKey).getCursor()
    );
  }

}
