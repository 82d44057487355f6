/*
 * Walks a rectangle of a depth grid cell by cell and turns each cell into one colored, positioned
 * point, written into a single reused sink. The constructor gets the depth grid and the color and
 * gray images from the entity's cache owner. It also loads index and aux images when files for
 * them exist next to the entity's file, and it computes scales that map grid coordinates onto each
 * image's pixels. next reads the cell under the cursor, calls advance to move the column/row
 * cursor, then filters by depth and fills the sink; hasNext compares the cursor with the bounds.
 * Callers check hasNext before each next, handle null results, and copy the sink's values before
 * the next call overwrites them.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Vector3Ext;
import geometry.Matrix4dExt;
import app.graphics.Filter;
import app.graphics.FilterMode;
import app.graphics.Grid;
import app.graphics.ImageRef;
import annotations.Nullable2;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * An iterator over pixel data from an image map entity.
 */
public final class ImagePixelIterator implements Iterator<PositionedColor> {

    /**
     * When true, next drops its references to the color, alpha and grid data once the last cell
     * has been produced.
     */
    private static final boolean useCache = true;
    private static final boolean useLocalOffset = true;
    private static final boolean useScaling = false;

    /**
     * The decoded message texts.
     */
    private static final String[] strings;

    /**
     * Pixel output.
     */
    private final PrimitiveSink sink;

    /**
     * The params.
     */
    private final RecordFilter sourceParams;
    /**
     * The map depth grid.
     */
    @Nullable2
    private Grid grid;
    /**
     * The color image.
     */
    private BufferedImage colorImage;
    /**
     * The alpha image.
     */
    private BufferedImage alphaImage;
    /**
     * The index image.
     */
    private BufferedImage indexImage;
    /**
     * The index scale, or 0.0.
     */
    private final double indexScale;
    /**
     * The aux image.
     */
    private BufferedImage auxImage;
    /**
     * The aux scale, or 0.0.
     */
    private final double auxScale;
    /**
     * The bounds to iterate.
     */
    private final Rectangle bounds;
    /**
     * The viewer matrix.
     */
    private final Matrix4dExt camera;
    /**
     * The position of the current pixel.
     */
    private final Point3dExt point = new Point3dExt();
    /**
     * Scratch index-based direction vector.
     */
    private final Vector3Ext scratch = new Vector3Ext();
    /**
     * Scratch instance.
     */
    private final Normal helper = new Normal();
    /**
     * The current column.
     */
    private int column = 0;
    /**
     * The current row.
     */
    private int row = 0;
    /**
     * Whether to walk down each column before moving to the next one.
     */
    private boolean columnMajor = true;
    /**
     * The color scale, or 0.0.
     */
    private final double colorScale;
    /**
     * The alpha scale, or 0.0.
     */
    private final double alphaScale;
    /**
     * The pass to write.
     */
    private final int pass;
    /**
     * The depth filter range.
     */
    private DoubleRange filter;
    /**
     * Whether to emit empty pixels instead of returning null.
     */
    private boolean emitEmpty;

    // Decodes the message texts used by this class.
    static {
        // Seven entries; the constructor reads indexes 0 through 6.
        final String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int index = -1;
        int key = 69;
        boolean lastPart = false;
        while (true) {
            // The pre-increment skips the length character in front of each chunk; on the first
            // pass index goes from -1 to 0.
            final char[] chars = packed.substring(++index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                // Each character is XORed with the running key and with a mask chosen by its
                // position modulo 7.
                chars[pos] ^= key ^ mask;
            } while (++pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character right after a chunk holds the next chunk's length.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastPart)
                break;
            // After the first source is used up, the loop switches once to a second source with
            // its own key and first chunk length, and it breaks after that one.
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '9';
            index = -1;
            key = 43;
        }
        strings = decoded;
    }

    /**
     * Instantiates a new image pixel iterator.
     *
     * @param entity the entity
     * @param bounds the bounds to iterate, or null for the whole grid
     * @param sourceParams the params
     * @param pass the pass to write
     * @param filterRange the filter range
     * @param origin whether to read the original layers
     * @param flags the flag options
     */
    public ImagePixelIterator(final Entity entity, final Rectangle bounds,
            final RecordFilter sourceParams, final int pass, final DoubleRange filterRange,
            final boolean origin, final int flags) {
        // A single sink is created here and returned by every call to next.
        this.sink = new MutableStyle();

        final Filter filter = Filter.ofWeak(this);
        final CacheOwner cacheOwner = entity.getCacheOwner();
        // The exception message is a fixed text followed by the entity's name.
        if (cacheOwner == null)
            throw new IllegalArgumentException(ImagePixelIterator.strings[3] + entity.getName());

        final ImageRef colorOwner, alphaOwner;
        // origin selects the ORIG layers, loaded through locate and load, instead of the Z layers
        // returned by getImage.
        if (origin) {
            this.grid = cacheOwner.getGrid(TextureFormat.DEPTH_ORIG, filter,
                    true);
            colorOwner = cacheOwner.load(cacheOwner.locate(TextureFormat.COLOR_ORIG));
            alphaOwner = cacheOwner.load(cacheOwner.locate(TextureFormat.GRAY_ORIG));
        } else {
            this.grid = cacheOwner.getGrid(TextureFormat.DEPTH_Z, filter,
                    true);
            colorOwner = cacheOwner.getImage(TextureFormat.COLOR_Z);
            alphaOwner = cacheOwner.getImage(TextureFormat.GRAY_Z);
        }

        this.colorImage = colorOwner.getImage();
        this.alphaImage = alphaOwner.getImage();

        final GridSettings config = entity.getMetadata();
        String prefix = entity.getDirectory().resolve(config.getFolder())
                .resolve(config.getFileName()).toString();
        if (prefix.endsWith(ImagePixelIterator.strings[6]))
            prefix = prefix.substring(0, prefix.length()
                    - ImagePixelIterator.strings[2].length());

        // The index image path is the trimmed prefix plus a suffix and the PNG extension. A
        // missing file leaves indexImage null, and next then skips direction encoding.
        final File indexFile = Paths
                .get(prefix + ImagePixelIterator.strings[1]
                        + ImageFormat.PNG.getExtension())
                .toFile();
        if (indexFile.exists())
            this.indexImage = ColorConverter
                    .readImage(indexFile);

        if (this.indexImage == null) {
            this.indexScale = 0;
        } else {
            // Maps grid coordinates to image pixels so the first and last columns line up. For
            // example, a grid 101 wide and an image 201 wide give a scale of 200/100 = 2.0, so
            // grid column 50 reads image column 100.
            this.indexScale = (this.indexImage.getWidth() - 1)
                    / (double) (this.grid.getWidth() - 1);
        }

        String auxPrefix = entity.getDirectory().resolve(config.getFolder())
                .resolve(config.getFileName()).toString();
        if (auxPrefix.endsWith(ImagePixelIterator.strings[2]))
            auxPrefix = auxPrefix.substring(0, auxPrefix.length()
                    - ImagePixelIterator.strings[2].length());

        final File auxFile = Paths.get(auxPrefix + ImagePixelIterator.strings[4]
                + ImageFormat.PNG.getExtension()).toFile();
        if (auxFile.exists())
            this.auxImage = ColorConverter.readImage(auxFile);

        // Same corner-aligned scale as for the index image; 0 marks a missing aux image.
        if (this.auxImage == null)
            this.auxScale = 0;
        else
            this.auxScale = (this.auxImage.getWidth() - 1.0)
                    / (this.grid.getWidth() - 1.0);

        // Starts the reused sink with an empty data array.
        this.sink.setData(new long[0]);
        if (this.colorImage == null)
            this.colorScale = 0;
        else
            this.colorScale = (this.colorImage.getWidth() - 1) / (double) (this.grid.getWidth() - 1);
        if (this.alphaImage == null)
            this.alphaScale = 0;
        else
            this.alphaScale = (this.alphaImage.getWidth() - 1) / (double) (this.grid.getWidth() - 1);

        // With no bounds given, the whole grid width is used with the layer height. For example, a
        // grid 480 high with layer size 240 gives Rectangle(0, 0, width, 240). If the layer size
        // is larger than the grid, a warning is logged and the full grid height is used.
        if (bounds == null) {
            final int height = this.grid.getHeight();
            final int layerSize = config.getLayerSize(height);
            if (layerSize > height) {
                Log.LOGGER.warn(ImagePixelIterator.strings[0]
                        + entity.getName()
                        + ImagePixelIterator.strings[5]);
                this.bounds = new Rectangle(0, 0, this.grid.getWidth(), height);
            } else {
                this.bounds = new Rectangle(0, 0, this.grid.getWidth(), layerSize);
            }
        } else {
            this.bounds = bounds;
        }
        // Each flag is tested with (flags & F) == F. Without USE_CAMERA the camera is null, and
        // that null is passed on to computePoint and readDirectionByQuality.
        if ((flags & TileScanner.USE_CAMERA) == TileScanner.USE_CAMERA)
            this.camera = entity.getTransform();
        else
            this.camera = null;

        this.columnMajor = (flags & TileScanner.COLUMN_MAJOR) == TileScanner.COLUMN_MAJOR;
        this.emitEmpty = (flags & TileScanner.EMIT_EMPTY) == TileScanner.EMIT_EMPTY;
        this.sourceParams = sourceParams;
        this.pass = pass;
        this.filter = filterRange;
    }

    @Override
    public PositionedColor next() {
        final int lx = this.bounds.x + this.column;
        final int ly = this.bounds.y + this.row;
        int pass = this.pass;
        // The cursor is moved before any early return, so a cell rejected with null is still
        // consumed.
        this.advance();

        final double depth = this.grid.getDepth(lx, ly);
        FilterMode mode = this.grid.getMode(lx, ly);

        // A cell is empty when its depth is outside the filter range or the grid can't compute a
        // point for it. computePoint writes its result into the shared point.
        if ((!this.filter.contains(depth))
                || (!this.grid.computePoint(this.camera, lx, ly,
                        this.sourceParams, this.point))) {
            if (!this.emitEmpty)
                return null;
            // Empty cells are emitted at the origin with mode NOPOINT and pass -1, so consumers
            // can tell them apart.
            this.point.set(0.0F, 0.0F, 0.0F);
            mode = FilterMode.NOPOINT;
            pass = -1;
        }
        try {
            int alphaVal = 0;
            // Only the low 8 bits of the alpha image's RGB value are used; with no alpha image the
            // alpha is 0.
            if (this.alphaImage != null)
                alphaVal = this.alphaImage.getRGB(
                        (int) Math.round(lx * this.alphaScale),
                        (int) Math.round(ly * this.alphaScale))
                        & 0xFF;

            int img = 0;
            if (this.colorImage != null) {
                img = this.colorImage.getRGB(
                        (int) Math.round(lx * this.colorScale),
                        (int) Math.round(ly * this.colorScale));
                img = ColorConverter.setChannel(img,
                        ColorChannel.ALPHA, alphaVal);
            } else {
                // With no color image, the color is the alpha value copied into all four ARGB
                // bytes, for example 0x80808080 for alpha 0x80.
                img = alphaVal << 24 | alphaVal << 16 | alphaVal << 8 | alphaVal;
            }
            // The index and offset are reset on every call because the sink keeps values from the
            // previous cell.
            this.sink.setIndex(0);
            if (this.indexImage != null) {
                final int luv = SphereRenderer.readDirectionByQuality(this.indexImage, this.camera,
                        (int) Math.round(lx * this.indexScale),
                        (int) Math.round(ly * this.indexScale),
                        this.scratch, RenderMode.INT);
                // A result of -1 means no direction was read, so the index stays 0. Otherwise the
                // direction left in scratch is packed together with that result.
                if (luv != -1) {
                    this.sink.setIndex(SphereRenderer.encodeDirection(this.scratch.x,
                            this.scratch.y, this.scratch.z, luv));
                }
            }

            this.sink.setOffset(0, 0);
            if (this.auxImage != null) {
                final int gbits = ClusterMode.sample(this.auxImage,
                        (int) Math.round(lx * this.auxScale),
                        (int) Math.round(ly * this.auxScale));
                // The aux sample fills only the first offset component; the second stays 0.
                this.sink.setOffset(gbits, 0);
            }

            // Writes the position, narrowed to float, along with the color, pass and mode; the
            // pass and mode are the ones replaced above for empty cells.
            this.sink.setVertexMaterial((float) this.point.x, (float) this.point.y,
                    (float) this.point.z, img, pass, mode);
        } catch (final Exception e) {
            Log.LOGGER.error(Log.format(e));
        }
        // Once advance has gone past the last cell, the large buffers are released. next must not
        // be called after hasNext returns false.
        if (!this.hasNext()) {
            // Release memory.
            if (ImagePixelIterator.useCache) {
                this.colorImage = null;
                this.alphaImage = null;
                this.grid = null;
            }
        }
        // The same sink object is returned every time, so its contents are valid only until the
        // next call.
        return this.sink;
    }

    /**
     * Advance to next row/Column.
     */
    private void advance() {
        // Column-major walks down the rows of a column, then wraps to row 0 of the next column.
        // For bounds 2 wide and 3 high the order is (0,0),(0,1),(0,2),(1,0), and so on; the walk
        // ends when column reaches 2.
        if (this.columnMajor) {
            if (++this.row < this.bounds.height)
                return;
            this.row = 0;
            ++this.column;
            return;
        } else if (++this.column < this.bounds.width)
            return;
        // Row-major works the same way with the roles swapped: column wraps to 0 and row
        // increases.
        this.column = 0;
        ++this.row;
    }

    /**
     * Returns the number of pixels in the bounds.
     *
     * @return The number of pixels.
     */
    public long pixelCount() {
        // The long cast avoids int overflow; for example, 50000 × 50000 = 2.5 billion is larger
        // than Integer.MAX_VALUE.
        return (long) this.bounds.width * this.bounds.height;
    }

    /**
     * Checks if is there is more coordinates.
     *
     * @return true, if successful
     */
    @Override
    public boolean hasNext() {
        // advance always wraps the inner coordinate back to 0, so the walk ends when the outer
        // coordinate reaches its limit. Zero width or height makes this false from the start.
        return this.row < this.bounds.height && this.column < this.bounds.width;
    }
}
