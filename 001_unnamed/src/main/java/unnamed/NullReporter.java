/*
 * Supplies an ImportResult that does nothing: every logging, setter and lifecycle method has an
 * empty body, and every query returns null, zero, false or the fixed label. Callers can pass the
 * shared INSTANCE where a reporter is required when no output is wanted. The class has no instance
 * fields, so the instance carries no state between calls.
 */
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

    /**
     * Both logMessage overloads discard their text, so a null message has no effect.
     */
    @Override
    public void logMessage( @Nullable2 String s ){}

    @Override
    public void logMessage(String string, String string1 ){}

    @Override
    public void logWarning(String string ){}

    @Override
    public void logError(String string ){}

    @Override
    public void logDebug(String string ){}

    @Override
    public void logTrace(String string ){}

    /**
     * The count is ignored, so getCount keeps returning zero whatever was set.
     */
    @Override
    public void setLevel(int count ){}

    @Override
    public int getCount()
    {
        return 0;
    }

    /**
     * getModel, getNames, createView, getButton and getHandler all return null, so callers must
     * check before use.
     */
    @Override
    public SessionHandler getModel()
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
    public List<String> getNames()
    {
        return null;
    }

    @Override
    public void setTitle(String string ){}

    @Override
    public void setItems(String[] lines ){}

    @Override
    public void setTooltip(String string ){}

    @Override
    public void setValues(String[] details ){}

    @Override
    public Component createView(ViewMode viewMode) {
        return null;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public AbstractButton getButton() {
        return null;
    }

    @Override
    public void refresh() {
    }

    /**
     * Returns false for any progress value, including null, since the argument is never read.
     */
    @Override
    public boolean isValid(@Nullable2 Float prog )
    {
        return false;
    }

    @Override
    public float getRatio()
    {
        return 0.0f;
    }

    @Nullable2
    @Override
    public StringListStore getSettingsStore()
    {
        return null;
    }

    @Override
    public void flush(){}

    @Override
    public void close(){}

    /**
     * Both timing values stay at 0L because close records no start time.
     */
    @Override
    public long getTimeout()
    {
        return 0L;
    }

    @Override
    public long getMaxSize()
    {
        return 0L;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public ProgressPanel getHandler()
    {
        return null;
    }

    private static final String label;
    static {
        // Each character of the literal is XORed with 118 ^ mask, where mask cycles through seven
        // values by position modulo 7.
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
        // INSTANCE is created last, after label has been assigned.
        INSTANCE = new NullReporter();
    }
}
