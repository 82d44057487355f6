/*
 * Swing action that lets the user pick one or more archive files and adds each absolute path to
 * the owning MainFrame's session, then shows that frame. It opens no stream itself and has no
 * per-file error handling, unlike the loading actions. Its texts come from a static strings table
 * filled once at class load by unpack, which cuts packed text into chunks, and decode, which turns
 * each chunk into text with a per-position mask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class AddFilesAction extends AbstractAction
{

    AddFilesAction(MainFrame owner, String name, MainFrame parent)
    {
        super(name);
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        PathChooser chooser = new PathChooser();
        chooser.setDialogTitle(Messages.format(strings[0], new Object[0]));
        Project.getDiagnostics();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(true);
        chooser.addChoosableFileFilter(MainFrame.archiveFilter);
        chooser.setFileFilter(MainFrame.archiveFilter);
        // Only the approve option goes on; cancelling leaves the session unchanged and the frame
        // hidden.
        if(chooser.showDialog(parent, Messages.format(strings[2], new Object[0])) == JFileChooser.APPROVE_OPTION)
        {
            File[] files = chooser.getSelectedFiles();
            for(File file : files)
            {
                owner.session.addArchive(file.getAbsolutePath());
                // build and detach run once for each added file, so three selected files give
                // three calls.
                BlinkingFolderButton button = BlinkingFolderButton.getInstance();
                button.detach(button.build(strings[1]));
            }
            // The frame is shown once, after all paths have been added.
            owner.setVisible(true);
        }
    }

    final MainFrame owner;
    private final MainFrame parent;
    private static final String strings[];

    static
    {
        String[] decoded = new String[3];
        // One call fills all three slots here, so its returned count is not needed.
        unpack("", '"', 62, decoded, 0);
        strings = decoded;
    }

    // Splits the packed text into length-prefixed chunks and decodes each into out, starting at count.
    private static int unpack(String packed, int chunkLength, int key, String[] out, int count)
    {
        // Starting at -1 puts the first chunk at index 0; after each chunk the char at position
        // gives the next chunk's length, and that chunk starts one past it.
        int position = -1;
        while(true)
        {
            position++;
            out[count++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if(position >= packed.length())
                return count;
            chunkLength = packed.charAt(position);
        }
    }

    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do
        {
            // The XOR with key and a position mask is its own inverse, so the same key and mask
            // would turn the output back into the input.
            chars[index] = (char)(chars[index] ^ (key ^ mask(index)));
            index++;
        }
        while(index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Values repeat every seven positions, so index 8 gives 8 % 7 = 1 and uses the same mask as
     * index 1.
     */
    private static int mask(int index)
    {
        switch(index % 7)
        {
        case 0:
            return 6;
        case 1:
            return 125;
        case 2:
            return 18;
        case 3:
            return 67;
        case 4:
            return 50;
        case 5:
            return 44;
        default:
            return 72;
        }
    }

}
