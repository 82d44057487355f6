package unnamed;

import annotations.Nullable2;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Default implementation of {@link ImportResult} used for simple progress tracking and logging.
 * Supports optional string recording and rudimentary CLI progress bar output.
 */
public class ProgressReporter
        implements ImportResult
{
    /** Default constructor without output title. */
    public ProgressReporter()
    {
        this( false );
    }

    /**
     * @param withName enable entry recording
     */
    public ProgressReporter(boolean withName)
    {
        this( withName, null );
    }

    /**
     * Named constructor, prints a label message.
     *
     * @param withName enable entry recording
     * @param name     optional name tag
     */
    public ProgressReporter(boolean withName, @Nullable2 String name)
    {
        this( withName, name, null );
    }

    /**
     * Full constructor with optional label and message.
     *
     * @param withName enable entry recording
     * @param name    optional label
     * @param string  optional message, logged if not empty
     */
    public ProgressReporter(boolean withName, @Nullable2 String name, @Nullable2 String string)
    {
        buffer    = new StringBuilder();
        recorder = withName ? new StringListStore() : null;

        if ( name != null )
            Logs.logger.info( messages[1], name );

        if ( !CollectionUtil.isEmpty( string) )
            Logs.logger.info( string );

        close();
    }

    @Override
    public void logInfo( @Nullable2 String s )
    {
        if ( !DebugFlags.isSilent() )
            Logs.logger.info( s );
    }

    @Override
    public void logMessage(String string, String string1 )
    {
        if ( hasRecorder() )
            recorder.addEntry( string, string1 );
        else
            Logs.logger.info( messages[4], string, string1 );
    }

    @Override
    public void setLevel( int count )
    {
    }

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public SessionHandler getModel()
    {
        return null;
    }

    @Override
    public String getLabel()
    {
        return "";
    }

    @Override
    public void logTitle( String s )
    {
        Logs.logger.info( s );
    }

    @Override
    public List<String> getNames()
    {
        return null;
    }

    @Override
    public void setTitle( String s )
    {
    }

    @Override
    public void setItems( String[] lines )
    {
    }

    @Override
    public void setTooltip( String s )
    {
    }

    @Override
    public void setValues( String[] details )
    {
    }

    /**
     * Creates a view panel for rendered output.
     *
     * @param viewMode render strategy
     * @return null by default
     */
    @Override
    public Component createView(ViewMode viewMode)
    {
        return null;
    }

    @Override
    public void reset()
    {
    }

    /**
     * Creates an optional button for UI interaction. Returns null by default.
     */
    @Override
    public AbstractButton getButton()
    {
        return null;
    }

    @Override
    public void refresh()
    {
        if ( hasRecorder() )
            System.out.print( messages[2] + getSettingsStore().dump() );
    }

    @Override
    public void flush()
    {
        if ( hasRecorder() )
            recorder.clear();
    }

    /** Returns whether this reporter is recording entries. */
    private boolean hasRecorder()
    {
        return recorder != null;
    }

    @Override
    public boolean isValid( Float progress )
    {
        if ( progress >= 0 )
        {
            this.progress = Math.min( 100, progress );

            drawProgressBar( this.progress, 100 );

            return true;
        }

        return false;
    }

    /** Prints a simple textual progress bar to STDOUT. */
    public static void drawProgressBar(float current, int total)
    {
        int barWidth = 50;
        int progress = (int) (((double) current / total) * barWidth);
        StringBuilder bar = new StringBuilder();
        bar.append(messages[3]);

        for (int i = 0; i < barWidth; i++)
        {
            if (i < progress)
            {
                bar.append("");
            }
            else
            {
                bar.append(" ");
            }
        }
        bar.append(messages[0]);
        bar.append((int)(((double) current / total) * 100.0)).append("");
        System.out.print(bar.toString());
        if (current == total)
        {
            System.out.println();
        }
    }

    @Override
    public float getRatio()
    {
        return progress;
    }

    @Nullable2
    @Override
    public StringListStore getSettingsStore()
    {
        return recorder;
    }

    @Override
    public final void close()
    {
        startTime = System.currentTimeMillis();
    }

    @Override
    public long getTimeout()
    {
        return startTime;
    }

    @Override
    public long getMaxSize()
    {
        return System.currentTimeMillis() - startTime;
    }

    @Override
    public ProgressPanel getHandler()
    {
        return null;
    }

    /** Optional string record store. */
    @Nullable2
    protected final StringListStore recorder;
    /** Timestamp when reporting started. */
    protected long startTime;
    /** Current progress (0–100). */
    float progress;
    /** Internal string buffer. */
    protected StringBuilder buffer;
    private static final String[] messages;
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        char chunkLength = '\u0002';
        int key = 59;
        boolean lastTable = false;
        int index = -1;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (lastTable) {
                break;
            }
            data = "";
            length = "".length();
            chunkLength = '\f';
            key = 4;
            lastTable = true;
            index = -1;
        }
        messages = decoded;
    }
}
