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
    String label;
    private final String name;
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

    ShapeSource(ByteOrderConfig source, String bundleName, Matrix4dExt transform, Function mapper,
            File file, int index) {
        this.source = source;
        this.name = bundleName;
        this.transform = transform;
        this.mapper = mapper;
        this.file = file;
        this.index = index;
    }

    @Override
    public long size() {
        return source.sizeBytes();
    }

    @Override
    public CompletableFuture<Boolean> readyFuture() {
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public Iterator<PositionedColor> iterate(int sampleIndex) {
        MutableStyle reusable = new MutableStyle();
        Iterator baseIt = source.entries().iterator();
        return new ShapeIterator(this, transform, reusable, baseIt, mapper, file, index);
    }

    @Override
    public boolean canSplit() {
        return true;
    }

    @Override
    public boolean canMerge() {
        return true;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[1]);
        sb.append(label);
        sb.append(strings[0]);
        sb.append(name);
        return sb.toString();
    }
}
