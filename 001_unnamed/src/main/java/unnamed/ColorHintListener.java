/*
 * Mouse handler for one of two paired PovWindow views: hovering toggles the owner's hover state
 * and cursor, and a click may clear the other window's selection and show the UHD mode warning in
 * the status bar.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import model.Selection;

class ColorHintListener extends MouseAdapter {

  final PovWindow owner;
  private final PovWindow other;
  private final AppContext3 hint;
  private static final String cursorKey;

  // the key is stored XOR-encoded and decoded once at class load
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0: key = 1; break;
        case 1: key = 60; break;
        case 2: key = 118; break;
        case 3: key = 76; break;
        case 4: key = 105; break;
        case 5: key = 14; break;
        default: key = 97; break;
      }
      chars[index] = (char) (chars[index] ^ (2 ^ key));
      index++;
    } while (index < length);
    cursorKey = new String(chars).intern();
  }

  ColorHintListener(PovWindow owner, PovWindow other, AppContext3 hint) {
    this.owner = owner;
    this.other = other;
    this.hint = hint;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.setHovered(true);
    owner.getView().setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    owner.setHovered(false);
    // The exit cursor comes from the owner window's frame, looked up by cursorKey, not from the
    // registry default.
    owner
        .getView()
        .setCursor(
      PovWindow.getOwnerFrame(owner).lookup(cursorKey).getCursor()
    );
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    boolean flag = ResultHandler.getFlag();

    // With UHD mode on, a click stops if the owner cannot switch mode; otherwise it clears the
    // other window's selection and goes on to the warning only when ResultHandler's flag was true.
    // With UHD mode off it goes straight to the warning.
    if(FeatureFlags2.UHDMode.isEnabled()) {
        if(!owner.canSwitchMode()) {
        	return;
        }
        else {
          other.setSelection((Selection) null);
          if(!flag) {
            return;
          }
        }
  
      }

    String hintText = FeatureFlags2.UHDMode.getWarningText();
    // Without a hint context or a status bar there is nowhere to show the message, so the click
    // ends here.
    if(hint == null || hint.getStatusBar() == null) {
      return;
    }

    hint.getStatusBar().showMessage(hintText, 5, null, Color.RED, null, null);
  }

}
