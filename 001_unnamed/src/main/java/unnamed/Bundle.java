package unnamed;

import java.util.List;
import java.util.Map;

public class Bundle {

	// ================================================================================================================
	// FIELDS

	public Pivot settings;
	public double scale;
	public Projector state;
	public Target2 target;
	public Map<String,Entry> index;
	public Geometry2 query;
	public int count;
	public List<Piece> items;
	public Piece current;
	public Entry key;
	public Source source;

	/** Further values handed over with the bundle, by name (the items of a list change...). */
	private final Map<String, Object> values = new java.util.HashMap<>();

	public Map<String, Object> getValues() {
		return values;
	}

	/** The value handed over under the name, or null. */
	public Object get(String name) {
		return values.get(name);
	}

	/** The handed-over values as a property map (a copy). */
	public PropertyMap getPayload() {
		PropertyMap payload = new PropertyMap();
		for (Map.Entry<String, Object> value : values.entrySet()) {
			payload.put(value.getKey(), value.getValue());
		}
		return payload;
	}
}
