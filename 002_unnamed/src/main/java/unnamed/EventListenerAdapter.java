package unnamed;

/**
 * EventListenerAdapter class.
 */
public abstract class EventListenerAdapter implements TitleListener {
	/**
	 * {@inheritDoc}
	 *
	 * @param event event
	 */
	@Override
	public void onTitleChanged(TitleEvent event) {
    }
}
