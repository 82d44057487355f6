package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class RawFile extends AbstractNode {

	@NonNull
	protected File file;
	@Nullable
	protected RawFile parent;

	@NonNull
	protected final LongRange span;

	private static final String[] MSGS;

	// Decodes the message table
	static {
		final String[] messages = new String[16];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '!';
		int position = -1;
		int key = 55;
		boolean lastBlock = false;
		while (true) {
			position++;
			final char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 82;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			messages[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u0005';
			position = -1;
			key = 36;
			lastBlock = true;
		}
		MSGS = messages;
	}

	public RawFile(@NonNull final File file, final long offset, final long end) {
		super(offset, end);
		this.file = Objects.requireNonNull(file);
		this.span = new LongRange();

		if (file.length() > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(MSGS[8] + file);
		}
	}

	public RawFile(@Nullable final File file, final long offset) {
		this(file, offset, offset + (file == null ? 0 : file.length()));
	}

	public RawFile(@NonNull final File file) {
		this(file, 0l);
	}

	public RawFile(@NonNull final RawFile other) {
		super(other);
		this.file = other.getFile();
		this.parent = null;
		this.span = new LongRange(other.getSpan());
	}

	@Override
	public RawFile copy() {
		return new RawFile(this);
	}

	@NonNull
	@Override
	public NodeType2 getType() {
		return NodeType2.RAW_FILE;
	}

	@NonNull
	public File getFile() {
		return file;
	}

	@NonNull
	public final LongRange getSpan() {
		return span;
	}

	public final long getOffset() {
		return getSpan().getMin();
	}

	public final long getEnd() {
		return getSpan().getMax();
	}

	public final long getLength() {
		return getSpan().getLength();
	}

	public final boolean isSpanEmpty() {
		return getSpan().getLength() == 0;
	}

	public int getHeaderSize() {
		return 4 + (isLeaf() ? 4 : 0);
	}

	public String getFileName() {
		return getFile() == null ? null : getFile().getName();
	}

	/** Whether the node holds no data: it has no file, or its file is a colour model. */
	public boolean hasNoContent() {
		return getFile() == null ? true : (ColorModelRegistry.isColorModel(getFile()) ? true : false);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	public boolean setFile(@Nullable File file) {
		if (CollectionUtil.isNullOrEmpty(file)) {
			return false;
		}
		this.file = new File(file.getName());
		if (getFileLocator().isUnknown()) {
			Log.Logs.warn(MSGS[5]);
		}
		return true;
	}

	@NonNull
	public FileExtension getFileLocator() {
		return FileExtension.fromFile(file);
	}

	@NonNull
	public FileExtension getInfo() {
		final CacheHeader cacheHeader = getNode().findPayloadOf(CacheHeader.class);
		return cacheHeader == null ? FileExtension.EMPTY : cacheHeader.getInfo();
	}

	@Override
	public String toString() {
		String string = String.format(MSGS[7], super.toString(), getFileName(), getSpan());
		if (hasNext()) {
			return string + MSGS[6] + (isLeaf() ? MSGS[12] : MSGS[14]) + MSGS[4] + parent.getBounds();
		}
		return string;
	}

	@Override
	public boolean writeData(final DataOutputStream stream) throws IOException {
		final boolean extended = ModeFlags.extended();
		if (!super.writeData(stream)) {
			return false;
		}
		final long fileSize = getFile().length();
		stream.writeInt((int) fileSize);
		addSpan(stream.size(), (stream.size() + fileSize));

		if (isLeaf()) {
			if (!hasNext()) {
				ensureNext();
			}
			int nextOffset;
			if (hasNext()) {
				nextOffset = (int) parent.getRangeStart();
			} else {
				nextOffset = 0;
				Log.Logs.error(MSGS[9] + this);
				if (extended) {
					nextOffset = (int) parent.getRangeStart();
				}
			}
			stream.writeInt(nextOffset);
		}
		if (!isLeaf() || extended) {
			if (!copyFileInto(stream, fileSize, getFile())) {
				return false;
			}
		}
		stream.writeUTF(file.getName());
		return true;
	}

	@Override
	public boolean differsInLeafState(@Nullable final AbstractNode other) {
		if (!super.differsInLeafState(other)) {
			return false;
		}
		if (other instanceof RawFile) {
			final RawFile fn = (RawFile) other;
			return fn.getFile().equals(getFile());
		}
		return false;
	}

	@Override
	public boolean writeBody(final CountingDataInput input) throws IOException {
		final boolean extended = ModeFlags.extended();
		if (!super.writeBody(input)) {
			return false;
		}
		final int fileSize = input.readInt();
		if (isLeaf()) {
			final long nextOffset = input.readInt();
			final long streamStart = input.getPosition();
			final String fileName = input.readUTF();

			final long filenameSize = input.getPosition() - streamStart;
			setFile(new File(fileName));

			final boolean linked = hasNext();
			if (linked) {
				Log.Logs.error(MSGS[10]);
			}
			if ((!linked || extended) && !linkTo(createCopy())) {
				Log.Logs.error(MSGS[0]);
			}
			getNext().adjustRanges(nextOffset, 11L, fileSize, filenameSize);
			if (!extended) {
				return true;
			}
		}

		if (!ColorModelRegistry.isAvailable()) {
			Log.Logs.error(MSGS[11]);
			return false;
		}
		final long streamOffset = input.getPosition();
		addSpan((int) streamOffset, streamOffset + fileSize);

		if (input.skip(fileSize) != fileSize) {
			Log.Logs.error(MSGS[2]);
			return false;
		}

		final String fileName = input.readUTF();
		setFile(new File(fileName));

		return true;
	}

	@Override
	protected AbstractNode createCopy() {
		RawFile c = (RawFile) super.createCopy();
		c.getSpan().reset();
		return c;
	}

	private boolean adjustRanges(final long offsetOfRawCopy, final long sizeOfRawCopy, final long fileSize,
			final long sizeOfUTF) {
		if (isLeaf()) {
			Log.Logs.error(MSGS[1]);
			return false;
		}
		final long offs = offsetOfRawCopy;
		final long head1 = offs + sizeOfRawCopy;
		final long file = head1 + fileSize;
		final long head2 = file + sizeOfUTF;

		addSpan(head1, file);
		getNext().addSpan(head1, file);

		setBounds(offs, head2);
		return true;
	}

	@Override
	protected boolean linkTo(final AbstractNode node) {
		final boolean standard = ModeFlags.standard();
		if (node instanceof RawFile && standard) {
			parent = (RawFile) node;
			return true;
		}
		return false;
	}

	protected void addSpanToRoot(final long start, final long end) {
		getOrCreateNext().setBounds(start, end);
	}

	protected void addSpan(final long start, final long end) {
		getSpan().setBounds(start, end);
	}

	@NonNull
	@Override
	public RawFile getOrCreateNext() {
		return (RawFile) super.getOrCreateNext();
	}

	@Override
	@Nullable
	public RawFile getNext() {
		return parent;
	}

	public byte[] readBytes(RandomAccessFile file) throws IOException {
		if (!isEmpty() || getLength() <= 0) {
			return new byte[0];
		}
		file.seek(getOffset());
		byte[] bytes = new byte[(int) getLength()];
		int read = file.read(bytes);
		return read < getLength() ? new byte[0] : bytes;
	}

	public boolean exportTo(@Nullable File dest) {
		try (DataInputStream input = new DataInputStream(openStream(false));
				FileOutputStream output = new FileOutputStream(dest)) {
			if (isLeaf()) {
				return false;
			}

			if (input.skip(getOffset()) != getOffset()) {
				return false;
			}

			final long written = IOUtils.copyLarge(input, output, 0, getLength());

			if (written != getLength()) {
				Log.Logs.error(MSGS[13] + getLength() + MSGS[15] + written + MSGS[3] + getFileName());
				return false;
			}
		} catch (final Exception ex) {
			Log.Logs.error(Log.describe(ex));
			return false;
		}
		return true;
	}

}
