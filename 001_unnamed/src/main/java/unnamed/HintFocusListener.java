/*
 * Gives the owner's search field placeholder behaviour. On focus it saves the background, applies
 * the focus color and clears the field if it shows the placeholder. On loss it puts the
 * placeholder back into an empty field and restores the saved background. The owner's listener is
 * told of both events when it is set.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HintFocusListener extends FocusAdapter {
    final SearchFilterPanel owner;

    HintFocusListener(final SearchFilterPanel panel){ owner = panel; }

    @Override
    public void focusGained( final FocusEvent e ) {
        owner.foregroundOverride = owner.searchField.getBackground();
        owner.searchField.setBackground( Theme.focusBackground );
        if ( owner.searchField.getText().equals( owner.placeholder ) ) owner.searchField.setText( "" );
        if ( owner.listener != null ) owner.listener.onFocusGained();
    }


    @Override
    public void focusLost( FocusEvent e ) {
        if ( owner.searchField.getText().equals( "" ) )
            owner.searchField.setText( owner.placeholder );
        owner.searchField.setBackground( owner.foregroundOverride );
        if ( owner.listener != null )
            owner.listener.onFocusLost();
    }
}
