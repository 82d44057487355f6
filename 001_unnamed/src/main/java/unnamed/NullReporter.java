package unnamed;

import annotations.Nullable2;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * A no-op implementation of {@link ImportResult} that ignores all input and returns null or default values.
 */
public class NullReporter implements ImportResult
{
    /**
     * Shared instance of the {@code NullReporter}.
     */
    public final static NullReporter INSTANCE;

    @Override
    public void logMessage( @Nullable2 String s ){}

    @Override
    public void addEntry(String string, String string1 ){}

    @Override
    public void logWarning(String string ){}

    @Override
    public void logError(String string ){}

    @Override
    public void logDebug(String string ){}

    @Override
    public void logTrace(String string ){}

    @Override
    public void setCount(int count ){}

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public SessionHandler getSessionHandler()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void logTitle(String string ){}

    @Override
    public List<String> getLines()
    {
        return null;
    }

    @Override
    public void addLine(String string ){}

    @Override
    public void addLines(String[] lines ){}

    @Override
    public void addDetail(String string ){}

    @Override
    public void addDetails(String[] details ){}

    @Override
    public Component createComponent(ViewMode viewMode) {
        return null;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public AbstractButton createButton() {
        return null;
    }

    @Override
    public void printSummary() {
    }

    @Override
    public boolean setProgress(@Nullable2 Float prog )
    {
        return false;
    }

    @Override
    public float getProgress()
    {
        return 0.0f;
    }

    @Nullable2
    @Override
    public StringListStore getRecorder()
    {
        return null;
    }

    @Override
    public void flush(){}

    @Override
    public void markStart(){}

    @Override
    public long getStartTime()
    {
        return 0L;
    }

    @Override
    public long getElapsed()
    {
        return 0L;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public ResultModel getModel()
    {
        return null;
    }

    private static final String label;
    static {
        char[] chars = ""
                .toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (118 ^ mask));
            pos++;
        } while (pos < chars.length);
        label = new String(chars).intern();
        INSTANCE = new NullReporter();
    }
}
