/*
 * Immutable holder pairing an event type with a value and an index. The two-argument constructor
 * sets the index to -1.
 */
package unnamed;

public class TypedValue {

	final EventType type;
	final Object value;
	final int index;

	public TypedValue(EventType type, Object value,
	int index) {
		this.type = type;
		this.value = value;
		this.index = index;
	}

	public TypedValue(EventType type, Object value) {
		this(type, value, -1);
	}

	public EventType getType(){ return type; }

	public Object getValue(){ return value; }

	public int getIndex(){ return index; }
}
