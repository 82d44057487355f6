/*
 * Background task that runs each file entry through a Geometry2 processor. For every entry that
 * has a node, it calls prepare and then process, and it calls commit and sets the changed flag
 * only when process returns true. When an application context and progress panel exist, the panel
 * shows each entry's progress as the share of entries already started. Any exception ends the loop
 * and is logged. On completion the panel is hidden, LOAD_TRANSIENT_DATA_READY is fired with the
 * processor, and a STRUCTURE_MODIFIED change is fired on the processor's context only if something
 * was committed and structure handling was not skipped.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class EntryProcessTask extends ProgressTask
{
    final Geometry2 processor;
    private final List entries;
    private final double threshold;
    private final boolean skipStructure;
    /**
     * Set in doInBackground and read in onCompleted; it becomes true once at least one entry is
     * committed.
     */
    private boolean changed;
    /**
     * Six strings built by the static block; the task's methods pick them by index for log and
     * panel text.
     */
    private static final String[] messages;

    // Decodes the message table
    static
    {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Chunks of the first data string use key 35; once that string runs out, a second string
        // whose first chunk length is '(' is read with key 68 in mode 0.
        char chunkLength = '8';
        int offset = -1;
        outer:
        while (true)
        {
            int key = 35;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            // Mode -1 marks the first data string; when a string runs out, the switch below uses
            // the mode to choose between moving to the second string and publishing the array.
            int mode = -1;
            while (true)
            {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int checkEnd;
                if (charCount <= 1)
                {
                    checkEnd = 0;
                } else
                {
                    checkEnd = 1;
                }
                while (true)
                {
                    if (checkEnd != 0)
                    {
                        if (limit <= index)
                        {
                            String text = new String(buffer).intern();
                            switch (currentMode)
                            {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    messages = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    // First string exhausted: switch to the second string with the
                                    // offset at -1, so the increment below lands on 0.
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '(';
                                    offset = -1;
                                    break;
                            }
                            // Second-string chunks use key 68; the break returns to the loop that
                            // rebuilds the char buffer from the new chunk with the new key and
                            // mode.
                            key = 68;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = currentKey;
                    char[] target = buffer;
                    int position = index;
                    while (true)
                    {
                        char original = target[position];
                        int salt;
                        // For example, index 3 gives salt 58, and with key 35 the mask is 35 ^ 58
                        // = 25.
                        switch (index % 7)
                        {
                            case 0:
                                salt = 80;
                                break;
                            case 1:
                                salt = 114;
                                break;
                            case 2:
                                salt = 111;
                                break;
                            case 3:
                                salt = 58;
                                break;
                            case 4:
                                salt = 70;
                                break;
                            case 5:
                                salt = 99;
                                break;
                            default:
                                salt = 71;
                                break;
                        }
                        target[position] = (char) (original ^ (xorKey ^ salt));
                        index++;
                        if (currentKey != 0)
                        {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = currentKey;
                        target = buffer;
                        position = currentKey;
                    }
                }
            }
        }
    }

    EntryProcessTask(Geometry2 processor, List entries, double threshold, boolean skipStructure)
    {
        this.processor = processor;
        this.entries = entries;
        this.threshold = threshold;
        this.skipStructure = skipStructure;
    }

    @Override
    public Integer doInBackground()
    {
        super.doInBackground();
        try
        {
            // Cleared first, so onCompleted reacts only to commits made in this run.
            this.changed = false;
            // i starts at -1 and is raised before it is used, so the first entry shows 0%; with 4
            // entries, the third shows 100 * 2 / 4 = 50.
            int i = -1;
            int n = this.entries.size();
            Iterator iterator = this.entries.iterator();
            while (iterator.hasNext())
            {
                FileSource entry = (FileSource) iterator.next();
                i++;
                FileNode structure = entry.getNode();
                AppConfig1.Logs.info(messages[1], entry.getName());
                AppContext3 context = AppContext3.getInstance();
                if (context != null)
                {
                    ProgressPanel panel = context.getProgressPanel();
                    if (panel != null)
                    {
                        panel.setBusy(false);
                        ProgressPanel.startTask(panel, new LocalizedString(messages[5]).toString(), 0.0);
                        // Integer division; n is at least 1 inside the loop, and i < n keeps the
                        // value below 100.
                        panel.setProgressValue(Math.min(100 * i / n, 100));
                    }
                }
                // Entries without a node are logged and skipped before the processor sees them.
                if (structure == null)
                {
                    AppConfig1.Logs.error(messages[3], entry.getName());
                    continue;
                }
                this.processor.prepare(entry, structure);
                // When process returns false, the entry is neither committed nor counted as a
                // change.
                if (!this.processor.process(entry, structure, this, this.threshold, this.skipStructure))
                    continue;
                // A node whose source is a different entry is only logged, and the commit still
                // happens.
                if (structure.getSource() != entry)
                {
                    AppConfig1.Logs.error(messages[0], entry.getName());
                }
                this.processor.commit(entry, structure);
                this.changed = true;
            }
        }
        catch (Exception ex)
        {
            // An exception stops the remaining entries; entries already committed stay committed,
            // and changed keeps its value.
            AppConfig1.Logs.error(messages[2], AppConfig1.formatException(ex));
        }
        return null;
    }

    @Override
    public void onCompleted()
    {
        AppContext3 context = AppContext3.getInstance();
        if (context != null)
        {
            ProgressPanel.hidePanel(context.getProgressPanel());
            context.fireAction(ActionTypes.LOAD_TRANSIENT_DATA_READY, this.processor);
        }
        // skipStructure suppresses the structure change even when entries were committed.
        if (this.changed && !this.skipStructure)
        {
            this.processor.getContext().fireChange(ChangeType.STRUCTURE_MODIFIED, null, false, null);
        }
        AppConfig1.Logs.info(messages[4]);
    }
}
