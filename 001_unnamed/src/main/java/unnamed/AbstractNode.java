/*
 * Provides the shared base for nodes that each cover a range of positions in a file. Each node
 * keeps a LongRange of bounds, may have an owning ContainerNode through which its file and
 * ancestors are reached, and caches whether it is a leaf. Write paths record the range they
 * produce by setting the bounds' min before the output and the max after it. Read paths open a
 * stream or a channel on the node's file, positioned at the range start. Nodes can be chained to a
 * "next" node, found in the container tree or made by copying, while subclasses supply the type,
 * copying and linking.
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

/**
 * Base class for all node types
 */
public abstract class AbstractNode implements BlockContent {
    /**
     * Owning container; setNode releases the previous owner when it is replaced, and detachNode
     * clears it. getFile, getAbsoluteFile, hasFile, isLeaf and getParentNode all reach the file or
     * ancestors through it.
     */
    @Deprecated
    @Nullable2
    protected ContainerNode node;
    /**
     * Held by reference and handed out by getBounds, so any caller that changes the returned range
     * changes this node; min is the start and max the end.
     */
    @NonNull
    protected final LongRange bounds;

    /**
     * Result of isLeaf, where null means not yet computed; setFlag sets it directly and bypasses
     * the ancestor search.
     */
    @Nullable2
    protected Boolean cachedLeaf;

    /**
     * Static table read and written only through setStringTable and getStringTable; the static
     * initializer sets it to null.
     */
    private static String[] stringTable = null;

    /**
     * Log format strings read by fixed index in toString and on the error paths; they are filled
     * once by the static initializer.
     */
    private static final String[] messages;



    public AbstractNode(long min, long max) {
        this.bounds = new LongRange(min, max);
    }

    /**
     * Creates an empty range at position zero.
     */
    public AbstractNode() {
        this(0, 0);
    }

    public AbstractNode(@NonNull LongRange bounds) {
        this(bounds.getMin(), bounds.getMax());
    }

    /**
     * Takes only the range values from the other node, not its owner or cached leaf flag.
     */
    public AbstractNode(@NonNull AbstractNode other) {
        this(other.getBounds());
    }

    /**
     * @return a copy of this node
     */
    @Override
    public abstract AbstractNode copy();

    @Deprecated
    public boolean setNode(@Nullable2 ContainerNode node) {
        if(null != node && false == node instanceof ContainerNode) {
            return false;
        }

        // The previous owner is released only when a different instance or null replaces it, so
        // passing the current owner again keeps it unreleased.
        if(null != this.node && this.node != node) {
            this.node.release();
        }

        this.node = node;
        return true;
    }

    @Deprecated
    /** @return The {@link ContainerNode} owned by this node, may be null */
    @Nullable2
    public ContainerNode getNode() {
        return this.node;
    }

    /** @return true if this is the owner of an own {@link ContainerNode} */
    @Deprecated
    public boolean hasNode() {
        return null != this.node;
    }

    /** @return The parent {@link ContainerNode} of this node which owns a ContainerNode */
    @Deprecated
    @Nullable2
    public ContainerNode getParentNode() {
        // Yields null when the node has no owner, instead of failing.
        return hasNode() ? getNode().parent() : null;
    }

    public boolean detachNode(ContainerNode caller) {
        // Only the current owner may detach itself; any other caller, a null caller, or a node
        // with no owner gets false and nothing changes.
        if(null == caller || null == node || node != caller) {
            return false;
        }

        // The container's payload link is cleared before the reference is dropped, so neither side
        // keeps pointing at the other.
        this.node.attach((AbstractNode) null);
        this.node = null;
        return true;
    }

    @NonNull
    public abstract NodeType2 getType();

    public String getTypeName() {
        return getType().name();
    }

    @Override
    public String toString() {
        // Formats the type name and the range min, max and length with a message template.
        return String.format(messages[3], getType().toString(), getBounds().getMin(), getBounds().getMax(), getBounds().getLength());
    }

    public final boolean setBounds(long start, long length) {
        this.bounds.setBounds(start, length);
        return true;
    }

    /** Same as setBounds(start,length)
     * @see #setBounds(long, long)
     */
    public final boolean setBounds(LongRange range) {
        bounds.set(range);
        return true;
    }

    /** @return a fresh LongRange, containing the bounds, with the start moved back by the header size of the type. */
    @NonNull
    public final LongRange getBoundsCopy() {
        // For example, with min 100, max 200 and a header size of 8, the copy spans 92 to 200 and
        // this node's own bounds stay unchanged.
        return new LongRange(getAdjustedStart(), bounds.getMax());
    }

    public final long getAdjustedStart() {
        return bounds.getMin() - getType().getHeaderSize();
    }

    public final boolean setBoundsOffset(long start, long length) {
        // The given start is treated as the data start and moved back by the header size, so start
        // 50 with a header size of 8 stores 42.
        this.bounds.setBounds(start - getType().getHeaderSize(), length);
        return true;
    }

    @NonNull
    public final LongRange getBounds() {
        return this.bounds;
    }

    public final long getRangeStart() {
        return this.bounds.getMin();
    }

    public final long getRangeEnd() {
        return this.bounds.getMax();
    }

    public final long getRangeLength() {
        return this.bounds.getLength();
    }

    public final boolean isEmpty() {
        return 0L == this.bounds.getLength();
    }

    protected void extend(long deltaLength) {
        bounds.setBounds(getRangeStart(), getRangeStart()+deltaLength);
    }

    public File getFile() {
        // Needs an owning container; without one, getNode returns null and this call, like the two
        // below, throws NullPointerException.
        return getNode().rootPayload().getFile();
    }

    public File getAbsoluteFile() {
        return this.getNode().rootPayload().getAbsoluteFile();
    }

    public boolean hasFile() {
        return this.getNode().rootPayload().hasFile();
    }

    public boolean isContainer() {
        return false;
    }

    public boolean hasNext() {
        return null != getNext();
    }

    public final void setFlag(boolean isLeaf) {
        // Stores the leaf state so that later isLeaf calls skip the ancestor search.
        this.cachedLeaf = isLeaf;
    }

    @Nullable2
    public AbstractNode getNext() {
        // The base node has no successor; nodes that chain override this together with linkTo.
        return null;
    }

    protected boolean linkTo(@Nullable2 AbstractNode node) {
        return false;
    }

    @Nullable2
    protected AbstractNode createCopy() {
        // Only containers are copied; for any other node the result is null.
        if(false == isContainer()) {
            return null;
        }

        AbstractNode copy = this.copy();
        // The copy gets the opposite leaf state, is linked back to this node, and has its bounds
        // reset so that a new range can be recorded when it is written.
        copy.setFlag(!this.isLeaf());
        copy.linkTo(this);
        copy.getBounds().reset();
        return copy;
    }

    @Nullable2
    public AbstractNode getOrCreateNext() {
        if(false == this.hasNext()) {
            // With the base linkTo, which refuses every link, getNext stays null afterwards.
            this.linkTo(this.createCopy());
        }
        return getNext();
    }

    /** @return a RandomAccessFile on the file of this node.
     * Use {@link #openChannelStream(RandomAccessFile)} for a stream on it.
     * The caller has to close it. */
    public RandomAccessFile openRandomAccess() throws FileNotFoundException {
        return new RandomAccessFile (getFile(), "");
    }

    public boolean isLeaf() {
        if(null == cachedLeaf) {
            // A node without an owner counts as a leaf, and that answer is not cached, so a later
            // setNode can still change the result.
            if(!this.hasNode()){
                return true;
            }

            // A node with an owner is a leaf when it has no ALLNODE_HEAVY_DATA ancestor, and the
            // answer is cached.
            cachedLeaf = null == this.getNode().findAncestor(NodeType2.ALLNODE_HEAVY_DATA);
        }

        return cachedLeaf;
    }

    @Nullable2
    public Bindable getMetadata() {
        return null;
    }

    protected final boolean writeNode(CountingDataInput in) throws IOException {
        // The min is taken before writeBody and the max after it, so the bounds span exactly the
        // bytes the body wrote.
        getBounds().setMin(in.getPosition());
        try {
            if (!writeBody(in)) {
                // A false result from writeBody is only logged; the max is still set, afterWrite
                // still runs, and the method returns true.
                Logging.LOGGER.error(new StringBuilder(messages[1]).append(toString()).toString());
            }
        } catch (IOException ioe) {
            throw ioe;
        }

        getBounds().setMax(in.getPosition());
        afterWrite();
        return true;
    }

    /**
     * Hook that runs after both bounds are set; it does nothing by default.
     */
    protected void afterWrite() {
    }

    /**
     * Writes nothing by default and reports success; subclasses supply the data used by
     * writeWithSize.
     */
    public boolean writeData(DataOutputStream dataOut) throws IOException {
        return true;
    }

    public boolean writeBody(CountingDataInput in) throws IOException {
        return true;
    }

    public final boolean writeWithSize(DataOutputStream dataOut) throws IOException  {
        // The data goes into memory first so that its byte count is known before anything reaches
        // dataOut.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(2400);
        DataOutputStream dataOutBuffer = new DataOutputStream (buffer);

        try {
            // If writeData returns false, nothing is written to dataOut and the bounds are left
            // unchanged.
            if(false == writeData(dataOutBuffer)) {
                return false;
            }
        } catch (IOException ioe) {
            throw ioe;
        }

        // size prefix first, then the buffered data
        dataOut.writeInt(dataOutBuffer.size());
        // The bounds cover the data without the 4-byte size prefix; for example, with dataOut at
        // 10 bytes and 30 bytes of data, the prefix ends at 14 and the bounds become 14 to 44.
        this.getBounds().setMin(dataOut.size());

        buffer.writeTo(dataOut);

        this.getBounds().setMax(dataOut.size());

        return true;
    }

    /**
     * Opens a stream on the file of this node.
     * @param mark whether to skip to the start of the range
     * @return the stream, or null if the file is missing or the start could not be reached
     */
    @Nullable2
    protected InputStream openStream(boolean mark) throws IOException {
        // A missing file gives null rather than an exception.
        if(FileHelper.isMissing(getFile())) {
            return null;
        }

        InputStream input = new FileInputStream(getFile());
        if(mark) {
            long skipped = getRangeStart();
            // skip may move fewer bytes than asked; any shortfall closes the stream and returns
            // null, so the caller never reads from the wrong offset.
            if(skipped != input.skip(skipped)) {
                input.close();
                return null;
            }
        }

        return input;
    }

    /** Uses the channel of the given RandomAccessFile for streaming.
     * @return a stream positioned at the start of the range
     * @throws IOException
     */
    @NonNull
    protected InputStream openChannelStream(@NonNull RandomAccessFile rafi) throws IOException {
        // The stream reads through the file's channel, so reading it advances the channel position
        // and closing it closes the channel.
        return Channels.newInputStream(rafi.getChannel().position(getRangeStart()));
    }

    /**
     * Uses openChannelStream on a fresh RandomAccessFile.
     * @return the {@link InputStream}, which the caller has to close.
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException {
        // The RandomAccessFile is not kept anywhere else, so the returned stream is the caller's
        // only handle to it.
        return openChannelStream(openRandomAccess());
    }

    /** Copies dataLength bytes of the given file into dataOut.
     * @return false if the file is missing, fewer bytes were copied or copying failed
     *  */
    public boolean copyFileInto(@NonNull DataOutputStream dataOut,long dataLength, @Nullable2 File input) {
        // Rejects a missing file and a File with an empty path before anything is opened.
        if(FileHelper.isMissing(input) || new File("").equals(input)) {
            Logging.LOGGER.error(new StringBuilder(messages[5]).append(input).toString());
            return false;
        }

        try (FileInputStream fi = new FileInputStream(input)) {
            // Copies at most dataLength bytes from the start of the file and returns the count; a
            // shorter file gives a smaller count, which is logged with both numbers and returns
            // false.
            long dataRests = IOUtils.copyLarge(fi, dataOut, 0, dataLength);
            if (dataLength != dataRests) {

                Logging.LOGGER.error(new StringBuilder(messages[0]).append(dataLength)
                        .append(messages[4]).append(dataRests)
                        .append(messages[7]).append(input).toString());
                return false;
            }
            return true;
        } catch(Exception e) {
            Logging.LOGGER.error(Logging.describe(e));
            return false;
        }
    }

    public boolean differsInLeafState(@Nullable2 AbstractNode other) {
        if(null == other) {
            return false;
        }

        // True when exactly one of the two nodes is a leaf; a null other counts as no difference.
        return other.isLeaf() ^ this.isLeaf();
    }

    public AbstractNode findNodeWith(@NonNull ContainerNode start, SearchMode mode) {
        // Searches from start for the first container whose payload has the opposite leaf state to
        // this node.
        return start.findDescendantPayload((ContainerNode cn) -> this.differsInLeafState(cn.getPayload()), mode);
    }

    public AbstractNode ensureNext() {
        if(hasNext()) {
            return this.getNext();
        }

        // The found node is linked from this node and then back to it, so each points at the
        // other; when nothing is found, null results.
        this.linkTo(this.findNextNode());
        if(hasNext()) {
            getNext().linkTo(this);
        }

        return this.getNext();
    }

    @Nullable2
    public AbstractNode findNextNode() {
        ContainerNode mynode = getParentNode();
        if(null == mynode) {
            return null;
        }

        // The search needs a parent container with a direct ALLNODE_HEAVY_DATA child; without a
        // parent it returns null, and without the child it logs an error and returns null.
        ContainerNode next = mynode.findNode(NodeType2.ALLNODE_HEAVY_DATA, SearchMode.CHILD_DIRECT);
        if(null == next) {
            Logging.LOGGER.error(messages[6]);
            return null;
        }

        ContainerNode startNode;
        // A leaf searches from the heavy-data child, while a non-leaf searches from the LOCATOR
        // node found depth-first below the parent.
        if(isLeaf()) {
            startNode = next;
        } else {
            startNode = mynode.findNode(NodeType2.LOCATOR, SearchMode.DFS);
        }

        if(null == startNode) {
            Logging.LOGGER.error(new StringBuilder(messages[2]).append(this).toString());
            return null;
        }

        AbstractNode found = this.findNodeWith(startNode, SearchMode.DFS);
        if(null == found) {
            Logging.LOGGER.error(new StringBuilder(messages[8]).append(getTypeName()).toString());
            return null;
        }

        return found;
    }

    /**
     * BlockContent defaults: there are no children, name, properties or attributes unless a
     * subclass overrides them.
     */
    @Override
    @Nullable2
    public Stream<PropertyKey> getChildren() {
        return null;
    }

    @Override
    @Nullable2
    public String getName2() {
        return null;
    }

    @Override
    @Nullable2
    public Object getProperty(String k, String... args) {
        return null;
    }

    @Override
    @Nullable2
    public Collection<MenuEntry2> findAttributes(MouseTarget target) {
        return null;
    }

    /**
     * Replaces the table shared by every node.
     */
    public static void setStringTable(String[] table) {
        stringTable = table;
    }

    /** @return the stringTable for external use */
    public static String[] getStringTable() {
        return stringTable;
    }
    static{
        // Builds messages by cutting a packed string into chunks, with each chunk's length read
        // from the char just before it. Each char is XOR-ed with a key and a mask cycled over
        // seven values by index; two stages use different sources and keys.
        String[] stringTableHelper = new String[9];
        int count = 0;
        AbstractNode.setStringTable(null);
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u001f';
        int position = -1;
        outer:
        while(true){
            int key = 4;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chunkChars = chunk.toCharArray();
                int index = 0;
                // XOR each char with the key and a mask rotating over 7 values
                do {
                    chunkChars[index] = (char)(chunkChars[index] ^ (key ^ ((index % 7 == 0) ? 106 : ((index % 7 == 1) ? 4 : ((index % 7 == 2) ? 84 : ((index % 7 == 3) ? 121 : ((index % 7 == 4) ? 61 : ((index % 7 == 5) ? 58 : 39))))))));
                    index++;
                } while (index < chunkChars.length);
                String decoded = new String(chunkChars).intern();
                stringTableHelper[count++] = decoded;
                position += chunkLength;
                if (position < encodedLength) {
                    chunkLength = encoded.charAt(position);
                    if (stage != 0) {
                        continue outer;
                    }
                } else if (stage == 0) {
                    // This is the only exit: messages is assigned when the second stage runs out
                    // of input.
                    messages = stringTableHelper;
                    break outer;
                } else {
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = '\t';
                    position = -1;
                }
                key = 37;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
}
