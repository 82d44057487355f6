package unnamed;

import java.util.EventListener;

/**
 * Beobachtet saemtliche Dockables bzw. Titel, die von einem
 * Dockabledatenspeicher verwaltet werden.
 *
 */
public interface TitleListener extends EventListener {
	/**
	 * Wird aufgerufen, nachdem ein {@link TitleEvent} verteilt wurde.
	 *
	 * @param event event
	 */
	void onChanged(TitleEvent event);
}
