package unnamed;

import java.util.EventListener;

/**
 * Nasłuchiwacz paczek danych {@link EventPayload}.
 */
public interface PayloadListener extends EventListener {
	/**
	 * Wywoływane po otrzymaniu paczki danych.
	 * @param payload pakiet danych
	 */
	void onPayload(EventPayload payload);
}
