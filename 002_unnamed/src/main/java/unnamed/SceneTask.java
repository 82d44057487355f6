package unnamed;

import geometry.Matrix4dExt;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

class SceneTask implements Queryable {

    private final ScanSource source;
    String label;
    private final String sourceName;
    private final Matrix4dExt transform;
    private final Function mapper;
    private final File outputFile;
    private final int samples;

    SceneTask(ScanSource source, String sourceName, Matrix4dExt transform, Function mapper, File outputFile, int samples) {
        this.source = source;
        this.sourceName = sourceName;
        this.transform = transform;
        this.mapper = mapper;
        this.outputFile = outputFile;
        this.samples = samples;
    }

    @Override
    public long getCount() {
        return source.getCount();
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public Iterator<PositionedColor> iteratorFrom(int threadIndex) {
        ColoredVertex output = new ColoredVertex();
        Iterator sourceIterator = source.getItems().iterator();
        return new SampleIterator(this, transform, output, sourceIterator, mapper, outputFile, samples);
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isSplittable() {
        return true;
    }

    /** The points are read from the start of the scan on, whatever index is asked. */
    @Override
    public boolean isSeekable() {
        return false;
    }

    /** A scan is only read. */
    @Override
    public boolean isWritable() {
        return false;
    }

    /** The name of the source the points come from. */
    @Override
    public String getName() {
        return sourceName;
    }

    public String describe() {
        return STRINGS[0] + label + STRINGS[1] + sourceName;
    }

	private final static String[] STRINGS;

	// decodes the packed string table: each chunk is XOR-ed with a fixed key and a rotating mask
	static
    {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 66;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 91;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 51;
						break;
					default:
						mask = 33;
						break;
				}
				chars[index] = (char) (chars[index] ^ (30 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		STRINGS = decoded;
    }
}
