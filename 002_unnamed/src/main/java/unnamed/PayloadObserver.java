package unnamed;

import java.util.EventListener;

/**
 * Nasłuchiwacz paczek danych {@link DataPayload}.
 */
public interface PayloadObserver extends EventListener {
	/**
	 * Wywoływane po otrzymaniu paczki danych.
	 * @param payload pakiet danych
	 */
	void onPayload(DataPayload payload);
}
