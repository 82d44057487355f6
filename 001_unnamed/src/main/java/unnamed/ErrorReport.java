package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class ErrorReport
{
    @NonNull protected Deque<ParseFrame> frames = new ArrayDeque<>();

    @NonNull public Deque<ParseFrame> getFrames() { return frames; }

    /** Replaces the open parse frames by the given ones; null leaves none open. */
    public void setFrames(@Nullable2 Deque<ParseFrame> frames) { this.frames = frames != null ? frames : new ArrayDeque<>(); }

    protected @Nullable2 Exception error;
    @NonNull protected TraversableNode primaryLog = new FilterNode();
    @NonNull protected TraversableNode currentLog = primaryLog;
    protected @Nullable2 File file;

    private static final String[] messages;

    static
    {
        String[] decoded = new String[4];
        int count = unpack("", '\u0007', 19, decoded, 0);
        unpack("", '\u001d', 67, decoded, count);
        messages = decoded;
    }

    // Unpacks masked entries into out; after the first entry each chunk is preceded by its length.
    private static int unpack(String packed, int firstLength, int base, String[] out, int count)
    {
        int chunkLength = firstLength;
        int offset = -1;
        while(true)
        {
            offset++;
            out[count++] = decode(packed.substring(offset, offset + chunkLength), base);
            offset += chunkLength;
            if(offset >= packed.length()) { return count; }
            chunkLength = packed.charAt(offset);
        }
    }

    // Removes the XOR mask from a stored string.
    private static String decode(String text, int base)
    {
        char[] chars = text.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch(index % 7)
            {
                case 0: mask = 69; break;
                case 1: mask = 123; break;
                case 2: mask = 117; break;
                case 3: mask = 9; break;
                case 4: mask = 99; break;
                case 5: mask = 11; break;
                default: mask = 125; break;
            }
            chars[index] = (char) (chars[index] ^ (base ^ mask));
            index++;
        }
        while(index < chars.length);
        return new String(chars).intern();
    }

    @NonNull public File getFile() { return file; }

    public void setFile(@Nullable2 File file) { this.file = file; }

    @NonNull public TraversableNode getPrimaryLog() { return primaryLog; }
    @NonNull public TraversableNode getCurrentLog() { return currentLog; }

    public boolean isLogEmpty() { return primaryLog.isEmpty(); }

    public boolean setCurrentLog(@NonNull TraversableNode tn)
    {
        if(tn != null)
        {
            currentLog = tn;
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setError(@Nullable2 Exception e)
    {
        error = e;
    }

    @Nullable2
    public Exception getError() { return error; }

    public boolean hasError()
    {
        return getError() != null;
    }

    public boolean hasFrames()
    {
        return ! getFrames().isEmpty();
    }

    public boolean isEmpty2()
    {
        return !hasFrames() && !hasError();
    }

    @NonNull
    public String getErrorMessage()
    {
        return getError() == null ? "" : getError().getMessage();
    }

    public ErrorReport(File file) { this.file =  file; }

    public ErrorReport(@Nullable2 Exception e)
    {
        this((File) null);
        setError(e);
    }

    public boolean report(boolean suppress)
    {
        boolean n = isEmpty2();
        if(!n || suppress) { report(null); }
        return n;
    }

    public void report(StringListStore log)
    {
        boolean verbose = ConfigParser2.isVerbose();

        if (isEmpty2())
        {

            Log.Logs.info(messages[1]);
            if (log != null) log.addEntry(StringListStore.tertiaryLevel, messages[2]);
            return;
        }

        if (log != null) { log.addEntry(Key.ERROR.getLevel(), messages[3]); }

        boolean logException = true;
        if (getError() instanceof InvalidException)
        {
            Log.Logs.error(getError().getMessage() + "\n"); // branch one: InvalidException
            logException = false;
            if (log != null)
            {
                log.addEntry(StringListStore.tertiaryLevel, messages[0] + getError().getMessage());
                logException = verbose;
            }
        }

        if (logException && getError() != null) { Log.Logs.error(Log.formatException(getError())); } // branch two: formatted exception

        if (hasFrames()) { Log.Logs.error(framesToString()); } // branch three: ParseFrame
    }


    private String framesToString()
    {
        boolean v = ConfigParser2.isVerbose();
        StringBuilder builders = new StringBuilder();
        Iterator<ParseFrame> iter = getFrames().iterator();
        // with the flag set the first frame is taken before hasNext is checked
        for(boolean check = !v; ; check = true)
        {
            if(check && !iter.hasNext())
            {
                return builders.toString();
            }
            ParseFrame f = iter.next();
            builders.append(f + "\n");
        }
    }

    public void reset()
    {
        frames.clear();
        error = null;
        primaryLog.clear();
        currentLog = primaryLog;
    }
}
