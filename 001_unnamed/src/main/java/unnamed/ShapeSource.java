/*
 * Adapts a ByteOrderConfig to Queryable so that its entries can be read as positioned, coloured
 * points. Size comes from the source's byte count, and the point count is the sum of its entries'
 * counts. iteratorFrom wraps the entries' iterator in a ShapeIterator, together with this source's
 * transform, mapper, file and index and a fresh MutableStyle. Readiness is reported as already
 * complete. describe joins the package-visible label and the name with strings from a decoded
 * table.
 */
package unnamed;

import geometry.Matrix4dExt;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

class ShapeSource implements Queryable {

    private final ByteOrderConfig source;
    private final Matrix4dExt transform;
    private final Function mapper;
    private final File file;
    private final int index;
    /**
     * Package-visible and not set by the constructor; if it is never assigned, describe appends
     * the text "null".
     */
    String label;
    private final String name;
    /**
     * Holds two strings that describe places around the label.
     */
    private static final String[] strings;

    static {
        // Decodes the length-prefixed string table.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 4;
        int position = -1;
        while (true) {
            String chunk = data.substring(++position, position + chunkLength);
            decoded[count++] = decode(chunk, 50);
            if ((position += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Undoes the XOR encoding: each character is XORed with the key combined with a mask picked by
     * its position modulo 7.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int position = 0;
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 5;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[position] = (char) (chars[position] ^ (key ^ mask));
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    /**
     * bundleName becomes the value that getName returns.
     */
    ShapeSource(ByteOrderConfig source, String bundleName, Matrix4dExt transform, Function mapper,
            File file, int index) {
        this.source = source;
        this.name = bundleName;
        this.transform = transform;
        this.mapper = mapper;
        this.file = file;
        this.index = index;
    }

    /** The size of the point file, in bytes. */
    public long size() {
        return source.sizeBytes();
    }

    /** The number of points of the file's data sets. */
    @Override
    public long getCount() {
        // Summed as a long; a source with no entries gives 0.
        long count = 0;
        for (Panel panel : source.entries()) {
            count += panel.getCount();
        }
        return count;
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        // The future is already complete, so callers' continuations run without waiting.
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public Iterator<PositionedColor> iteratorFrom(int sampleIndex) {
        // Each call makes its own style object, so two iterators never share one.
        MutableStyle reusable = new MutableStyle();
        Iterator baseIt = source.entries().iterator();
        return new ShapeIterator(this, transform, reusable, baseIt, mapper, file, index);
    }

    public boolean canSplit() {
        return true;
    }

    public boolean canMerge() {
        return true;
    }

    /** The points are read from the start of the file on, whatever index is asked. */
    @Override
    public boolean isSeekable() {
        return false;
    }

    /** A point file is only read. */
    @Override
    public boolean isWritable() {
        return false;
    }

    /** The name of the bundle the points belong to. */
    @Override
    public String getName() {
        return name;
    }

    /**
     * The result is the second table string, the label, the first table string and the name, in
     * that order.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[1]);
        sb.append(label);
        sb.append(strings[0]);
        sb.append(name);
        return sb.toString();
    }
}
