/*
 * Lets the user pick one or more archive files and passes each file's absolute path to the main
 * frame's controller to open, posting a detached alert after each one. Chooser labels and the
 * alert text come from a three-entry string table built when the class initializes. There is no
 * try block, so an exception from openFile skips the remaining files and the setVisible call.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class OpenFilesAction extends AbstractAction {
    final MainFrame4 owner;
    private final MainFrame4 parent;
    OpenFilesAction (MainFrame4 owner, String name, MainFrame4 parent) 	            {
        super (name);
        this.owner = owner;
        this.parent = parent;
    }

    public void actionPerformed (ActionEvent e)  {
        FileChooserDialog2 chooser = new FileChooserDialog2();
        // Entry 2 is the dialog title, entry 1 is the approve-button text, and entry 0 is the
        // alert text.
        String[] strings = OpenFilesAction.strings;
        chooser.setDialogTitle(LocalizedMessage.format(strings[2], new Object[0]));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Same filter setup as the load action: files only, multiple selection, the archive filter
        // preselected and no accept-all option.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(true);
        chooser.addChoosableFileFilter(MainFrame4.archiveFilter);
        chooser.setFileFilter(MainFrame4.archiveFilter);
        if (chooser.showDialog(this.parent, LocalizedMessage.format(strings[1], new Object[0])) == JFileChooser.APPROVE_OPTION) {
            File[] files = chooser.getSelectedFiles();
            int n = files.length;
            for (int i = 0; i < n; i++) {
                File file = files[i];
                // Only the path is handed over; reading the file is left to the controller.
                this.owner.controller.openFile(file.getAbsolutePath());
                AlertButton button = AlertButton.getInstance();
                button.detach(button.createDefault(OpenFilesAction.strings[0]));
            }
            // Reached only on approval, after every selected file has gone to the controller.
            this.owner.setVisible(true);
        }
    }

    private static final String[] strings = new String[3];
    // Decodes the packed string table: each segment is XOR-ed with a seed and a seven-character key,
    // and the character following a segment holds the length of the next one.
    static {
        int n = 0;
        String string = "";
        int packedLength = string.length();
        // The first segment is 23 characters long and the seed is fixed at 98; position starts at
        // -1 so the loop-top increment lands on 0.
        int segmentLength = 23;
        int position = -1;
        while (true) {
            position++;
            char[] charArray = string.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 44;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 94;
                        break;
                    default:
                        key = 94;
                        break;
                }
                // The mask is 98 ^ key, with key chosen by the index modulo seven.
                charArray[i] = (char) (charArray[i] ^ (98 ^ key));
                i++;
            } while (i < charArray.length);
            OpenFilesAction.strings[n++] = new String(charArray).intern();
            // One length character follows each segment and is skipped by the loop-top increment;
            // decoding stops when that position reaches the end of the packed text.
            if ((position += segmentLength) < packedLength) {
                segmentLength = string.charAt(position);
            } else {
                break;
            }
        }
    }
}
