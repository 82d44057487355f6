package unnamed;

/** Default {@link DocumentBase}. */
public class DefaultDocument extends DocumentBase {

	/** Stores value under key among the document's properties. */
	public void put(String key, Object value) {
		setProperty(key, value);
	}
}
