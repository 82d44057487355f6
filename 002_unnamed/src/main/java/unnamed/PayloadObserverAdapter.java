package unnamed;

/**
 * Upraszczający adapter dla nasłuchiwaczy powiadomień niosących ładunek danych.
 * Nadpisuje metodę obsługi zdarzeń pustą implementacją.
 * @see PayloadObserver
 */
public abstract class PayloadObserverAdapter implements PayloadObserver {

	/** {@inheritDoc} */
	@Override
	public void onPayload(DataPayload event) {
	}

}
