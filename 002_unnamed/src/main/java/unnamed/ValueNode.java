/*
 * Keeps a typed node's value in a store under a key derived from its kind. Subclasses supply
 * getValue and getLabel, and readValue and writeValue reach the store through that key. Copies
 * share the store and key, and a static block prepares the toString format and the SUPPORT
 * instance.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Objects;

/**
 * Abstract node that has a pointer to a dedicated store.
 */
public abstract class ValueNode<P> extends TypedNode {

	/** Store holding the value */
	@NonNull
	protected final Context3 store;

	/** Key of the value in the store */
	@NonNull
	protected final PropertyKey view;

	ValueNode(@Nullable2 final LocatorType kind, @NonNull final Context3 metaDataFile, final long start, final long end) {
		// A null kind passes through to TypedNode but then fails requireNonNull below, so
		// construction needs a kind. The node's own kind is kind.toNodeType(), while the store key
		// is built from the original kind.
		super(kind != null ? kind.toNodeType() : null, start, end);
		this.store = Objects.requireNonNull(metaDataFile);
		this.view = PropertyKeys.forKind(Objects.requireNonNull(kind), this.store);
	}

	public ValueNode(@NonNull ValueNode<?> source) {
		super(source);
		// The copy shares the same store and key, so a write through either node is visible
		// through both.
		this.store = source.store;
		this.view = source.view;
	}

	public Context3 getStore()
	{
		return store;
	}

	public PropertyKey getView()
	{
		return view;
	}

	public boolean writeValue(Object value, boolean raiseExceptions) {
		return store.write(this.view, value, raiseExceptions);
	}
	public abstract P getValue();

	protected Object readValue() {
		return store.read(this.view);
	}
	public abstract String getLabel();
	@Override
	public String toString() {
		// Appends the label and current value to the base description; getValue is called on every
		// toString.
		return String.format(formatPattern, super.toString(), getLabel(), getValue());
	}

	public static final ValueNodeSupport SUPPORT;

	private static final String formatPattern;

	// Decodes the format pattern used by toString().
	static {
		// The format pattern is decoded like the messages, by XORing each character with a fixed
		// key and a mask from a cycle of seven.
		char a[] = "".toCharArray();

		int p = 0;
		do {
			final int mask;
			switch (p % 7) {
			case 0:
				mask = 104;
				break;
			case 1:
				mask = 7;
				break;
			case 2:
				mask = 68;
				break;
			case 3:
				mask = 59;
				break;
			case 4:
				mask = 41;
				break;
			case 5:
				mask = 3;
				break;
			default:
				mask = 24;
				break;
			}
			a[p] ^= 87 ^ mask;
			p++;
		} while (p < a.length);
		formatPattern = new String(a).intern();
		// SUPPORT is created after formatPattern has been set.
		SUPPORT = new ValueNodeSupport();
	}

}
