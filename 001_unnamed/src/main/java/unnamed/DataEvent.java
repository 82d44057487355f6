/*
 * Event object carrying a value set at construction, a settable tag and payload, and named entries
 * kept in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataEvent {
	/** Named values that the event carries. */
	private final Map<String, Object> entries = new LinkedHashMap<>();

	public DataEvent() {
	}

	public DataEvent(Object value) {
		this.value = value;
	}
	/**
	 * value is set only by the constructor; the no-argument constructor leaves value, tag and
	 * payload all null.
	 */
	private Object value = null, tag = null, payload = null;
	
	public Object getValue() {
		return value;
	}

	public Object getTag() {
		return tag;
	}
	
	public Object getPayload() {
		return payload;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * Putting an existing key replaces its entry, and get returns null for a key never put.
	 */
	public void put(String key, Object entry) {
		entries.put(key, entry);
	}

	public Object get(String key) {
		return entries.get(key);
	}
}
