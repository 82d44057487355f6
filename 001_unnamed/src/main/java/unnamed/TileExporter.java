/*
 * Cuts one large source image into a grid of square JPEG tiles and writes one downscaled
 * whole-image file into a per-stem cache folder. It also reports progress to a BackgroundTask, and
 * to an Environment and a Document2 pipeline when they are present. generateTiles drives the whole
 * run. It reads the image size, then reads the pixels whole or as two halves through readRegion.
 * readRegion attaches a TileReadProgressListener, whose callbacks come back through readProgress
 * into updateProgress. generateTiles then resizes the image to a whole number of tiles, writes
 * every tile through writeTile, and records the results on the Entity or saves them through
 * ExcludedKeys. The static messages table, tile geometry and messageCache are shared by all
 * instances, and a non-null messageCache changes both the progress arithmetic and the tile loop.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import app.graphics.FilterStrategy;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;

public class TileExporter implements TileReadProgressListener.ProgressTarget {

    /**
     * Stays -1 until generateTiles sets it to twice the number of tiles that fit down the image
     * height; it then counts tiles across the width and is stored in the metadata.
     */
    public int tileRows;
    public boolean useBorders;
    public boolean exportPieces;
    /**
     * Width of the optional piece export written when exportPieces is set; that image's height is
     * half of this value.
     */
    public int baseWidth;
    private String suffix;
    @Nullable
    private Environment environment;
    private int passCount;
    /**
     * Percent the task had when the current read or tile phase began; readProgress and the tile
     * loop measure their progress from this base.
     */
    float progress;
    Entity item;
    @NonNull
    private Path cacheDir;
    @NonNull
    private File sourceFile;
    private int pageIndex;
    @NonNull
    private String stem;
    public Describable describable;
    private String label;
    public String note;
    public String caption;
    public int orientation;
    public String description;
    public Date timestamp;
    private int zoom;
    private int step;
    private int opacity;
    /**
     * Compared against the source width in pixels: a width at or above this value makes
     * generateTiles read the image as two halves.
     */
    public int maxBytes;
    private double angle;
    private Point3dExt matrix;
    private Vector3Ext axisX;
    private Vector3Ext axisY;
    private Vector3Ext axisZ;
    /**
     * The four static geometry values are assigned only at the end of the static block, so every
     * instance shares them.
     */
    private static int tileSize;
    private static int borderWidth;
    private static int tileWidth;
    private static int tileMargin;
    /**
     * Lower bound for the width of the downscaled projection image; the Entity constructor lowers
     * it from 5000 to 4096.
     */
    public int minSize;
    @NonNull
    private ImportResult reporter;
    /**
     * Static and shared by every instance; when non-null, updateProgress doubles its absolute step
     * and the tile loop writes at least one tile.
     */
    private static String[] messageCache;

    public Point3dExt getMatrix() { return matrix; }
    public void setMatrix(Point3dExt newVal) { matrix = newVal; }
    private double getAngle() { return angle; }
    /**
     * Cache folder for this image is the given cache directory plus the stem, so exporters with
     * different stems never share a folder.
     */
    public Path getCacheDir() { return cacheDir.resolve(getStem()); }
    public Path getOutputPath() { return getCacheDir().resolve(Entity.NAMES.fileName(getStem(), true)); }

    /**
     * Sets the defaults that every other constructor starts from by calling this() first.
     */
    protected TileExporter() {
        tileRows = -1;
        useBorders = true;
        exportPieces = false;
        baseWidth = 4096;
        suffix = messages[17];
        passCount = 0;
        note = "";
        caption = "";
        orientation = 0;
        description = "";
        timestamp = new Date();
        zoom = 0;
        step = 1;
        opacity = 255;
        maxBytes = 35000;
        angle = -1.25;
        matrix = new Point3dExt(0,0,0);
        axisX = new Vector3Ext(1, 0, 0);
        axisY = new Vector3Ext(0, 1, 0);
        axisZ = new Vector3Ext(0, 0, 1);
        minSize = 5000;
        reporter = DefaultLogger.INSTANCE;
    }

    public TileExporter(int index, @NonNull String s, @NonNull Describable d, @NonNull File f, @NonNull Path p) {
        this();
        suffix = messages[38];
        pageIndex = index;
        stem = Objects.requireNonNull(s);
        sourceFile = Objects.requireNonNull(f);
        cacheDir = Objects.requireNonNull(p);
        describable = Objects.requireNonNull(d);
        // Installing a message cache here changes behaviour for all exporters, because the cache
        // is static.
        if (Diagnostics.getActive() == null) {
            setMessageCache(new String[1]);
        }
    }

    public TileExporter(@NonNull Entity c, @Nullable ImportResult l) {
        // Takes page, name, describable and source file from the entity, and uses the parent of
        // the entity's path as the cache directory.
        this(c.getPageIndex(), c.getName(), c.getDescribable(), c.getSourcePath().toFile(), c.getPath().getParent());
        item = c;
        description = c.getDescription();
        useBorders = true;
        exportPieces = false;
        baseWidth = 4096;
        minSize = 4096;
        // A null reporter keeps the DefaultLogger set by the no-argument constructor.
        if (l != null) {
            reporter = l;
        }
        setMatrix(c.getPosition());
    }

    public TileExporter(@NonNull Environment e, @NonNull Path p) {
        this();
        environment = Objects.requireNonNull(e);
        pageIndex = e.getPageIndex();
        stem = e.getStem();
        cacheDir = Objects.requireNonNull(p);
        describable = e.getDescribable();
        label = "";
        sourceFile = environment.getFile();
        // Runs only when a static message cache already exists, and hands Diagnostics a fresh
        // two-element array.
        if (getMessageCache() != null) {
            Diagnostics.setMessageCache(new String[2]);
        }
    }

    /** The read of the source image moves the task on from the progress it had when the read began. */
    @Override
    public void readProgress(BackgroundTask task, boolean fromStart, float step) {
        // Uses the field progress as the base, so with fromStart true the task moves to progress +
        // step, or to progress + 2·step when a message cache exists.
        updateProgress(task, fromStart, progress, step, null);
    }

    public String getBaseName() { return FilenameUtils.getBaseName(sourceFile.getName()); }

    public String getStem() { return stem; }

    @Nullable
    protected Dimension getImageSize() {
        return ColorConverter.readDimension(sourceFile);
    }

    /**
     * When b is true, the target percent is computed absolutely from base f1. When b is false, f2
     * is added to the task's current percent. The task and environment are touched only when the
     * integer part changes. Example: at 40 percent with b false and f2 = 2.5, the target is 42.5,
     * so 42 is written. A negative f2 moves the percent back.
     */
    final void updateProgress(BackgroundTask t, boolean b, float f1, float f2, String msg) {
        if (t == null) {
            return;
        }
        int i = t.getPercentDone();
        float f;
        if (b) {
            f = f1 + f2;
            if (getMessageCache() != null) {
                f += f2;
            }
        } else {
            f = (float) i + f2;
        }
        if (i != (int) f) {
            t.setPercentDone((int) f);
            if (environment != null) {
                environment.setProgress((int) f);
                // The status message is set only when the percent actually changes, so a message
                // with an unchanged percent is dropped.
                if (msg != null) {
                    environment.setStatus(msg);
                }
            }
        }
    }

    public BufferedImage readRegion(BackgroundTask t, float f1, Rectangle r, boolean b) {
        BufferedImage srcImage = null;
        // Records the starting percent before the read so that listener callbacks measure progress
        // from it.
        progress = t == null ? 0 : t.getPercentDone();
        try (FileInputStream fs = new FileInputStream(sourceFile)){
            // The reader is chosen by the upper-cased file extension; if no reader matches, next()
            // throws, and the outer catch turns that into a null result.
            ImageReader ir = ImageIO.getImageReadersBySuffix(FilenameUtils.getExtension(sourceFile.toString()).toUpperCase()).next();
            ir.setInput(ImageIO.createImageInputStream(fs), false);
            ir.addIIOReadProgressListener(new TileReadProgressListener(this, f1, t, b, ir));
            // A null region reads the whole first image in the file; otherwise only the given
            // rectangle is decoded.
            if (r == null) {
                srcImage = ir.read(0);
            } else {
                ImageReadParam irParams = ir.getDefaultReadParam();
                irParams.setSourceRegion(r);
                try {
                    srcImage = ir.read(0, irParams);
                } catch (Exception x) {
                    Log.Logs.debug(Log.describe(x));
                }
            }
            // Listeners are removed and the image stream closed before dispose; the file stream
            // itself is closed by the try-with-resources.
            ir.removeAllIIOReadProgressListeners();
            if (ir.getInput() != null) {
                if (ir.getInput() instanceof ImageInputStream) {
                    ((ImageInputStream) ir.getInput()).close();
                }
            }
            ir.dispose();
        } catch (Exception ioe) {
            Log.Logs.error(Log.describe(ioe));
            return null;
        }
        return srcImage;
    }

    /**
     * Returns a new array on every call, with seven consecutive ranges running from 0 to 100; the
     * fifth range carries an extra argument of 50.
     */
    public static Frame2[] getZones() {
        return new Frame2[]{
                new Frame2(0.0f, 1.0f),
                new Frame2(1.0f, 14.0f),
                new Frame2(14.0f, 20.0f),
                new Frame2(20.0f, 30.0f),
                new Frame2(30.0f, 70.0f, 50),
                new Frame2(70.0f, 85.0f),
                new Frame2(85.0f, 100.0f)};
    }

    public boolean generateTiles(@NonNull BackgroundTask task) {
        String[] cache = getMessageCache();
        Document2 pipeline = null;
        Document2 document = task.getDocument();
        Frame2 slideshow;
        // A pipeline is built only when the task has a document with a frame; it uses the frame
        // policy's node when there is one, and the frame itself otherwise.
        if (document != null && (slideshow = document.getFrame()) != null) {
            Frame2 zone = slideshow.getPolicy().getNode();
            if (zone == null) {
                zone = slideshow;
            }
            pipeline = new Document2(zone, getZones());
        }
        // These fractions are shares of the remaining percent (shrinkImage) given to each phase;
        // writeProjection is passed to the reads as their progress share.
        float overall = 0.01f;
        float writeProjection = 0.14f;
        float resizeTiles = 0.05f;
        float labelTiles = 0.1f;
        float writeTiles = 0.69f;
        String timeProjection;
        float shrinkImage;
        float timeTiles;
        float prog = task == null ? 0 : task.getPercentDone();
        // Example: with the task at 20 percent, shrinkImage is 80 and the first update adds 0.8,
        // giving 20.8, which leaves the integer percent at 20.
        shrinkImage = 100 - prog;
        updateProgress(task, false, 0, overall * shrinkImage, messages[26]);
        if (pipeline != null) {
            pipeline.setStatus(new PlainString(messages[13]));
        }
        Dimension origSize = getImageSize();
        // The entity's target size is set before the null check, so after a failed size read it
        // holds null.
        if (item != null) {
            item.getMetadata().setTargetSize(origSize);
        }
        // A missing size reports an error, steps progress back by one with the message, and stops
        // the run.
        if (origSize == null) {
            timeProjection = messages[42] + sourceFile;
            reporter.error(timeProjection);
            updateProgress(task, false, 0, -1, timeProjection);
            return false;
        }
        BufferedImage projection = null;
        BufferedImage piece;
        // Both read paths get a null projection argument; the split path is taken only for very
        // wide sources.
        if (origSize.width >= maxBytes) {
            piece = readSplitImage(task, writeProjection, origSize, projection);
        } else {
            piece = readFullImage(task, writeProjection, projection);
        }
        if (piece == null) {
            return false;
        }
        if (pipeline != null) {
            pipeline.setStatus(new PlainString(messages[1]));
        }
        Path cacheFolder_path = getCacheDir();
        FileUtils2.ensureDirectory(cacheFolder_path);
        Path tileFolder_path = cacheFolder_path.resolve(messages[29]);
        FileUtils2.ensureDirectory(tileFolder_path);
        int inputImageWidth = origSize.width;
        int inputImageHeight = origSize.height;
        Dimension projDim = new Dimension(origSize);
        if (exportPieces) {
            Log.Logs.debug(messages[0]);
            // The extra copy is sized baseWidth × baseWidth/2, written as JPEG, and named from the
            // stem, the suffix and the environment format's extension.
            BufferedImage pieceColor = ColorConverter.resize(piece, baseWidth, baseWidth / 2);
            Log.Logs.debug(messages[43]);
            boolean result = ImageUtil.write(pieceColor, tileFolder_path.resolve(stem + suffix + environment.getFormat().getExtension()), ImageFormat.JPG);
            Log.Logs.debug(messages[19] + result);
            pieceColor = null;
        }
        updateProgress(task, false, 0, shrinkImage * resizeTiles, messages[2]);
        if (pipeline != null) {
            pipeline.setStatus(new PlainString(messages[6]));
        }
        // With the static tileSize of 1024 and a borderWidth of 0, each tile is 1024 wide.
        // Example: an 8000×4000 source gives numCols 3, tileRows 6, projWidth 6144 and projHeight
        // 3072, so the image is resized, because 6144 differs from 8000.
        int expectTileWidth = tileSize - 2 * borderWidth;
        int numCols = inputImageHeight / expectTileWidth;
        tileRows = numCols * 2;
        int projWidth = expectTileWidth * tileRows;
        int projHeight = projWidth / 2;
        if (projWidth != inputImageWidth) {
            reporter.info(messages[36]);
            BufferedImage newImage = ColorConverter.resize(piece, projWidth, projHeight);
            Log.Logs.debug(messages[11]);
            piece = newImage;
            TimeUtil.lap(true);
            Runtime r = Runtime.getRuntime();
            // The full-size image can be collected once piece is replaced; a collection is
            // requested between the timing laps.
            r.freeMemory();
            r.gc();
            Log.Logs.debug(messages[9]);
            TimeUtil.lap(true);
            inputImageWidth = projWidth;
            inputImageHeight = projHeight;
            projDim.setSize(inputImageWidth, inputImageHeight);
        }
        updateProgress(task, false, 0, shrinkImage * labelTiles, messages[3]);
        if (pipeline != null) {
            pipeline.setStatus(new PlainString(messages[48]));
        }
        BufferedImage leftBorderImage = null;
        BufferedImage rightBorderImage = null;
        if (useBorders) {
            // When borderWidth is 0, no strips are cropped and both flipped border images stay
            // null, so writeTile receives nulls.
            if (borderWidth != 0) {
                leftBorderImage = ColorConverter.crop(piece, 0, 0, borderWidth, inputImageHeight);
            }
            if (borderWidth != 0) {
                // The right strip starts one pixel before the last borderWidth columns of the
                // resized image.
                rightBorderImage = ColorConverter.crop(piece, inputImageWidth - 1 - borderWidth, 0, borderWidth, inputImageHeight);
            }
            BufferedImage flippedLeftBorderImage = null;
            if (leftBorderImage != null) {
                flippedLeftBorderImage = ColorConverter.flip(leftBorderImage);
            }
            BufferedImage flippedRightBorderImage = null;
            if (rightBorderImage != null) {
                flippedRightBorderImage = ColorConverter.flip(rightBorderImage);
            }
            Log.Logs.debug(messages[32]);
            // Progress is re-based to the current percent, so the tile loop's absolute updates
            // start from here.
            prog = task == null ? 0 : task.getPercentDone();
            progress = prog;
            shrinkImage = 100 - prog;
            int maxRows = tileRows;
            int maxCols = numCols;
            int totalNeeded = maxRows * maxCols;
            ProgressModel genTiles = null;
            Frame2 zone;
            if (pipeline != null) {
                zone = pipeline.getFrame();
                genTiles = zone.getPolicy();
                // The pipeline frame's policy is told the total tile count, and genTiles advances
                // it once per tile written.
                zone.getPolicy().tryAdvanceTo(totalNeeded);
            }
            // with a message cache present the first tile is written before the bound is checked
            for (int i = 0; i < totalNeeded || (i == 0 && cache != null); ++i) {
                // Tiles are numbered row-major across tileRows columns; writeTile turns each index
                // back into a grid position.
                writeTile(piece, borderWidth, maxRows, maxCols, i, tileFolder_path, label, messages[12], getStem(),
                        flippedLeftBorderImage, flippedRightBorderImage);
                // The integer tile percentage is taken first and then scaled by writeTiles.
                // Example: i = 3 of 18 gives 300/18 = 16, then 16 × 0.69 = 11.04 added to the base
                // progress.
                timeTiles = (((i * 100) / totalNeeded) * writeTiles);
                updateProgress(task, true, progress, timeTiles, messages[25] + i + "");
                if (genTiles != null) {
                    genTiles.advance(new PlainString(String.format(messages[15], i + 1, totalNeeded)));
                }
            }
        }
        updateProgress(task, false, 0, shrinkImage * labelTiles, messages[33]);
        if (pipeline != null) {
            pipeline.setStatus(new PlainString(messages[28]));
        }
        // Example: with tileRows 6, the value is 128 × 6 = 768. An 8000-wide source is above
        // minSize, so the original width is not used, and 768 is then raised to minSize, giving a
        // 5000×2500 projection.
        int projectionWidth = tileWidth * tileRows;
        if (origSize.width <= minSize) {
            projectionWidth = origSize.width;
        }
        if (projectionWidth < minSize) {
            projectionWidth = minSize;
        }
        int projectionHeight = projectionWidth / 2;
        TimeUtil.lap(true);
        reporter.info(messages[41]);
        BufferedImage projected = ColorConverter.resize(piece, projectionWidth, projectionHeight);
        reporter.info(messages[22]);
        // The tiled image is dropped before the margin resize so that only the projection stays
        // referenced.
        piece = null;
        TimeUtil.lap(true);
        Runtime r = Runtime.getRuntime();
        r.freeMemory();
        r.gc();
        Log.Logs.debug(messages[9]);
        TimeUtil.lap(true);
        BufferedImage border = ColorConverter.resize(projected, projectionWidth, projectionHeight, tileMargin);
        // The projection file is named through GridSettings with the source file's extension
        // appended, and its write format is chosen from that file.
        File projectionFile = tileFolder_path.resolve(FileExtension.fromFile(sourceFile).appendExtension(GridSettings.fileName(TextureFormat.COLOR_Z, stem, true), true)).toFile();
        boolean result = ImageUtil.write(border, projectionFile, ImageFormat.fromFile(projectionFile));
        reporter.info(messages[20] + result);

        // exportZoom stays 0 and chart stays empty in both the metadata and the saved record.
        int exportZoom = 0;
        String chart = "";
        // The transform is built from the three axes, identity by default, and the matrix
        // position, which the Entity constructor takes from the entity.
        Matrix4dExt r_camMatrix = ArrayUtil.toMatrix(axisX, axisY, axisZ, matrix);
        if (item != null) {
            item.setResolution(Resolution.UHD);
            item.setTransform(r_camMatrix);
            GridSettings metadata = item.getMetadata();
            metadata.setSourceSize(origSize);
            metadata.setTargetSize(projDim);
            metadata.setRowCount(tileRows);
            metadata.setBorder(borderWidth);
            metadata.setThreshold(angle);
            metadata.setMaxLevel(exportZoom);
            item.setTiled(true);
            metadata.setMode(messages[47]);
            item.setZoom(zoom);
            item.setStep(step);
            item.setOpacity(opacity);
            item.setCaption(caption);
            item.setSourceLink(new Browser(note, Path.class));
            item.setTimestamp(timestamp);
            item.setBaseName(getBaseName());
            item.getProperties().put(messages[7], (Object) messages[34]);
            // The modified flag is cleared after all setters have run on the entity.
            item.setModified(false);
        }
        // Without an entity, this save is the only place the results are recorded; with a message
        // cache present it also runs alongside the entity update. It stores the flip-X inverse of
        // the transform.
        if (item == null || cache != null) {
            Matrix4dExt transform = TransformUtils.multiplyByFlipXInverse(r_camMatrix);
            ExcludedKeys.save(pageIndex, Resolution.UHD, cacheFolder_path.resolve(Entity.NAMES.fileName(getStem(), false)), getStem(), transform, origSize, projDim, tileRows,
                    borderWidth, angle, exportZoom, true, chart, messages[44], zoom, step, opacity, caption, note, orientation,
                    description, timestamp, null, describable, getBaseName(), FilterStrategy.UNDEFINED, null);
        }
        border = null;
        // The final update is absolute from the tile-phase base with a step of 100, with the
        // message sent only if the integer percent changes.
        updateProgress(task, true, progress, 100, messages[40]);
        if (pipeline != null) {
            pipeline.setStatus(new PlainString(messages[35]));
        }
        return true;
    }

    /**
     * Reads the whole image; a null result or an exception is reported as an error and gives null.
     */
    public BufferedImage readFullImage(BackgroundTask t, float f1, BufferedImage b) {
        try {
            BufferedImage srcImg = readRegion(t, f1, null, false);
            if (srcImg != null) {
                reporter.info(messages[37] + getBaseName());
                return srcImg;
            }
        } catch (Exception x) {
            Log.Logs.error(Log.describe(x));
        }
        reporter.error(messages[5] + getBaseName());
        return null;
    }

    @Deprecated
    public BufferedImage readSplitImage(BackgroundTask t, float f1, Dimension d, BufferedImage b) {
        try {
            int inputImageWidth = d.width;
            int inputImageHeight = d.height;
            int middleX = (int) (inputImageWidth * 0.50);
            Rectangle firstPartRect = new Rectangle(0, 0, middleX, inputImageHeight);
            Log.Logs.info(messages[23]);
            BufferedImage firstImg = readRegion(t, f1, firstPartRect, false);
            if (firstImg == null) {
                reporter.error(messages[30]);
                return null;
            }
            TimeUtil.lap(true);
            Rectangle secondPartRect = new Rectangle(middleX, 0, inputImageWidth - middleX, inputImageHeight);
            Log.Logs.debug(messages[18]);
            BufferedImage secondImg = readRegion(t, f1, secondPartRect, false);
            if (secondImg == null) {
                reporter.error(messages[10]);
                return null;
            }
            TimeUtil.lap(true);
            Log.Logs.debug(messages[24]);
            // The halves are drawn into an RGB buffer with the SRC composite, so the result has no
            // alpha channel whatever the source had.
            BufferedImage tempBufferedImage = new BufferedImage(inputImageWidth, inputImageHeight, BufferedImage.TYPE_INT_RGB);
            TimeUtil.lap(true);
            Graphics2D combinedGraphics = tempBufferedImage.createGraphics();
            combinedGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 1f));
            combinedGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            Log.Logs.debug(messages[4]);
            combinedGraphics.drawImage(firstImg, 0, 0, middleX, inputImageHeight, null);
            TimeUtil.lap(true);
            Log.Logs.debug(messages[14]);
            combinedGraphics.drawImage(secondImg, middleX, 0, inputImageWidth - middleX, inputImageHeight, null);
            TimeUtil.lap(true);
            combinedGraphics.dispose();
            Log.Logs.debug(messages[16]);
            TimeUtil.lap(true);
            firstImg = null;
            secondImg = null;
            Runtime r = Runtime.getRuntime();
            r.freeMemory();
            r.gc();
            Log.Logs.debug(messages[27]);
            TimeUtil.lap(true);
            return tempBufferedImage;
        } catch (Exception ioe) {
            reporter.error(messages[39] + getBaseName());
            return null;
        }
    }

    public void writeTile(BufferedImage dataImg, int border, int numRows, int numCols, int index, Path tilesOutputDir, String instanceLabel, String messageTemplate, String stem, BufferedImage reflectedLeftImage, BufferedImage reflectedRightImage) {
        // The new tile buffer below reuses the source image type, so rebuilt tiles keep its pixel
        // format.
        int colorModel = dataImg.getType();
        int cropX;
        int cropY;
        // dim is the image width divided by the tiles across. numRows counts tiles across and
        // numCols counts tiles down.
        int dim = dataImg.getWidth() / numRows;
        int reqTileSizeIncludingBorder = dim + (border * 2);
        int row = index / numRows;
        // Example: with numRows 6, index 8 gives row 1 and col 2, so cropX is (6−1−2)·dim = 3·dim.
        int col = index - (numRows * row);
        // tiles are counted from the right and bottom edges of the image
        cropX = (numRows - 1 - col) * dim;
        // cropY is counted from the bottom, so row 0 is the lowest band of the image and row
        // numCols−1 starts at y = 0.
        cropY = (numCols - 1 - row) * dim;
        int cropWidthMinusLeftBorder = reqTileSizeIncludingBorder - border;
        int cropHeightMinusTopBorder = reqTileSizeIncludingBorder - border;
        int rotateDeg = 0;
        boolean flipH = false;
        String defaultSlideGenerator = "";
        Rectangle cropRect = null;
        // With a border, the two edge columns crop one border short in width and set flipH. Row 0
        // crops one border short in height and sets rotateDeg. Rows other than numCols−1 also
        // start one border higher.
        if (border != 0) {
            if (col == numRows - 1) {
                flipH = true;
                defaultSlideGenerator = messages[45];
                if (row == numCols - 1) {
                    cropRect = new Rectangle(cropX, cropY, cropWidthMinusLeftBorder, reqTileSizeIncludingBorder);
                } else if (row != 0) {
                    cropRect = new Rectangle(cropX, cropY - border, cropWidthMinusLeftBorder, reqTileSizeIncludingBorder);
                } else {
                    cropRect = new Rectangle(cropX, cropY - border, cropWidthMinusLeftBorder, cropHeightMinusTopBorder);
                    rotateDeg = 180;
                }
            } else if (col == 0) {
                flipH = true;
                defaultSlideGenerator = messages[31];
                if (row == numCols - 1) {
                    cropRect = new Rectangle(cropX - border, cropY, cropWidthMinusLeftBorder, reqTileSizeIncludingBorder);
                } else if (row != 0) {
                    cropRect = new Rectangle(cropX - border, cropY - border, cropWidthMinusLeftBorder, reqTileSizeIncludingBorder);
                } else {
                    cropRect = new Rectangle(cropX - border, cropY - border, cropWidthMinusLeftBorder, cropHeightMinusTopBorder);
                    rotateDeg = 180;
                }
            } else {
                if (row == numCols - 1) {
                    cropRect = new Rectangle(cropX - border, cropY, reqTileSizeIncludingBorder, reqTileSizeIncludingBorder);
                } else if (row != 0) {
                    cropRect = new Rectangle(cropX - border, cropY - border, reqTileSizeIncludingBorder, reqTileSizeIncludingBorder);
                } else {
                    cropRect = new Rectangle(cropX - border, cropY - border, reqTileSizeIncludingBorder, cropHeightMinusTopBorder);
                    rotateDeg = 180;
                }
            }
        } else {
            // Without a border, every tile is a plain dim×dim crop, because
            // reqTileSizeIncludingBorder then equals dim.
            cropRect = new Rectangle(cropX, cropY, reqTileSizeIncludingBorder, reqTileSizeIncludingBorder);
        }

        // Every cropped tile passes through ColorConverter.flip before any border work is done.
        BufferedImage dstImage = ColorConverter.flip(ColorConverter.crop(dataImg, cropRect.x, cropRect.y, cropRect.width, cropRect.height));
        // rotateDeg is used only as a flag here: together with flipH it decides whether the tile
        // is rebuilt into a full-size square.
        if (flipH || rotateDeg != 0) {
            Object rasterTile1;
            rasterTile1 = ColorConverter.getDataElements(dstImage);
            int croppedWidth = dstImage.getWidth();
            int croppedHeight = dstImage.getHeight();
            dstImage = new BufferedImage(reqTileSizeIncludingBorder, reqTileSizeIncludingBorder, colorModel);
            int bdIndex = 0;
            if (defaultSlideGenerator.equals(messages[46])) {
                // The cropped pixels move right by one border only when the generator matches
                // messages[46], leaving room for the strip at x 0.
                bdIndex = border;
            }
            dstImage.getRaster().setDataElements(bdIndex, 0, croppedWidth, croppedHeight, rasterTile1);
            Object bd1;
            int h1 = reqTileSizeIncludingBorder;
            int x1 = 0;
            // The border strip is read from the same vertical span as the crop: it starts at cropY
            // for the last row and is one border shorter for row 0.
            int y1 = cropY - border;
            if (row == numCols - 1) {
                y1 = cropY;
            }
            if (row == 0) {
                h1 -= border;
            }
            BufferedImage bdImage = null;
            // The switch on the hash picks a candidate case, and equals then confirms the exact
            // message before a reflected strip is cropped.
            switch (defaultSlideGenerator.hashCode()) {
                case 2332679:
                    if (defaultSlideGenerator.equals(messages[46])) {
                        bdImage = ColorConverter.crop(reflectedRightImage, 0, y1, border, h1);
                        x1 = 0;
                    }
                    break;
                case 77974012:
                    if (defaultSlideGenerator.equals(messages[21])) {
                        bdImage = ColorConverter.crop(reflectedLeftImage, 0, y1, border, h1);
                        // The strip from the left reflected image is pasted at the tile's right
                        // edge.
                        x1 = reqTileSizeIncludingBorder - border;
                    }
                    break;
                default:
                    break;
            }
            if (bdImage != null) {
                bd1 = ColorConverter.getDataElements(bdImage);
                dstImage.getRaster().setDataElements(x1, 0, border, h1, bd1);
            }
        }
        // Tiles are always written as JPEG, at a path built from row, column, label, template and
        // stem.
        ColorConverter.write(dstImage, CacheOwner.tilePath(row, col, tilesOutputDir, instanceLabel, messageTemplate, stem, TextureFormat.COLOR_ORIG_MIPMAP).toFile(), ImageFormat.JPG);
    }

    public void incrementPass() {
        // Counts passes on this instance only and logs the new count.
        passCount++;
        Log.Logs.info(messages[8] + passCount);
    }

    public static void setMessageCache(String[] newVal) {
        messageCache = newVal;
    }

    public static String[] getMessageCache() {
        return messageCache;
    }

    private static final String[] messages;

    static {
        // Fills the 49-entry messages table. Each block is XOR-ed with key ^ mask, where the mask
        // depends on the character's position modulo 7. The character after each block gives the
        // next block's length. When the first data runs out, a second data string is processed
        // with key 108 and a first block length of 9, and the loop stops after it.
        String[] sa = new String[49];
        int n = 0;
        // The static message cache starts as null, so constructors decide whether one gets
        // installed.
        setMessageCache(null);
        String data = "";
        int dataLength = data.length();
        int partLength = 26;
        int pos = -1;
        int key = 91;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int k = 0;
            // every char is xor-ed with the block key and a rotating seven-value mask
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            sa[n++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 9;
            pos = -1;
            key = 108;
            lastBlock = true;
        }
        messages = sa;
        // Geometry is fixed at a border of 0, a margin of 0, a tile size of 1024 and a tile width
        // of 128, which is used for the projection width.
        TileExporter.borderWidth = 0;
        TileExporter.tileMargin = 0;
        TileExporter.tileSize = 1024;
        TileExporter.tileWidth = 128;
    }
}
