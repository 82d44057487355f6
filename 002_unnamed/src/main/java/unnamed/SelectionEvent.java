package unnamed;

/**
 * Tells listeners that a filter selection changed, with the values describing it (an empty map when
 * the selection was cleared).
 */
public class SelectionEvent {

	private final PropertyMap data;

	public SelectionEvent(PropertyMap data) {
		// Null becomes an empty map, so getData never returns null.
		this.data = data == null ? new PropertyMap() : data;
	}

	public PropertyMap getData() {
		return data;
	}

	/**
	 * Returns the same map as getData.
	 */
	public PropertyMap getProperties() {
		return data;
	}
}
