/*
 * Background task that asks the secondary surface whether it can update for the given point,
 * direction flag and count, and only then computes an update against the current workspace and
 * stores the result's string form as a surface property. Progress is set to 0 before this work and
 * to 100 after it. An attached listener is started with one message-table entry and stopped at the
 * end. The task returns null.
 */
package unnamed;

import geometry.Point3dExt;

class ConditionalUpdateTask extends ProgressTask
{
    final Surface2 primary;
    private final Surface2 secondary;
    private final Point3dExt mode2;
    private final int count;
    private final boolean reversed;
    /**
     * Two strings built by the static block: index 1 is the listener's start text and index 0 the
     * property key that holds the result.
     */
    private static final String[] messages;

    // Decodes the message table
    static
    {
        String[] decoded = new String[2];
        int decodedCount = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk; after each chunk, the char at the new offset gives the length
        // of the next one.
        char chunkLength = '\u0017';
        int offset = -1;
        outer:
        while (true)
        {
            // The increment steps past the length char in front of each chunk, and from the
            // starting offset of -1 it gives 0 for the first chunk.
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = 110;
            int checkEnd;
            // The flag only decides whether the end check runs before the first char is XORed;
            // either way each char is XORed once before the string is stored.
            if (charCount <= 1)
            {
                checkEnd = 0;
            } else
            {
                checkEnd = 1;
            }
            while (true)
            {
                if (checkEnd == 0)
                {
                    int xorKey = key;
                    char[] target = buffer;
                    int position = index;
                    while (true)
                    {
                        char original = target[position];
                        int salt;
                        // The salt cycles with index mod 7; for example, index 8 gives 8 % 7 = 1
                        // and salt 114, so the char is XORed with 110 ^ 114 = 28.
                        switch (index % 7)
                        {
                            case 0:
                                salt = 87;
                                break;
                            case 1:
                                salt = 114;
                                break;
                            case 2:
                                salt = 72;
                                break;
                            case 3:
                                salt = 107;
                                break;
                            case 4:
                                salt = 13;
                                break;
                            case 5:
                                salt = 125;
                                break;
                            default:
                                salt = 123;
                                break;
                        }
                        target[position] = (char) (original ^ (xorKey ^ salt));
                        index++;
                        // Key is 110, so each pass handles one char and then goes back to the end
                        // check.
                        if (key != 0)
                        {
                            break;
                        }
                        xorKey = key;
                        target = buffer;
                        position = key;
                    }
                    checkEnd = 1;
                    continue;
                }
                if (limit <= index)
                {
                    decoded[decodedCount++] = new String(buffer).intern();
                    // If data remains, read the next chunk length and restart the outer loop;
                    // otherwise publish the finished array.
                    if ((offset += chunkLength) < dataLength)
                    {
                        chunkLength = data.charAt(offset);
                        break;
                    }
                    messages = decoded;
                    break outer;
                }
                checkEnd = 0;
            }
        }
    }

    ConditionalUpdateTask(Surface2 primary, Surface2 secondary, Point3dExt mode, boolean reversed, int count)
    {
        this.primary = primary;
        this.secondary = secondary;
        mode2 = mode;
        this.reversed = reversed;
        this.count = count;
    }

    @Override
    public Integer doInBackground()
    {
        super.doInBackground();
        // Math.min(0, 100) is 0, so progress starts at zero; the later Math.min(100, 100) gives
        // 100.
        this.setProgress(Math.min(0, 100));
        if (this.listener != null)
        {
            this.listener.start(true, false, true, messages[1], 0);
        }
        // computeUpdate gets the current workspace and null in place of the point, and it runs
        // only when canUpdate agrees.
        if (this.secondary.canUpdate(mode2, this.reversed, this.count))
        {
            UpdateResult result = this.secondary.computeUpdate(Workspace.current(), null, this.reversed, this.count);
            // A null result leaves the property as it was.
            if (result != null)
            {
                this.secondary.setProperty(messages[0], (Object) result.toString(), false);
            }
        }
        this.setProgress(Math.min(100, 100));
        if (this.listener != null)
        {
            this.listener.setRunning(false);
        }
        return null;
    }
}
