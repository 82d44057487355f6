/*
 * Handles left-button releases on the campaign table. The selected row's item is opened when the
 * selected column is the loaded column, and activated when it is the active column. Opening loads
 * or queues the item through the context manager. Activating makes the item the selection source,
 * first dropping the current document's selection if the item is already active. Both paths
 * refresh the view.
 */
package unnamed;

import annotations.NonNull;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

class TableReleaseListener extends MouseAdapter {
    final CampaignTableView view;

    public TableReleaseListener( CampaignTableView view ) { this.view = view; }


    @Override
    public void mouseReleased( final MouseEvent e ) {
        final int state = ConfigBase.stateCode();
        if ( e.getButton() != java.awt.event.MouseEvent.BUTTON1 ||
                view.table == null ) return;
        
        Geometry2 item; 
        if((item = itemAt( view.table.getSelectedRow() )) == null) return;

        if( isColumnSelected( ColumnKey.IS_LOADED ) ) {
            openItem( item );
            // With state code 0, the open path ends the handler; otherwise the active-column check
            // follows.
            if(state==0) return;
        }

        if( isColumnSelected( ColumnKey.IS_ACTIVE ) )
            activateItem( item );
    }


    private void openItem( @NonNull final Geometry2 item ) {
        final int state = ConfigBase.getState();
        // A loaded item is loaded again, with a queued loadTask added when the state code is 0; an
        // unloaded item only gets the loadTask.
        if ( (Boolean) item.getValue( ColumnKey.IS_LOADED ) ) {
            App.contextManager().load( item, true, ProgressTask.newInstance() );

            if(state == 0) App.contextManager().loadTask( item, ProgressTask.newInstance(),
                    0, true );
        }

        else App.contextManager().loadTask( item, ProgressTask.newInstance(), 0, true );

        view.refresh( null );
    }


    private Geometry2 itemAt(final int row ) {
        final int state = ConfigBase.stateCode();
        if ( row < 0 )
            return null;

        // The item comes from the campaign list only when that value is a List and the state code
        // is 0; in every other case the result is null.
        if ( view.getAccessor().getValue( CampaignField.CAMPAIGN_LIST ) instanceof final List< ? > list && state == 0 )
            return (Geometry2) list.get( row );

        return null;
    }

    private void activateItem( final Geometry2 item ) {
        final int state = ConfigBase.stateCode();
        if ( !(boolean) item.getValue( ColumnKey.IS_LOADED ) )
            return;

        final SelectionManager h = SelectionManager.getInstance();

        if ( SelectionManager.getActiveDocument() == item ) {
            h.removeDocumentSelection( App.contextManager().currentDocument() );

            if( state != 0 ) {
                h.setSource( item );
            }
        }

        else h.setSource( item );
        view.refresh( null );
    }


    private boolean isColumnSelected( final PropertyKey property ) {
        if( !(view.table != null && property != null) ) return false;
        // The match compares the selected column's header name with the property's name().
        final String name = view.table.getColumnName( view.table.getSelectedColumn() );

        if(property.name().equals( name )) return true;

        return false;
    }

}
