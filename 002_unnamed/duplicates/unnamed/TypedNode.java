/*
 * Gives a file node a kind fixed at construction and maps a null kind to UNDEFINED, so getKind
 * never returns null; the copy constructor carries over the source's range and kind.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

/**
 * A file node with an explicitly assigned kind.
 */
public class TypedNode extends AbstractFileNode
{
	@NonNull
	LocatorType kind;

	public TypedNode(@Nullable2 LocatorType kind) {
		// A node built from a kind alone starts with the empty range 0..0.
		this(kind, 0,0);
	}
	public TypedNode(@Nullable2 LocatorType kind, long start, long end) {
		super(start, end);
		setKind(kind);
	}
	public TypedNode(final LocatorType kind, @NonNull final ByteRange range) {
		this(kind, range.getStart(), range.getEnd());
	}
	public TypedNode(TypedNode source) {
		super(source);
		this.kind = source.kind;
	}

	@Override
	public TypedNode copy()
	{
		return new TypedNode(this);
	}

	/**
	 * Sets the kind; null is stored as UNDEFINED.
	 */
	public boolean setKind(@Nullable2 LocatorType kind) {
		// This keeps the non-null contract that getKind and AbstractFileNode.toString rely on.
		this.kind = kind == null ? LocatorType.UNDEFINED : kind;
		return true;
	}
	@Override
	@NonNull
	public LocatorType getKind() {
		return kind;
	}
	public int getFlags()
	{
		return 0;
	}
}
