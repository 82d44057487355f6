/*
 * Placeholder handling for the dialog's key field. Gaining focus clears the field if it holds the
 * second placeholder, then selects all of its text in a later event-queue task. Losing focus with
 * an empty field fills in the first placeholder. Both placeholders are built once by the static
 * block, which splits one packed string into length-prefixed segments and passes each segment to
 * decode.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

class PlaceholderFocusListener extends FocusAdapter {
    private static final String[] placeholders;
    final KeyEntryDialog searchField;

    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        char segmentLength = '\u001d';
        int pos = -1;
        // each segment is prefixed by its length
        while (true) {
            pos++;
            decoded[count++] = decode( packed.substring( pos, pos + segmentLength ) );
            if ( ( pos += segmentLength ) < packedLength ) {
                segmentLength = packed.charAt( pos );
                continue;
            }
            break;
        }
        placeholders = decoded;
    }


    PlaceholderFocusListener( final KeyEntryDialog field ) {
        searchField = field;
    }



    @Override public void focusGained( final FocusEvent e ) {
        final String text = searchField.keyField.getText();

        if ( text.equals(placeholders[1]) ) searchField.keyField.setText( "" );

        // Deferred with invokeLater so the selection runs after the focus event and the text
        // change above have been processed.
        SwingUtilities.invokeLater( new SelectAllTask( this ) );
    }

    @Override
    public void focusLost( final FocusEvent event ) {
        if ( searchField.keyField.getText().equals( "" ) )
            searchField.keyField.setText( placeholders[0] );
    }

    static KeyEntryDialog getOwner( PlaceholderFocusListener t) {
        return t.searchField;
    }

    // decodes one encrypted string constant
    private static String decode( final String text ) {
        final char[] chars = text.toCharArray();
        int i = 0;
        do {
            final int mask;
            switch ( i % 7 ) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 22;
                    break;
                case 5:
                    mask = 106;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ ( 89 ^ mask ) );
            i++;
        } while ( i < chars.length );
        return new String( chars ).intern();
    }
}
