/*
 * Lets the user pick one image file and loads it into the window's session. The handler shows a
 * file chooser owned by parent and reads the chosen file as counted data input. When the window
 * has a content view, it passes that input with the session's document model to open, then
 * refreshes the session's filters from the calendar view's sizes. Its dialog and log texts come
 * from a string table that the static block decodes once, at class load.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class OpenFileAction extends AbstractAction {

    final MainFrame window ;
    private final MainFrame parent ;

    OpenFileAction(MainFrame window, String name, MainFrame parent) {
        super(name);
        this.window = window;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        // The model is read before the dialog opens, so open receives the model the session held
        // when the action fired.
        DocumentModel con = this.window.session.getDocumentModel();

        PathChooser fc = new PathChooser();
        fc.setDialogTitle(LocalizedString.format(messages[0]));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With the accept-all filter turned off, the image filter is the only one the user can
        // choose.
        fc.setAcceptAllFileFilterUsed(false);
        Diagnostics[] branches = Project.getDiagnostics();
        fc.addChoosableFileFilter(MainFrame.imageFilter);
        fc.setFileFilter(MainFrame.imageFilter);

        if (fc.showDialog(this.parent, LocalizedString.format(messages[1])) == PathChooser.APPROVE_OPTION) {
            String infile = fc.getSelectedFile().getAbsolutePath();
            // Try-with-resources closes the stream whether open succeeds or throws.
            try (FileInputStream in = new FileInputStream(infile)) {
                CountingDataInput input = new CountingDataInput(in);
                // Without a content view, the file is opened and closed but nothing is loaded, and
                // loaded keeps its old value.
                if(this.window.contentView != null) {
                    BlinkingFolderButton floader = BlinkingFolderButton.getInstance() ;
                    floader.detach(floader.build(messages[2]));
                    // The result of open replaces loaded, and refreshFilters runs only after open
                    // returns normally.
                    this.window.loaded = this.window.session.open(input, null, con);
                    this.window.session.refreshFilters(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth, CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
                }
            } catch (Exception exception) {
                // Any failure, whether opening the file or loading it, is logged with its stack
                // trace and is not rethrown.
                Log.Logs.error(messages[3] + Log.stackTraceOf(exception));
            }
            // This runs after every approved selection, whether or not loading worked; a cancelled
            // dialog leaves the window untouched.
            this.window.setVisible(true);
        }

    }

    private static final String[] messages;

    static {
        // Decodes the message table from two encoded blocks of length-prefixed chunks
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // This character's code gives the first chunk length, and each later length is the
        // character just after the previous chunk.
        int chunkLength = '"';
        int position = -1;
        int key = 42;
        boolean lastBlock = false;
        while (true) {
            position++;
            String chunk = data.substring(position, position + chunkLength);
            decoded[count++] = decode(chunk, key);
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // Once the first block is used up, the loop switches to the second block with its own
            // key and first length; lastBlock ends the loop after that block.
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 'F';
            position = -1;
            key = 28;
            lastBlock = true;
        }
        messages = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            // The mask cycles through seven values by position, so index 9 uses the same mask as
            // index 2, because 9 % 7 is 2.
            switch (index % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 87;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 75;
                    break;
                default:
                    mask = 88;
                    break;
            }
            // Each character is XORed with key ^ mask, so applying the same key and mask again
            // gives back the original character.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded texts share one pooled instance.
        return new String(chars).intern();
    }

}
