/*
 * Tracks the pointer over a control of the shared AppContext: entering sets its hovered flag and a
 * hand cursor, and leaving clears the flag and sets the cursor that owner.cursors returns for
 * styleKey.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ButtonHoverListener extends MouseAdapter {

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
        case 0: key = 40; break;
        case 1: key = 37; break;
        case 2: key = 60; break;
        case 3: key = 106; break;
        case 4: key = 6; break;
        case 5: key = 22; break;
        default: key = 14; break;
      }
      chars[index] = (char) (chars[index] ^ (114 ^ key));
      index++;
    } while (index < length);
    styleKey = new String(chars).intern();
  }

  ButtonHoverListener(AppContext owner) {
    this.owner = owner;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.hovered = true;
    owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // The flag is reset before the cursor lookup, so hover state is already false by the time the
    // cursor changes.
    owner.hovered = false;
    owner.view.setCursor(
      owner.cursors.lookup(styleKey).getCursor()
    );
  }

}
