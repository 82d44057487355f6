package unnamed;

/**
 * Upraszczający adapter dla nasłuchiwaczy powiadomień niosących ładunek danych.
 * Nadpisuje metodę obsługi zdarzeń pustą implementacją.
 * @see PayloadListener
 */
public abstract class PayloadListenerAdapter implements PayloadListener {

	/** {@inheritDoc} */
	@Override
	public void onPayload(EventPayload event) {
	}

}
