/*
 * Swing action that checks the owner's controller before opening a camera shot dialog. When there
 * are no items or no layers, it builds one message from a part for each missing kind, shows it in
 * an information dialog and stops. Otherwise it creates the dialog, binds it to the controller,
 * shows it and repaints the owner. The message and title texts come from the messages table that
 * the static block builds when the class loads.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class ValidateOpenAction extends AbstractAction {

  final MainFrame4 owner;

  ValidateOpenAction(MainFrame4 owner, String code) {
    super(code);
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent a) {
    // Either list being empty blocks the dialog; if both are empty, both parts are shown, the
    // items part first.
    if (owner.controller.getItems().size() == 0 || owner.controller.getLayers().size() == 0) {
      new JOptionPane();
      String issue = "";
      if (owner.controller.getItems().size() == 0) {
        issue += messages[3];
      }
      if (owner.controller.getLayers().size() == 0) {
        issue += messages[0];
      }
      // Modal information dialog centred on the owner, with messages[1] as its title.
      JOptionPane.showMessageDialog(owner, issue, messages[1], JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    CameraShotDialog dialog = new CameraShotDialog(messages[2], owner, null);
    // Bound before setVisible, so the dialog is already tied to the controller when it appears.
    owner.controller.bindView(dialog);
    dialog.setVisible(true);
    dialog.pack();
    owner.repaint();
  }

  /**
   * Indexes used above: 0 no-layers part, 1 information title, 2 camera dialog title, 3 no-items
   * part.
   */
  private static final String[] messages;

  // Decodes the packed message strings
  static {
    String[] decoded = new String[4];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    // Same chunk scheme as above: a leading length char for each chunk, then each char is XORed
    // with xorBase combined with a key that cycles over 7 positions.
    char chunkLength = 'O';
    int position = -1;
    int xorBase = 18;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        int key;
        switch (charIndex % 7) {
          case 0:
            key = 101;
            break;
          case 1:
            key = 15;
            break;
          case 2:
            key = 101;
            break;
          case 3:
            key = 81;
            break;
          case 4:
            key = 100;
            break;
          case 5:
            key = 105;
            break;
          default:
            key = 4;
            break;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (xorBase ^ key));
        charIndex++;
      } while (charIndex < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      // Switches to the second segment with its own first-chunk length and xorBase; after this
      // segment the loop breaks.
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = '\u0011';
      position = -1;
      xorBase = 42;
      secondPart = true;
    }
    messages = decoded;
  }
}
