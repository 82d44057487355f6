/*
 * Property descriptor whose type, label and read function are fixed at construction; name returns
 * the label and evaluate passes the given object to the function.
 */
package unnamed;

import java.util.function.Function;

public class BasicProperty<P, V> implements PropertyReader<P, V>, PropertyKey {

	private final PropertyType type;
	private final String label;
	private final Function<P, V> function;

	protected BasicProperty(PropertyType type, String label, Function<P, V> function) {
		this.type = type;
		this.label  = label;
		this.function = function;
	}

	@Override
	public String name() {
		return label;
	}

	@Override
	public PropertyType getType() {
		return type;
	}

	@Override
	public V evaluate(P property) {
		return function.apply(property);
	}

}
