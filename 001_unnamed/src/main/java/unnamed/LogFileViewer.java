package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Utility class for viewing log files in a modal dialog.
 * Provides methods to locate and display log file contents with optional date tracking via AppEnvironment.
 */
public class LogFileViewer
{
    /** Location of the log directory. */
    private static final Path logPath;



    /**
     * Displays the given log file. Confirming the dialog stores the log's date in the config.
     */
    public static void showFile( final Path path, AppEnvironment config )
    {
        new LogFileViewer().showContents( path, config );
    }

    /**
     * Asks for confirmation before exiting the application.
     */
    private void confirmExit( JDialog parent )
    {
        int choice = JOptionPane.showOptionDialog( parent,
                LocalizedString.format( strings[4] ),
                LocalizedString.format( strings[5] ),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                null );

        if ( choice == JOptionPane.YES_OPTION )
        {
            System.exit( -2 );
        }
    }

    /**
     * Stores the given date, formatted, in the config.
     */
    private void recordDate(Date date, AppEnvironment config )
    {
        if ( config != null )
            config.setRecordedDate( Settings.getDateFormat().format( date ) );
    }

    /**
     * Locates the log file associated with the given config.
     * Shows an error dialog and returns null if none is found.
     */
    public static Path findLogFile(AppEnvironment config)
    {
        File file = DebugFlags.isDebug() ? logPath.toFile() :
                new File(config.getBaseDir() + logPath.toString() );

        Logs.logger.info(strings[6] + file.toString());

        if ( file.isDirectory() )
        {
            for ( File f : file.listFiles() )
            {
                if ( config != null && f.getName().contains( AppEnvironment.getFileMarker() ) )
                {
                    return f.toPath();
                }
            }
        }

        Logs.logger.error(logPath + strings[16] );

        JOptionPane optionPane = new JOptionPane(LocalizedString.format( strings[15] ),
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                null,
                new String[]{ strings[8] },
                null);

        JDialog dialog = optionPane.createDialog( LocalizedString.format( strings[9] ) );
        dialog.setModal(true); // Ensure user must interact with the popup
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);

        return null;
    }

    /**
     * Displays the contents of the file in a scrollable text area within a modal dialog.
     */
    private void showContents( final Path path, AppEnvironment config)
    {
        if ( path == null )
        {
            Logs.logger.error( strings[12] );
            return;
        }

        JTextPane textPane = new JTextPane();
        textPane.setContentType( strings[1] );
        textPane.setFont( new Font( strings[11], Font.PLAIN, 15 ) );
        textPane.setEditable( false );
        textPane.setText(Files2.readText( path ) );

        JScrollPane scrollPane = new JScrollPane( textPane );
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        scrollPane.setPreferredSize( new Dimension( 400, 300 ) );

        String iconSet = strings[3];
        JButton exitButton = new JButton( LocalizedString.format( strings[7] ) );
        exitButton.setIcon( ImageIcons.loadIcon( iconSet, strings[13], 16 ) );
        JButton okButton = new JButton( LocalizedString.format( strings[2] ) );
        okButton.setIcon( ImageIcons.loadIcon( iconSet, strings[14], 16 ) );
        JOptionPane optionPane = new JOptionPane( scrollPane, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
                null, new Object[]{ okButton, exitButton }, null );

        JDialog dialog = optionPane.createDialog( null, LocalizedString.format( strings[10] ) );

        AtomicBoolean updated = new AtomicBoolean( false );

        exitButton.addActionListener( ( e ) -> confirmExit(dialog));
        okButton.addActionListener( (e) -> {
            final Date date = Settings.getLogDate( path );

            if ( date != null )
                recordDate( date, config );

            updated.set(true );
            dialog.setVisible( false );
        } );

        dialog.setAutoRequestFocus( false );

        // Reopen the dialog until the user confirms it
        while( !updated.get() )
        {
            dialog.setVisible( true );
            dialog.toFront();
            dialog.setPreferredSize( new Dimension( 400, 400 ) );
            if ( optionPane.getValue() == null )
                continue;
        }

    }
    private static final String[] strings;
    private static String[] cachedStrings;
    public static void setCachedStrings(String[] cachedStrings) {
        LogFileViewer.cachedStrings = cachedStrings;
    }

    public static String[] getCachedStrings() {
        return LogFileViewer.cachedStrings;
    }
    static {
        String[] decoded = new String[17];
        int count = 0;
        setCachedStrings(null);
        String data = "";
        int length = ""
                .length();
        char chunkLength = '\u000f';
        int key = 34;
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
                        mask = 81;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 50;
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
            length = ""
                    .length();
            chunkLength = '\u001f';
            key = 37;
            lastTable = true;
            index = -1;
        }
        strings = decoded;
        logPath = Paths.get(strings[0]);
    }
}
