package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * A panel made of named channels, described by an XML element. Its samples
 * can be read as records or in blocks, or iterated block by block.
 * </p>
 */
public class Dataset implements Iterable<SampleTable> {

    /**
     * A record made for this panel when it is read.
     */
    public final Record2 template;

    /**
     * The channel descriptors of this panel.
     */
    final XmlProperty[] channels;

    /**
     * The names of channels.
     */
    protected final List<String> names;

    /**
     * The encoded length of the channel names list.
     */
    int encodedLength;

    /**
     * The limit of the panel.
     */
    long limit;

    /**
     * The start of the panel.
     */
    long start;

    /**
     * The context of the panel.
     */
    final ByteOrderConfig context;

    static final boolean assertionsDisabled;
    private static final String[] lookupTable;

    /**
     * Reads an instance, using the specified configuration context, from the
     * given element.
     *
     * @param source The source to read.
     * @param context The configuration context.
     */
    public Dataset(ByteOrderConfig context, Element source) throws IOException {
        int debugFlag = ByteOrderConfig.controlFlag();
        this.context = context;

        this.start = Long.parseLong(source.getAttribute(lookupTable[0]));
        this.limit = Long.parseLong(source.getAttribute(lookupTable[8]));
        NodeList channelElements = ((Element) source
                .getElementsByTagName(lookupTable[10]).item(0)).getChildNodes();
        if (channelElements != null) {
            List<Node> channelNodes = new ArrayList<>(channelElements.getLength());
            int i = 0;
            // With a non-zero flag the first pass skips the bounds check
            while (i < channelElements.getLength() || (i == 0 && debugFlag != 0)) {
                Node node = channelElements.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    channelNodes.add(node);
                }

                i++;
            }
            int channelCount = channelNodes.size();
            this.names = new ArrayList<>(channelCount);
            this.channels = new XmlProperty[channelCount];
            i = 0;
            while (i < channelCount || (i == 0 && debugFlag != 0)) {
                Node node = channelNodes.get(i);
                this.channels[i] = new XmlProperty((Element) node);
                String name = this.channels[i].nodeName;
                this.names.add(name);
                i++;
            }
            this.template = new Record2(this);
            encodedLength = 2 + String.join(lookupTable[5], this.names).length()
                    + this.channelCount() * 7;
            if (debugFlag == 0) {
                return;
            }
        }
        throw new IOException(lookupTable[1]);
    }

    /**
     * Reads the next record.
     *
     * @param channels The readers of the channels of this panel.
     * @return A record containing the corresponding values for each of the
     * channels.
     * @throws IOException if there is an error reading the channels.
     */
    public Record2 createResult(SegmentReader[] channels) throws IOException {
        return this.fill(new Record2(this), channels);
    }

    /**
     * Reads the next record, storing the values not in a new Record, but
     * reusing the given one.
     *
     * @param result The result to reuse.
     * @param channels The readers of the channels of this panel.
     * @return A record containing the corresponding values for each of the
     * channels.
     * @throws IOException if there is an error reading the channels.
     */
    public Record2 fill(Record2 result, SegmentReader[] channels) throws IOException {
        int debugFlag = ByteOrderConfig.inverseControlFlag();

        if (!assertionsDisabled && channels.length != this.channels.length) {
            throw new AssertionError(lookupTable[7]);
        }
        int sample = 0;
        // With a zero flag the first pass skips the bounds check
        while (sample < channels.length || (sample == 0 && debugFlag == 0)) {
            SegmentReader seg = channels[sample];

            if (!assertionsDisabled && !seg.hasRemaining()) {
                throw new AssertionError(new StringBuilder(
                        lookupTable[2]).append(
                                this.names.get(sample)).append(lookupTable[9]).append(
                                        seg.position())
                        .append(lookupTable[4]).toString());
            }
            Number value = seg.nextValue();
            result.values[sample] = value;
            sample++;
        }
        return result;
    }

    /**
     * Reads a block of samples.
     *
     * @param size The size to read (how many samples).
     * @param channels The readers of the channels of this panel.
     * @return a sample table containing up to the specified amount of samples
     * for every channel.
     * @throws IOException if there is an error reading the channels.
     */
    public SampleTable createBlock(int size, SegmentReader[] channels) throws IOException {
        SampleTable table = new SampleTable(this, size);
        this.computeRow(table, channels);

        return table;
    }

    /**
     * Reads the next set of rows into the specified sample table.
     *
     * @param result The sample table to store in.
     * @param channels The readers of the channels of this panel.
     * @return The number of rows read and stored.
     * @throws IOException if there is an error reading the channels.
     */
    private int computeRow(SampleTable result, SegmentReader[] channels) throws IOException {
        int debugFlag = ByteOrderConfig.controlFlag();

        if (!assertionsDisabled && channels.length != this.channels.length) {
            throw new AssertionError(lookupTable[3]);
        }
        int sizeLimit = result.sampleCount;
        int sample = 0;
        while (sample < this.channels.length || (sample == 0 && debugFlag != 0)) {
            SegmentReader seg = channels[sample];
            int read = seg.read(result.values[sample], 0, sizeLimit);
            if (read < sizeLimit) {
                if (sample == 0 && debugFlag == 0) {
                    // The first channel decides how many rows are read; the
                    // others must deliver as many.
                    sizeLimit = read;
                } else {
                    throw new IOException(lookupTable[6]);
                }
            }

            sample++;
        }
        return result.cursor = sizeLimit;
    }

    /**
     * Returns the number of channels in this panel.
     *
     * @return an integer equal to or greater than 0.
     */
    public int channelCount() {
        return this.channels.length;
    }

    /** The number of channels (as {@link #channelCount()}). */
    public int getCount() {
        return this.channels.length;
    }

    /**
     * Whether the samples form a grid with known columns and rows. A plain panel has no grid
     * description; panels read with one override this.
     */
    public boolean hasValidSize() {
        return false;
    }

    /**
     * Returns whether the panel has a channel with the specified name.
     *
     * @param name The name to check.
     * @return true if there is a channel with the name.
     */
    public boolean hasBand(String name) {
        return this.names.indexOf(name) != -1;
    }

    /**
     * Returns an iterator over the blocks of this panel.
     *
     * @param blockCount The size parameter for reading iterators.
     * @return iterator over blocks, or an empty iterator if reading failed.
     */
    public Iterator<SampleTable> blocks(int blockCount) {
        try {
            return new BlockReader(this.context.getInput(), this, this.context.settings.readMode)
                    .readBlocks(blockCount);
        } catch (IOException e) {
            Log.logger.error(Log.describe(e));
            return new EmptyIterator(this);
        }
    }

    /**
     * Returns the panel iterator.
     *
     * @return iterator over blocks.
     */
    @Override
    public Iterator<SampleTable> iterator() {
        return this.blocks(ByteOrderConfig.defaultBlockCount);
    }

    /**
     * Returns the limit of the panel.
     *
     * @return the limit.
     */
    public long getLimit() {
        return this.limit;
    }

    static {
        // Decodes the lookup table from two packed, XOR-masked strings
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\n';
        int position = -1;
        int key = 28;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 64;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0014';
            position = -1;
            key = 59;
            lastPart = true;
        }
        lookupTable = decoded;
        assertionsDisabled = !ByteOrderConfig.class.desiredAssertionStatus();
    }
}
