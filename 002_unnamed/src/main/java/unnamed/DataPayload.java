package unnamed;

/**
 * Nośnik paczki danych przekazywanej do nasłuchiwaczy. Przechowuje obiekt
 * główny oraz dwa opcjonalne obiekty dodatkowe.
 */
public class DataPayload {

	private Object value = null;

	private Object tag = null;

	private Object extra = null;

	/**
	 * Konstruktor klasy.
	 * @param objx obiekt nośny danych
	 */
	public DataPayload(Object objx) {
		super();
		String vals = ToolPanel.getMarker();
		String big = vals;
		if (Counter2.count() != 0) {
			ToolPanel.setMarker("");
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
	 * @return obiekt znacznika lub <code>null</code>
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * Zwraca obiekt rozszerzenia z dodatkowymi informacjami.
	 * @return obiekt rozszerzenia lub <code>null</code>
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
