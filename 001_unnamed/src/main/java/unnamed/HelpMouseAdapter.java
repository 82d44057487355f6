/*
 * Mouse handler for a toolbar item. When the session is ready, a click toggles debug mode; it can
 * also start a progress task that disables the toolbar's toggle button and gives it a tooltip.
 * Press and release are consumed so they stop at this handler. Entering or leaving swaps the
 * view's cursor between a hand and the registry default. The tooltip text is built once by the
 * static block.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HelpMouseAdapter extends MouseAdapter {
    final ViewToolbar owner;
    private final boolean showHelp;
    private final AppContext options;
    private final App session;
    private static final String tooltip;

    // decodes the encrypted string constant
    static {
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            final int mask;
            // The mask cycles with the index modulo 7, so index 8 uses the same mask as index 1,
            // and each char is XORed with 123 combined with that mask. The do-while runs its body
            // before testing the length, so the input needs at least one character.
            switch ( i % 7 ) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 117;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 12;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ ( 123 ^ mask ) );
            i++;
        } while ( i < chars.length );
        tooltip = new String( chars ).intern();
    }

    HelpMouseAdapter(final ViewToolbar owner, final App session, final AppContext options,
                     final boolean showHelp ) {
        this.owner = owner;
        this.session = session;
        this.options = options;
        this.showHelp = showHelp;
    }


    @Override public void mouseClicked( final MouseEvent e ) {
        final int flags = AppContext.getFlags();
        if(session.isReadyToProceed()) {
            options.setDebugMode( !options.isDebugMode() );
            e.consume();

            // With a ready session and non-zero flags, the click only toggles debug mode; with
            // zero flags, or a session that is not ready, it goes on to the help branch.
            if(flags!=0) return;
        }
            if ( showHelp ) {
                final ProgressTask t = new ProgressTask();
                App.contextManager().submit( t );
                owner.toggleButton.setEnabled( false );
                owner.toggleButton.setToolTipText( LocalizedString.format( tooltip, new Object[0] ) );
            }
    }


    @Override public void mousePressed( MouseEvent e ) { e.consume(); }
    @Override public void mouseReleased( MouseEvent e ) { e.consume(); }


    @Override public void mouseEntered( final MouseEvent e ) {
        owner.view.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
    }

    @Override public void mouseExited( final MouseEvent e ) {
        owner.view.setCursorName( CursorRegistry.defaultCursorName );
    }
}
