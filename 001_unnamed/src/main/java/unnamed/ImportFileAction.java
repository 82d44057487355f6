/*
 * Swing action that lets the user pick one or more audio files and imports each into the owning
 * MainFrame's session, then shows that frame. Its texts come from a static strings table built
 * once when the class loads: unpack cuts packed text into chunks and decode turns each chunk into
 * text with a per-position mask. Each file is read through its own stream inside its own try, so
 * one failed import is logged and the remaining files are still tried.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ImportFileAction extends AbstractAction
{

    ImportFileAction(MainFrame owner, String name, MainFrame parent)
    {
        super(name);
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        PathChooser chooser;
        chooser = new PathChooser();
        chooser.setDialogTitle(Messages.format(strings[1], new Object[0]));
        Project.getDiagnostics();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(true);
        chooser.addChoosableFileFilter(MainFrame.audioFilter);
        chooser.setFileFilter(MainFrame.audioFilter);
        // Only the approve option goes on; cancelling imports nothing and leaves the frame hidden.
        if(chooser.showDialog(parent, Messages.format(strings[3], new Object[0])) == JFileChooser.APPROVE_OPTION)
        {
            File[] files = chooser.getSelectedFiles();
            for(File file : files)
            {
                String path = file.getAbsolutePath();
                // try-with-resources closes the stream whether the import returns or throws.
                try(FileInputStream fileinputstream = new FileInputStream(path))
                {
                    CountingDataInput input = new CountingDataInput(fileinputstream);
                    // With no content view the file is opened and closed but not imported.
                    if(owner.contentView != null)
                    {
                        // loaded is replaced on each pass, so after the loop it holds the result
                        // of the last file imported.
                        owner.loaded = owner.session.importFile(input, null);
                        BlinkingFolderButton button = BlinkingFolderButton.getInstance();
                        button.detach(button.build(strings[2]));
                    }
                }
                catch(Exception exception)
                {
                    // The exception is logged and the loop continues with the next selected file.
                    Log.Logs.error(strings[0] + Log.describe(exception));
                }
            }
            // Shown once, after every selected file has been tried, even if all imports failed.
            owner.setVisible(true);
        }
    }

    final MainFrame owner;
    private final MainFrame parent;
    private static final String strings[];

    static
    {
        String[] decoded = new String[4];
        // The first call returns the next free slot, where the second call starts writing; both
        // must fit in the four slots.
        int count = unpack("", '!', 71, decoded, 0);
        unpack("", '\u0014', 2, decoded, count);
        strings = decoded;
    }

    // Splits the packed text into length-prefixed chunks and decodes each into out, starting at count.
    private static int unpack(String packed, int chunkLength, int key, String[] out, int count)
    {
        // Starting at -1 puts the first chunk at index 0; with chunkLength 4 it spans 0 to 4, the
        // char at 4 gives the next length, and the next chunk starts at 5.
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
            // XOR with the key and a position mask is its own inverse, so applying it twice gives
            // back the original char.
            chars[index] = (char)(chars[index] ^ (key ^ mask(index)));
            index++;
        }
        while(index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Values repeat every seven positions: index 10 gives 10 % 7 = 3, the same mask as index 3.
     */
    private static int mask(int index)
    {
        switch(index % 7)
        {
        case 0:
            return 28;
        case 1:
            return 48;
        case 2:
            return 88;
        case 3:
            return 5;
        case 4:
            return 37;
        case 5:
            return 64;
        default:
            return 82;
        }
    }

}
