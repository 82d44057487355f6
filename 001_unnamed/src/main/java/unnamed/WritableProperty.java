package unnamed;

import java.util.function.BiPredicate;
import java.util.function.Function;

public class WritableProperty<P extends Bindable, V> extends BasicProperty<P, V> implements ValueSelector<P, V> {

	private BiPredicate<P, V> writePredicate;
	private final Function<P, AccessLevel> accessFunction;

	protected WritableProperty(PropertyType type, String key, Function<P, V> function, BiPredicate<P, V> predicate, Function<P, AccessLevel> accessFunction) {
		super(type, key, function);
		this.writePredicate = predicate;
		this.accessFunction = accessFunction;
	}

	@Override
	public boolean accept(P t, V u, boolean editing) {
		return writePredicate.test(t, u);
	}

	@Override
	public AccessLevel resolve(P t) {
		return accessFunction == null ? AccessLevel.READ_ONLY :
			  accessFunction.apply(t);
	}

	@Override
	public PropertyType getValueType() {
		return getType();
	}

	/** A property read and written by functions has no smallest value: empty. */
	@Override
	public LocalizedString localizedMinimum() {
		return LocalizedString.empty;
	}

	/** The access level on the bound object when it is a bindable holder of this property; else read-only. */
	@Override
	@SuppressWarnings("unchecked")
	public AccessLevel getAccessLevel(Binding binding) {
		return binding instanceof Bindable ? resolve((P) (Object) binding) : AccessLevel.READ_ONLY;
	}

	/** The value on the bound object when it is a bindable holder of this property; else null. */
	@Override
	@SuppressWarnings("unchecked")
	public Object getValue(Binding binding) {
		return binding instanceof Bindable ? evaluate((P) (Object) binding) : null;
	}

}
