package unnamed;

import java.util.EventListener;

/**
 * Listeners to {@link DefaultTitleFactory}s must implement this interface. Use
 * {@link DefaultTitleFactory#addTitleListener(TitleListener)} to register listeners
 * to these objects.
 * @see TitleEvent
 */
public interface TitleListener extends EventListener
{
    /**
     * Called for a title event.
     * @param event details about the event
     */
	public void onTitleChanged( TitleEvent event ) ;
}
