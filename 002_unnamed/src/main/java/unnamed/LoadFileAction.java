/*
 * Lets the user pick one or more archive files and, when the frame has a main view, loads each one
 * into the frame's controller. After each file loads without an exception, the result goes into
 * the frame's loaded field and a detached alert is posted. Chooser labels and messages come from a
 * static string table built when the class initializes. A file that cannot be opened or loaded is
 * logged and skipped. The frame is shown once after all selected files are handled, but not when
 * the dialog is cancelled.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class LoadFileAction extends AbstractAction {
    LoadFileAction (MainFrame4 owner, String name, MainFrame4 parent)             {
        super (name);
        this.owner = owner;
        this.parent = parent;
    }

    public void actionPerformed (ActionEvent e) {
        FileChooserDialog2 chooser = new FileChooserDialog2();
        // Entries 1 and 0 of the decoded table give the title and button text, while entries 2 and
        // 3 supply the alert text and the log prefix.
        String[] string = LoadFileAction.string;
        chooser.setDialogTitle(LocalizedMessage.format(string[1], new Object[0]));
        // Only plain files can be chosen, several at once; the archive filter is both offered and
        // preselected, and the accept-all filter is removed.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(true);
        chooser.addChoosableFileFilter(MainFrame4.archiveFilter);
        chooser.setFileFilter(MainFrame4.archiveFilter);
        if (chooser.showDialog(this.parent, LocalizedMessage.format(string[0], new Object[0])) == JFileChooser.APPROVE_OPTION) {
            File[] files = chooser.getSelectedFiles();
            int n = files.length;
            // Files are handled in chooser order; because the catch sits inside the loop, one
            // failing file does not stop the rest.
            for (int i = 0; i < n; i++) {
                String absolutePath = files[i].getAbsolutePath();
                // try-with-resources closes the stream after each file, on success or failure.
                try (FileInputStream inputStream = new FileInputStream(absolutePath)) {
                    final CountingDataInputStream iStream = new CountingDataInputStream(inputStream);
                    // Without a main view, the file is opened and closed, but nothing is loaded or
                    // announced.
                    if (this.owner.mainView != null) {
                        // Overwritten for each file, so after several files it holds the result of
                        // the last successful load.
                        this.owner.loaded = this.owner.controller.load(iStream, null);
                        final AlertButton instance = AlertButton.getInstance();
                        instance.detach(instance.createDefault(LoadFileAction.string[2]));
                    }
                } catch (Exception ex2) {
                    final StringBuilder sb = new StringBuilder().append(LoadFileAction.string[3]);
                    Log.logger.error(sb.append(Log.describe(ex2)).toString());
                }
            }
            // Reached only when the user approved the dialog, after the loop has finished.
            this.owner.setVisible(true);
        }
    }

    final MainFrame4 owner;
    private final MainFrame4 parent;
    /**
     * Filled by the static initializer below with four entries, indexed 0 to 3 as used above.
     */
    private static final String[] string;
    // Decodes the packed string table from two blocks, each with its own seed. Every segment is XOR-ed
    // with the seed and a seven-character key, and the character following a segment holds the length
    // of the next one.
    static {
        final String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first block starts with a 27-character segment and seed 21; position starts at -1 so
        // the loop-top increment lands on 0.
        int segmentLength = 27;
        int position = -1;
        int seed = 21;
        boolean secondBlock = false;
        while (true) {
            position++;
            final char[] charArray = packed.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 112;
                        break;
                    case 4:
                        key = 120;
                        break;
                    case 5:
                        key = 84;
                        break;
                    default:
                        key = 72;
                        break;
                }
                // The mask is seed ^ key, where key cycles with period seven over the index within
                // the segment.
                charArray[i] = (char) (charArray[i] ^ (seed ^ key));
                i++;
            } while (i < charArray.length);
            decoded[count++] = new String(charArray).intern();
            // For example, a first segment spans 0 to 26, position becomes 27, the character there
            // is the next length, and the loop-top increment starts the next segment at 28.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
            } else if (!secondBlock) {
                packed = "";
                packedLength = packed.length();
                segmentLength = 23;
                position = -1;
                seed = 16;
                secondBlock = true;
            } else {
                break;
            }
        }
        string = decoded;
    }
}
