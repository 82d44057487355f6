package unnamed;

public class TypedValue {

	final ValueType type;
	final Object value;
	final int index;

	public TypedValue(ValueType type, Object value,
	int index) {
		this.type = type;
		this.value = value;
		this.index = index;
	}

	public TypedValue(ValueType type, Object value) {
		this(type, value, -1);
	}

	public ValueType getType(){ return type; }

	public Object getValue(){ return value; }

	public int getIndex(){ return index; }
}
