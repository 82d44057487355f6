package unnamed;

/**
 * Nośnik paczki danych przekazywanej do nasłuchiwaczy. Przechowuje obiekt
 * główny oraz dwa opcjonalne obiekty dodatkowe.
 */
public class EventPayload {

	private Object value = null;

	private Object tag = null;

	private Object extra = null;

	/**
	 * @param objx inicjalna wartość
	 */
	public EventPayload(Object objx) {
		super();
		if (StateFlags.isActive()) {
			Counter2.setCount(Counter2.count() + 1);
		}
		this.value = objx;
	}

	/**
	 * Zwraca główną wartość danych.
	 * @return wartość danych
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Zwraca dodatkowy obiekt znacznika, dzięki któremu można przekazać dodatkowe
	 * informacje kontekstowe.
	 * @return obiekt znacznika lub <code>null</code>, jeśli brak
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * Zwraca obiekt rozszerzenia z dodatkowymi informacjami.
	 * @return obiekt rozszerzenia lub <code>null</code>, jeśli brak
	 */
	public Object getExtra() {
		return extra;
	}

	/**
	 * Ustawia obiekt znacznika.
	 * @param objx obiekt znacznika
	 */
	public void setTag(Object objx) {
		this.tag = objx;
	}

	/**
	 * Ustawia obiekt rozszerzenia.
	 * @param objx rozszerzenie payloadu
	 */
	public void setExtra(Object objx) {
		this.extra = objx;
	}

}
