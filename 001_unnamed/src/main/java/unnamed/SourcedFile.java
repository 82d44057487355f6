/*
 * A raw file node that also holds an optional cache event as its source, keeps it across copies
 * and reports an undefined node type.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import app.graphics.CacheEvent;

import java.io.File;

public class SourcedFile extends RawFile {

	@Nullable
	protected CacheEvent<?> source;

	@Nullable
	protected CacheEvent<?> getSource() {
		return source;
	}

	/**
	 * Always returns true; passing null clears the source.
	 */
	protected boolean setSource(CacheEvent<?> source) {
		this.source = source;
		return true;
	}

	public SourcedFile(@NonNull File file, long offset, long end) {
		super(file, offset, end);
	}

	public SourcedFile(@NonNull SourcedFile other) {
		super(other);
		// The copy refers to the same event object as the original.
		this.source = other.source;
	}

	@Override
	public SourcedFile copy() {
		return new SourcedFile(this);
	}

	@NonNull
	@Override
	public NodeType2 getType() {
		return NodeType2.UNDEFINED;
	}

}
