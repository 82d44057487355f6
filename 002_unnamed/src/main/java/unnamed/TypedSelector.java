/*
 * Wraps a Selector of ConvertRequest with an Element2 spec and an optional IntTuple4 owner, and
 * keeps the selector's request in value. Equality and hashing combine the superclass with spec,
 * owner and value. The copy and with- methods return new TypedSelectors, except withExtensions,
 * which changes and returns this one. Owner is set only by withOwner, on a copy. Query methods
 * forward to the request.
 */
package unnamed;

import annotations.Internal;
import annotations.NonNull;
import annotations.Nullable2;

import app.core.AppDataLocation;
import app.core.BlendMode;
import app.core.IntTuple4;
import app.core.Selector;

import java.util.Objects;

/**
 * A selector that carries a {@link ConvertRequest}, an {@link Element2} spec
 * and an optional owner.
 */
@Deprecated
public class TypedSelector extends Selector<ConvertRequest> {

	@Deprecated
	private @NonNull final ConvertRequest value;
	private @NonNull final Element2 spec;

	private @Nullable2 IntTuple4 owner;

	/** Constant <code>TYPE_ID=7</code> */
	public static final int TYPE_ID = 7;

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), spec, owner, value);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (other instanceof TypedSelector) {

			TypedSelector selector = (TypedSelector) other;

			if (super.equals(selector) && CollectionUtil.equal(spec, selector.spec)
					&& CollectionUtil.equal(owner, selector.owner) && CollectionUtil.equal(value, selector.value)) {
				return true;
			}
		}

		return false;
	}

	public Element2 getSpec() {
		return spec;
	}

	public TypedSelector(@NonNull Selector<ConvertRequest> selector, @NonNull Element2 spec) {
		super(selector);
		this.value = selector.getValue();
		this.spec = spec;
	}

	/** {@inheritDoc} */
	@Override
	public TypedSelector copy() {
		// The copy keeps spec but not owner, because the constructor leaves owner null; withOwner
		// relies on this and then sets owner.
		return new TypedSelector(super.copy(), spec);
	}

	@Override
	public TypedSelector withExtensions(FileExtension... extension) {
		super.withExtensions(extension);
		return this;
	}

	public @NonNull ConvertRequest getResult() {
		return getRequest();
	}

	public @NonNull ConvertRequest getRequest() {
		return this.value;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return new StringBuilder().append(super.toString()).append(" ").append(getRequest().toString()).toString();
	}

	public boolean isPrimary() {
		return getRequest().isPrimary();
	}

	public boolean isSecondary() {
		return getRequest().isSecondary();
	}

	public boolean isTertiary() {
		return getRequest().isTertiary();
	}

	public @NonNull String getLabel() {
		// Only secondary requests give a label; others give the empty string.
		return isSecondary() ? getRequest().getLabel() : "";
	}

	public byte getCode() {
		return -1;
	}

	public byte getFlags() {
		return -1;
	}

	public boolean hasValue() {
		return getRequest().hasValue();
	}

	@Internal
	@NonNull
	TypedSelector withRange(int x1, int x2) {
		// The ranged request goes into a new selector on the same channel with the same spec;
		// owner is not carried over.
		ConvertRequest nextValue = getRequest().withRange(x1, x2);

		Selector selector = new Selector<ConvertRequest>(this.channel, nextValue);

		return new TypedSelector(selector, this.spec);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isOwned() {
		return this.owner != null;
	}

	public boolean isValueSet() {
		return hasValue();
	}

	public AppDataLocation toSelection(BlendMode primary) {
		// The selection gets an owner-less copy plus this selector's isLocked state.
		return AppDataLocation.create(copy(), primary, isLocked());
	}

	public TypedSelector withOwner(@Nullable2 IntTuple4 owner) {
		TypedSelector selector = copy();
		selector.owner = owner;
		return selector;
	}

	public TypedSelector copyValue() {
		// Unlike copy, this copies the request itself and rebuilds on the same channel, again
		// without owner.
		ConvertRequest copied = getRequest().copy();

		return new TypedSelector(new Selector<>(this.channel, copied), this.spec);
	}

}
