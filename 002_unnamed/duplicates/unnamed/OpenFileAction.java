/*
 * Swing action that lets the user pick a script file and load it into the owner frame's
 * controller. A chooser limited to MainFrame4.scriptFilter opens over the target frame. On
 * approval the file is wrapped in a CountingDataInputStream and, only when the owner has a main
 * view, passed to the controller's load. The result goes to owner.loaded, and the controller then
 * gets the CalendarView layout metrics. Every exception is logged rather than rethrown. The
 * chooser title, the button text, the assistant text and the log prefix come from the labels
 * table, which the static block builds when the class loads.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Action to choose a file and load it through the owner's controller.
 */
class OpenFileAction extends AbstractAction {

  /**
   * Supplies the controller, main view and loaded state that the load step reads and writes.
   */
  final MainFrame4 owner;
  /**
   * Parent component of the chooser dialog; it can be a different frame from the owner.
   */
  private final MainFrame4 target;

  OpenFileAction(MainFrame4 owner, String name, MainFrame4 target) {
    super(name);
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void actionPerformed(ActionEvent a) {
    // The context is fetched before the dialog opens and is only used as the third argument to
    // load.
    Context2 context = Registry2.get();
    FileChooserDialog2 chooser = new FileChooserDialog2();
    chooser.setDialogTitle(
        LocalizedMessage.format(labels[0]));
    int index[] = JTableUtils.getSelectedIndices();
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Removing the accept-all filter and preselecting scriptFilter leaves scriptFilter as the only
    // type the chooser offers.
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.addChoosableFileFilter(MainFrame4.scriptFilter);
    chooser.setFileFilter(MainFrame4.scriptFilter);
    int result =
        chooser.showDialog(target, LocalizedMessage.format(labels[2]));
    if (result == JFileChooser.APPROVE_OPTION) {
      File file = null;
      file = chooser.getSelectedFile();
      String path = file.getAbsolutePath();
      // Try-with-resources closes the stream after the load, and also when load or setMetrics
      // throws.
      try (FileInputStream stream = new FileInputStream(path)) {
        CountingDataInputStream dataStream =
            new CountingDataInputStream(stream);
        // With no main view, the file is opened and closed but nothing is loaded and owner.loaded
        // keeps its value.
        if (owner.mainView != null) {
          AlertButton assistant =
              AlertButton.getInstance();
          assistant.detach(assistant.createDefault(
              labels[1]));
          // setMetrics runs only if load returned without throwing, so a failed load leaves the
          // old metrics in place.
          owner.loaded = owner.controller.load(dataStream, null, context);
          owner.controller.setMetrics(
              CalendarView.headerOffset,
              CalendarView.gridTop,
              CalendarView.gutterWidth,
              CalendarView.itemGap,
              CalendarView.itemHeight,
              CalendarView.itemTextHeight);
        }
      }
      catch (Exception ex) {
        // Failures from opening, reading or loading all end here with the labels[3] prefix, and
        // control falls through to setVisible.
        Log.logger.error(labels[3] + Log.describe(ex));
      }
      // Runs after any approved choice, whether or not the load succeeded; cancelling leaves the
      // owner's visibility alone.
      owner.setVisible(true);
    }
  }

  /**
   * Indexes used above: 0 chooser title, 1 assistant text, 2 approve button text, 3 error log
   * prefix.
   */
  private static final String[] labels;

  // Decodes the packed label strings
  static {
    String[] decoded = new String[4];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    // Each chunk is preceded by a char that gives its length; this value is the length of the
    // first chunk.
    char chunkLength = '"';
    int position = -1;
    int xorBase = 62;
    boolean secondPart = false;
    while (true) {
      // Steps past the length char, or onto index 0 on the first pass, so the substring starts at
      // the chunk's first char.
      position++;
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      int charIndex = 0;
      do {
        int key;
        // The key repeats with period 7 over the chunk's char positions, and each key is combined
        // with xorBase before the XOR.
        switch (charIndex % 7) {
          case 0:
            key = 29;
            break;
          case 1:
            key = 109;
            break;
          case 2:
            key = 105;
            break;
          case 3:
            key = 53;
            break;
          case 4:
            key = 50;
            break;
          case 5:
            key = 36;
            break;
          default:
            key = 11;
            break;
        }
        chars[charIndex] = (char) (chars[charIndex] ^ (xorBase ^ key));
        charIndex++;
      } while (charIndex < chars.length);
      decoded[count++] = new String(chars).intern();
      // After a chunk the position lands on the next length char; when it passes the end, the loop
      // moves to the second segment or stops.
      if ((position += chunkLength) < encodedLength) {
        chunkLength = encoded.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      // Second segment with its own first-chunk length and xorBase; secondPart makes the loop end
      // after this segment runs out.
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = '\u001b';
      position = -1;
      xorBase = 94;
      secondPart = true;
    }
    labels = decoded;
  }
}
