/*
 * Reads the pixels of an entity's cached images block by block, within a value range, as a stream
 * of positioned colors. The constructor takes the depth, color and gray images from the entity's
 * cache owner and keeps them for the readiness checks and the size estimate. Each call to
 * iteratorFrom builds a new ImagePixelIterator with the stored flags. The point count is set from
 * outside, counted by a full pass scaled by image areas, or estimated from sizes when neither has
 * run. Message texts come from the SYM table, which the static block fills when the class loads.
 */
package unnamed;

import geometry.Point2;
import app.graphics.ImageRef;

import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

/**
 * Consulta que percorre os pixels das imagens de uma entidade, em blocos
 * e dentro de um intervalo de valores.
 */
public class TileScanner implements Queryable
{
	private final ImageRef sourceBounds;
	private final ImageRef maskBounds;
	private final ImageRef targetBounds;
	private final Entity ent;
	private final RecordFilter nc;
	private final int blockSize;
	private final DoubleRange range;
	/**
	 * Null until setCachedTotal or computeCachedTotal stores a value; while it is null, getCount
	 * falls back to an estimate.
	 */
	private Long cachedTotal = null;
	/**
	 * Flag bits passed to every iterator that iteratorFrom builds.
	 */
	private int mode;

	public static int FLAG_A = 1, FLAG_B = 2, FLAG_C = 4, FLAG_D = 8, FLAG_E = 16;

	/** Flags of the pixel iterator: points placed by the entity's view matrix, read column by column, empty pixels kept. */
	public static final int USE_CAMERA = 1, EMIT_EMPTY = 4, COLUMN_MAJOR = 8;

	@Override
	public Stream<PositionedColor> stream (int contents, boolean withCodes)     {
		// Removes null elements from the default stream, so consumers only receive actual points.
		return Queryable.super.stream(contents, withCodes)
					  .filter(Objects::nonNull);
	}

	/**
	 * true gives FLAG_A | FLAG_D = 9, and false gives FLAG_B | FLAG_D = 10.
	 */
	private static int readFlags (boolean face){     return (face ? FLAG_A : FLAG_B) | FLAG_D;      }

	public TileScanner (Entity entity , RecordFilter newcomb, int blockSize, double start, double end, boolean asPositions){
		this(entity, newcomb, blockSize, start, end, readFlags(asPositions));
	}

	public TileScanner (Entity entity , RecordFilter newcomb, int blockSize, double start, double end, int contents)   {
		CacheOwner modtable = entity.getCacheOwner();

		// Without a cache owner there are no images to read, so construction fails and the message
		// carries the entity name.
		if (modtable == null) {
			throw new IllegalArgumentException(SYM[1] + entity.getName());
		}
		this.sourceBounds = modtable.getImage(TextureFormat.DEPTH_ORIG);
		this.maskBounds = modtable.getImage(TextureFormat.COLOR_ORIG);
		this.targetBounds = modtable.getImage(TextureFormat.GRAY_ORIG);
		this.mode = contents;

		this.ent = entity;
		this.nc = newcomb;
		this.blockSize = blockSize;
		this.range = new DoubleRange(start, end);
	}

	public void setCachedTotal (long l)			{
		cachedTotal = Long.valueOf(l);
	}

	/** The flags of a query of points placed by the view matrix and read column by column: readFlags(true). */
	public static final int DEFAULT_FLAG = USE_CAMERA | COLUMN_MAJOR;

	/** Counts the points now by reading them: {@link #computeCachedTotal()}. */
	public void load() {
		computeCachedTotal();
	}

	/** Takes the estimate for the count of points, without reading them: {@link #setCachedTotal(long)}. */
	public void loadWithLimit(long estimate) {
		setCachedTotal(estimate);
	}

	/** The count of points: {@link #getCount()}. */
	public long getLoadedBytes() {
		return getCount();
	}

	public void computeCachedTotal (){
		int max = MapViewController.getDefaultExitCode();
		CacheOwner mcmr = ent.getCacheOwner();
		long count = 1;

		if (mcmr == null) {
			Log.Logs.error(SYM[2] + ent.getName());
			return;
		}

		ImageRef sourceTexture = mcmr.getImage(TextureFormat.DEPTH_ORIG);
		ImageRef renderedTexture = mcmr.getImage(TextureFormat.DEPTH_Z);

		try {
			// This counting pass uses its own fixed flags and does not depend on mode.
			Iterator<PositionedColor> it =   new ImagePixelIterator(ent, null, nc, blockSize, range, false, FLAG_A | FLAG_D);

			// com max igual a zero o primeiro elemento é lido sem consultar hasNext
			boolean checkNext = max != 0;
			while (true) {
				if (checkNext) {
					if (!it.hasNext()) {
						break;
					}
					checkNext = false;
				} else {
					// Only non-null elements raise the count, which starts at 1.
					count += it.next() != null ? 1: 0;
					checkNext = true;
				}
			}

		} catch (Exception cause){       Log.Logs.error(Log.format(cause)); }

		// Scales the count by the ratio of the source area to the rendered area. For example, a
		// count of 1001 with a 200x200 source and a 100x100 render gives 1001 * 4.0 = 4004. A zero
		// rendered area makes the ratio infinite, and the long cast turns that into
		// Long.MAX_VALUE. If the pass threw an exception, the scaling still applies to the count
		// reached so far.
		this.cachedTotal = (long)((count * ((double) (sourceTexture.getWidth2() * sourceTexture.getHeight2())/(renderedTexture.getWidth2() * renderedTexture.getHeight2()))));
	}

	@Override
	public long getCount ()    {
		int b = MapViewController.getExitCode();
		if (cachedTotal != null) {
			return cachedTotal;
		}
		int size;
		// Uses the source width only when it is above 1 and the exit code is 0; otherwise it uses
		// the entity size. For example, a width of 100 gives 100 * 100 / 2 = 5000.
		if (sourceBounds.getWidth2() > 1) {
			size = sourceBounds.getWidth2();
			if (b != 0) {
				size = ent.getSize();
			}
		} else {
			size = ent.getSize();
		}
		return size * size / 2;
	}

	@Override
	public CompletableFuture<Boolean> whenReady ()     {
		return CompletableFuture.completedFuture(true);
	}

	@Override
	public BoundingBox2 buildResult (ConversionOptions bf, UnaryOperator<PositionedColor> wildcard){
		// With enabled options, the result is a box at the entity position, grown by the label
		// value found for the entity name; otherwise the default result is built.
		if (bf != null && bf.enabled) {
			BoundingBox2 centroid = new BoundingBox2();
			centroid.include((Point2)ent.getPosition());
			centroid.expand((double) bf.findLabel(ent.getName()));
			return centroid;
		}
		return Queryable.super.buildResult(bf, wildcard);
	}


	@Override
	public Iterator<PositionedColor> iteratorFrom (int pos) {
		// Each call starts a new iterator with the stored mode and no bounding rectangle.
		return createTileIterator(ent, null, nc, blockSize, range, mode);
	}

	@Override
	public boolean isSeekable ()  {
		// The source image must be loaded, together with at least one of the mask and target
		// images.
		return sourceBounds.isLoaded()
				&& (maskBounds.isLoaded()
				|| targetBounds.isLoaded());
	}

	@Override
	public boolean isWritable (){
		return sourceBounds.isValid()
				&& (maskBounds.isValid()
				|| targetBounds.isValid());
	}

	@Override
	public String getName ()       {     return MessageFormat.format(SYM[0], ent.getName(), range.getMin(), range.getMax());   }

	private static ImagePixelIterator createTileIterator (Entity t , Rectangle bounds, RecordFilter pf, int blockSize, DoubleRange range, int contents){
		return new ImagePixelIterator(t, bounds, pf, blockSize, range, true, contents);
	}

	public static double computeFraction (TileScanner bar)  {
		// For example, a range center of 200 gives 200 * 0.005 / 10 = 0.1.
		return (bar.range.getCenter() * 0.005)/10;
	}


    private static final String[] SYM;
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0019';
        int position = -1;
        // Splits packed into chunks. The first chunk length is 0x19, and each later length is the
        // character that follows the previous chunk. Each decoded chunk fills the next slot of
        // SYM.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 11;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 44;
                        break;
                    case 4:
                        key = 85;
                        break;
                    case 5:
                        key = 15;
                        break;
                    default:
                        key = 10;
                        break;
                }
                // The mask is 56 XOR a key that cycles through seven values by character index.
                chars[index] = (char) (chars[index] ^ (56 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // Ends the loop once the position passes the end of packed.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        SYM = decoded;
    }

}
