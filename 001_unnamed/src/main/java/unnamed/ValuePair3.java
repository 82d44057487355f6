/*
 * Pairs a value with its notifier; both are set in the constructor and only read through getters.
 */
package unnamed;

public class ValuePair3 {
    private Object value;
    private ValueNotifier descriptor;
	public Object getValue() {
		return value;
	}
	
	public ValueNotifier getDescriptor() {
		return descriptor;
	}
	public ValuePair3(ValueNotifier descriptor, Object value) {
		super();
		this.descriptor = descriptor;
		this.value = value;
	}
    
}
