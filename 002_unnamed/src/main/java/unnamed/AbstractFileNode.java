/*
 * Base for nodes that describe a byte range in a media file, where the range covers only the data
 * and the kind's header length is subtracted to get the adjusted start. Nodes are serialized by
 * write, which buffers the subclass's writeData output so it can be prefixed with its int length,
 * and by read, which records the stream positions around readData. A node may hold a deprecated
 * MediaTree locator, which supplies the file and decides whether the node holds heavy data.
 * getOrCreateNext and resolveNext pair a node with a counterpart whose heavy-data flag differs. A
 * static block fills the message strings used in logging and toString when the class loads.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Collection;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

public abstract class AbstractFileNode implements Named
{
	/**
	 * Shared by all nodes; the static block below runs after this initializer and sets it to true,
	 * so the class starts quiet until setQuiet(false) is called.
	 */
	private static boolean quiet = false;
	/**
	 * Filled by the static block; index 0 is the toString format, and the other entries prefix log
	 * messages.
	 */
	private static final String[] strings;

	public static void setQuiet(boolean state)
	{
		quiet = state;
	}

	public static boolean isQuiet()
	{
		return quiet;
	}

	public static boolean isNotQuiet()
	{
		return !isQuiet();
	}

	/**
	 * Start and end position of the node's data.
	 */
	@NonNull
	protected final ByteRange range;

	/**
	 * Whether this node holds heavy data; resolved lazily from the locator while null.
	 */
	@Nullable2
	protected Boolean heavyData;

	@Deprecated
	@Nullable2
	protected MediaTree locator;

	public AbstractFileNode() {
		this(0,0);
	}
	public AbstractFileNode(long start, long end) {
		// The ByteRange is created once and only mutated in place by setRange, extend, read and
		// write, so a reference from getRange stays live.
		this.range = new ByteRange(start, end);
	}

	public AbstractFileNode(@NonNull ByteRange range) {
		this(range.getStart(), range.getEnd());
	}

	public AbstractFileNode(@NonNull AbstractFileNode source) {
		// Only start and end are copied, so the copy begins with no locator and an unresolved
		// heavyData.
		this(source.getRange());
	}

	public abstract AbstractFileNode copy();
	@Deprecated
	@Nullable2
	public MediaTree getLocator() {
		return locator;
	}
	@Deprecated
	public boolean hasLocator() {
		return locator != null;
	}

	@Deprecated
	public boolean setLocator(@Nullable2 MediaTree locator) {
		if(locator != null && !(locator instanceof MediaTree))
			return false;
		// The old locator is released only when a different instance replaces it; setting the same
		// locator again keeps it alive.
		if(this.locator != null && this.locator != locator)
			this.locator.release();
		this.locator = locator;
		return true;
	}
	@Deprecated
	@Nullable2
	public MediaTree getParentLocator() {
		return hasLocator() ? getLocator().getParent() : null;
	}
	public boolean detachLocator(MediaTree locator) {
		// Detaches only when the argument is the very same instance as the current locator, and
		// clears the locator's back-reference before dropping it.
		if(locator == null || this.locator == null || this.locator != locator)
			return false;
		this.locator.setNode((AbstractFileNode) null);
		this.locator = null;
		return true;
	}

	@NonNull
	public abstract LocatorType getKind();
	public String getKindName() {
		return getKind().name();
	}

	@Override
	public String toString() {
		// Formats the kind, start, end and length of the data-only range, not the adjusted one.
		return String.format(strings[0], getKind().toString(), getRange().getStart(), getRange().getEnd(), getRange().getLength() );
	}

	public final boolean setRange(long start, long end) {
		range.set(start, end);
		return true;
	}
	public final boolean setRange(ByteRange range) {
		this.range.set(range);
		return true;
	}
	/**
	 * See {@link #getRange()}.
	 */
	@NonNull
	public final ByteRange getAdjustedRange() {
		// Example: a data range of 108..200 with a header length of 8 gives 100..200.
		return new ByteRange(getStart(), range.getEnd());
	}
	public final long getStart() {
		return range.getStart() - getKind().getHeaderLength();
	}
	public final boolean setAdjustedRange(long start, long end) {
		this.range.set( start - getKind().getHeaderLength(), end);
		return true;
	}
	/**
	 * Important fact: The range of a node only contains the data, not the header.
	 */
	@NonNull
	public final ByteRange getRange() {
		return range;
	}
	public final long getRangeStart() {
		return range.getStart();
	}
	public final long getRangeEnd() {
		return range.getEnd();
	}
	public final long getRangeLength() {
		return range.getLength();
	}
	public final boolean isEmpty() {
		return range.getLength() == 0;
	}
	protected void extend(long length) {
		// The new end is measured from the current start, not added to the old end: start 50 with
		// length 30 gives 50..80.
		range.set(getRangeStart(), getRangeStart() + length);
	}
	public File getFile() {
		// Precondition for getFile, getDirectory and exists: a locator with a media file must be
		// set, because the locator is dereferenced without a null check.
		return getLocator().getMediaFile().getFile();
	}
	public File getDirectory() {
		return getLocator().getMediaFile().getDirectory();
	}
	public boolean exists() {
		return getLocator().getMediaFile().exists();
	}
	public boolean isCopyable() {
		// Since base nodes are not copyable, makeCopy returns null here and getOrCreateNext
		// creates nothing unless a subclass overrides this.
		return false;
	}
	public boolean hasNext() {
		return getNext() != null;
	}
	public final void setHeavyData(boolean heavyData) {
		this.heavyData = heavyData;
	}
	@Nullable2
	public AbstractFileNode getNext() {
		return null;
	}

	protected boolean attach(@Nullable2 AbstractFileNode node) {
		return false;
	}
	@Nullable2
	protected AbstractFileNode makeCopy() {
		if(!isCopyable())
			return null;
		AbstractFileNode copy = this.copy();
		// The copy is given the opposite heavy-data flag so it acts as this node's counterpart,
		// linked back to this node, and its range is reset so it carries no position of its own.
		copy.setHeavyData(!hasHeavyData());
		copy.attach(this);
		copy.getRange().reset();
		return copy;
	}
	@Nullable2
	public AbstractFileNode getOrCreateNext() {
		// Creates the counterpart only once; later calls return the existing next.
		if(!hasNext())
			attach(makeCopy());
		return getNext();
	}
	public RandomAccessFile openRandomAccess() throws FileNotFoundException
	{
		return new RandomAccessFile(getFile(), "");
	}

	/**
	 * Whether this node holds heavy data. Without a locator this is true; otherwise it is true
	 * when the locator has no ALLNODE_HEAVY_DATA child. The result is cached.
	 */
	public boolean hasHeavyData()
	{
		// The result is cached only when a locator exists; without one, true is returned on every
		// call, so a locator attached later still decides.
		if(heavyData == null)
			if(!hasLocator())
				return true;
			else
				heavyData = getLocator().findChild(LocatorType.ALLNODE_HEAVY_DATA) == null;
		return heavyData;
	}
	@Nullable2
	public Context3 getStore()
	{
		return null;
	}

	protected final boolean read(CountingDataInputStream iN) throws IOException {
		// Recording the start before readData and the end after it makes the range cover exactly
		// the bytes consumed. A failed readData is only logged: afterRead still runs and true is
		// returned.
		getRange().setStart( iN.getPosition() );
		if(!readData(iN))
			Log.logger.error( strings[5] + toString() );
		getRange().setEnd( iN.getPosition() );
		afterRead();
		return true;
	}
	protected void afterRead() {
		// hook for subclasses, called at the end of read()
	}
	public boolean writeData(DataOutputStream oS) throws IOException {
		return true;
	}
	public boolean readData(CountingDataInputStream iN) throws IOException {
		return true;
	}

	public final boolean write(DataOutputStream oS) throws IOException {
		// The data is buffered first because its length has to be written ahead of it.
		final ByteArrayOutputStream data = new ByteArrayOutputStream(2400); // initial capacity, grows as needed
		final DataOutputStream dO = new DataOutputStream(data);
		// When writeData fails, nothing has reached oS yet.
		if(!writeData(dO))
			return false;
		final int length = dO.size();
		oS.writeInt(length);
		// The start is taken after the 4-byte length, so the range covers the data only. Example:
		// if oS already holds 10 bytes and writeData produced 20, the length 20 is written and the
		// range becomes 14..34, relative to oS.
		getRange().setStart( oS.size() );
		data.writeTo(oS);
		getRange().setEnd( oS.size() );
		return true;
	}

	@Nullable2
	protected InputStream openInputStream(final boolean positionToStart) throws IOException
	{
		if(CollectionUtil.isEmpty(getFile()))
			return null;
		final FileInputStream inputStream = new FileInputStream(getFile());
		if(positionToStart)
		{
			final long offset = getRangeStart();
			// skip can move fewer bytes than requested, for example past the end of the file; the
			// stream is then closed and null returned instead of a misplaced stream.
			if( inputStream.skip( offset) != offset)
			{
				IOUtils.closeQuietly(inputStream);
				return null;
			}
		}
		return inputStream;
	}
	@NonNull
	protected InputStream openChannelStream(@NonNull RandomAccessFile input) throws IOException
	{
		// The channel is positioned at the data start, so the stream begins at the first data
		// byte, after any header.
		return Channels.newInputStream(input.getChannel().position(getRangeStart() ));
	}
	public InputStream getInputStream() throws IOException
	{
		return openChannelStream(openRandomAccess());
	}
	public boolean copyFileTo(@NonNull final DataOutputStream oS, final long dataLength, @Nullable2 final File inputFile) {
		// Rejects an empty file as well as the empty path.
		if(CollectionUtil.isEmpty(inputFile) || new File("").equals(inputFile))
		{
			Log.logger.error(strings[3] + inputFile);
			return false;
		}
		try (final FileInputStream iN = new FileInputStream(inputFile))
		{
			// Copies from the start of inputFile up to dataLength bytes; a shorter file yields
			// fewer bytes, which is reported as a failure.
			final long copiedBytes = IOUtils.copyLarge(iN, oS, 0, dataLength);
			if(copiedBytes != dataLength)
			{
				Log.logger.error(strings[8] + dataLength + strings[2] + copiedBytes + strings[7] + inputFile);
				return false;
			}
		}
		catch(final Exception e)
		{
			Log.logger.error( Log.stackTrace(e) );
			return false;
		}
		return true;
	}

	public boolean hasDifferentHeavyData(@Nullable2 final AbstractFileNode node)
	{
		if(node == null)
			return false;
		// XOR: true only when exactly one of the two nodes has heavy data; a null node gives
		// false.
		return node.hasHeavyData() ^ hasHeavyData();
	}

	public AbstractFileNode findNode(final MediaTree root, final TraverseMode traverseMode) {
		// Returns the first node, in traversal order, whose heavy-data flag differs from this
		// node's.
		return root.findNode( node -> hasDifferentHeavyData( node.getNode() ), traverseMode);
	}

	public AbstractFileNode resolveNext() {
		if(hasNext())
			return getNext();
		// The found node, possibly null, is attached first; if that produced a next, the next is
		// asked to attach back so each points at the other.
		attach( findNextNode() );
		if(hasNext())
			getNext().attach(this);
		return getNext();
	}

	@Nullable2
	public AbstractFileNode findNextNode() {
		final MediaTree parentLocator = getParentLocator();
		if(parentLocator == null) 
			return null;
		// The search needs an ALLNODE_HEAVY_DATA node as a direct child of the parent locator. A
		// heavy node searches within that branch, while a light node searches depth-first from the
		// first LOCATOR under the parent. Each missing step is logged and yields null.
		final MediaTree baseNode = parentLocator.find(LocatorType.ALLNODE_HEAVY_DATA, TraverseMode.CHILD_DIRECT);
		if(baseNode == null) {
			Log.logger.error(strings[1]);
			return null;
		}
		final MediaTree baseChild = hasHeavyData() ? baseNode : parentLocator.find(LocatorType.LOCATOR, TraverseMode.DFS);
		if(baseChild == null) {
			Log.logger.error(strings[6] + this);
			return null;
		}
		final AbstractFileNode boxNode = findNode(baseChild, TraverseMode.DFS);

		if(boxNode == null) {
			Log.logger.error(strings[4] + getKindName());
			return null;
		}
		return boxNode;
	}

	/**
	 * The base versions of these property hooks return null, meaning no keys, description,
	 * property or menu items.
	 */
	@Nullable2
	public Stream<PropertyKey> getKeys()
	{
		return null;
	}

	@Nullable2
	public String getDescription()
	{
		return null;
	}

	@Nullable2
	public Object getProperty(String key, String... newValue)
	{
		return null;
	}

	@Nullable2
	public Collection<MenuItem> getMenuItems(final InputContext inputContext)
	{
		return null;
	}

	// Decodes the message strings used by this class.
	static {
		// Fills up to nine strings from chunked data. Each chunk's characters are XORed with the
		// current key and with a mask chosen by position from a cycle of seven. The character
		// after a chunk gives the next chunk's length. Once the first data runs out, a second pass
		// with its own key and chunk length runs one more time.
		final String[] decoded = new String[9];
		int count = 0;
		setQuiet(true);
		String data = "";
		int dataLength = "".length();
		int chunkLength = 16;
		int offset = -1;
		int key = 44;
		boolean lastPart = false;
		while (true)
		{
			// Moves past the length character read in the previous round, or from -1 to 0 on the
			// first round.
			offset++;
			final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do
			{
				final int mask;
				switch (index % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 96;
					break;
				}
				chars[index] ^= key ^ mask;
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// offset now points at the character holding the next chunk's length, if any data
			// remains.
			offset += chunkLength;
			if (offset < dataLength)
			{
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = 9;
			offset = -1;
			key = 98;
			lastPart = true;
		}
		strings = decoded;
	}
}
