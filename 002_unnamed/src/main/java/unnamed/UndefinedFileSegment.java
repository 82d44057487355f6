package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import app.core.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * A node of a locator file whose data is the content of a file: written as the file's length followed by its bytes.
 * The node may know the resource the file was taken from.
 */
public class UndefinedFileSegment extends AbstractFileNode {

	/** The file whose bytes the node holds; {@link FileUtils2#NO_FILE} when the node has none of its own. */
	@NonNull
	protected File file;

	@Nullable2
	protected Config<?> source;

	public UndefinedFileSegment(@NonNull File file, long start, long end) {
		super(start, end);
		// The file must not be null; a file with an empty path marks a generated node.
		this.file = Objects.requireNonNull(file);
	}

	public UndefinedFileSegment(@NonNull UndefinedFileSegment other) {
		super(other);
		// The copy shares the file and the source with the original.
		this.file = other.file;
		this.source = other.source;
	}

	@Override
	public UndefinedFileSegment copy() {
		return new UndefinedFileSegment(this);
	}

	@Nullable2
	protected Config<?> getSource() {
		return source;
	}

	protected boolean setSource(Config<?> source) {
		this.source = source;
		// Always accepts the source, null included.
		return true;
	}

	@Override
	@NonNull
	public LocatorType getKind() {
		return LocatorType.UNDEFINED;
	}

	/** Whether the node's data is made by the program rather than taken from a file: it has no file of its own. */
	public boolean isGenerated() {
		// An empty path marks a node without a file of its own.
		return file.getPath().isEmpty();
	}

	/** The node's own file, else the media file of its locator. */
	@Override
	public File getFile() {
		// The locator's file is used only for a generated node that has a locator.
		return isGenerated() && hasLocator() ? super.getFile() : file;
	}

	public boolean setFile(@Nullable2 File file) {
		// Null and empty paths are refused, so setFile never makes a node generated.
		if (file == null || file.getPath().isEmpty()) {
			return false;
		}
		this.file = file;
		return true;
	}

	/** The file type of the node's file, by its extension. */
	@NonNull
	public ExtensionKey getFormat() {
		return ExtensionKey.fromFile(file);
	}

	/** Bytes the node writes before the file's content: the content's length. */
	public int getHeaderSize() {
		return Integer.BYTES;
	}

	@Override
	public boolean writeData(DataOutputStream os) throws IOException {
		final long length = getFile().length();
		// The length goes first as a 4-byte int, then the content.
		os.writeInt((int) length);
		return copyFileTo(os, length, getFile());
	}

	@Override
	public boolean readData(CountingDataInputStream is) throws IOException {
		final int length = is.readInt();
		// The content is skipped, not read; false for a negative length or a short skip.
		return length >= 0 && is.skip(length) == length;
	}

	@Override
	public String toString() {
		return super.toString() + " " + file;
	}
}
