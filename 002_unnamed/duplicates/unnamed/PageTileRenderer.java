package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import app.core.ColorScale;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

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

public class PageTileRenderer implements TileReadProgressListener.ProgressTarget {
    private int pageIndex;
    @NonNull
    private String name;
    public FileValue settings;

    public int rowCount;
    private String fileSuffix;
    public String label;
    public String subtitle;
    public int option;

    public String comment;
    public Date timestamp;

    public boolean thumbnailEnabled;
    public int maxSize;
    private int step;
    private int alpha;

    private String tag;

    protected PageTileRenderer() {
        this.rowCount = -1;
        this.tiled = true;
        this.thumbnailEnabled = false;
        this.maxSize = 4096;
        this.fileSuffix = STRINGS[27];
        this.stepCount = 0;
        this.label = "";
        this.subtitle = "";
        this.option = 0;
        this.comment = "";
        this.timestamp = new Date();
        this.minWidth = 5000;
        this.reporter = SimpleLogger.INSTANCE;
        this.offset = 0;
        this.step = 1;
        this.alpha = 255;
        this.widthLimit = 35000;
        this.threshold = -1.25D;
        this.origin = new Point3d(0.0, 0.0, 0.0);
        this.xAxis = new Vector3d(1.0, 0.0, 0.0);
        this.yAxis = new Vector3d(0.0, 1.0, 0.0);
        this.zAxis = new Vector3d(0.0, 0.0, 1.0);
    }

    public PageTileRenderer(int pageIndex, @NonNull String name, @NonNull FileValue settings, @NonNull File sourceFile, @NonNull Path destination) {
        this();
        this.fileSuffix = STRINGS[38];
        this.pageIndex = pageIndex;
        this.name = Objects.requireNonNull(name);
        this.sourceFile = Objects.requireNonNull(sourceFile);
        this.outputDir = Objects.requireNonNull(destination);
        this.settings = Objects.requireNonNull(settings);
        if (Counter2.current() != 0) {
            setScratch(new Counter2[2]);
        }
    }

    public PageTileRenderer(@NonNull Element2 project, @Nullable DataSource2 reporter) {
        this(project.getPageIndex(), project.getName(), project.getSettings(), project.getSourcePath().toFile(), project.getPath().getParent());
        this.project = project;
        this.comment = Element2.commentOf(project);
        this.tiled = true;
        this.thumbnailEnabled = false;
        this.maxSize = 4096;
        this.minWidth = 4096;
        if(reporter != null) {
            this.reporter = reporter;
        }
        setOrigin(project.getOrigin());
    }

    public PageTileRenderer(@NonNull ProfileLoader loader, @NonNull Path destination) {
        this();
        Counter2[] scratchState = getScratch();
        this.fileSuffix = STRINGS[38];
        this.profile = Objects.requireNonNull(loader);
        this.pageIndex = loader.getPageIndex();
        this.name = loader.getName();
        this.outputDir = Objects.requireNonNull(destination);
        this.settings = loader.getSettings();
        this.tag = "";
        this.sourceFile = profile.getSourceFile();
        if (scratchState != null) {
            int count = Counter2.current();
            count++;
            Counter2.update(count);
        }
    }

    public boolean tiled;

    @NonNull
    private File sourceFile;

    private int stepCount;
    @NonNull
    private Path outputDir;

    public Point3d getOrigin() {
        return origin;
    }

    public void setOrigin(Point3d origin) {
        this.origin = origin;
    }

    private double getThreshold() {
        return threshold;
    }

    public Path getOutputPath() {
        return outputDir.resolve(getName());
    }

    public Path getTargetPath() {
        return getOutputPath().resolve(Entity.NAMES.fileName(getName(), true));
    }

    public String getFileBaseName() {
        return FilenameUtils.getBaseName(sourceFile.getName());
    }

    public String getName() {
        return name;
    }

    @Nullable
    protected Dimension readImageSize() {
        return ImageUtil.readSize(sourceFile);
    }

    private int offset;

    public int widthLimit;
    private double threshold;

    private Point3d origin;
    private Vector3d xAxis;
    private Vector3d yAxis;
    private Vector3d zAxis;

    @NonNull
    private DataSource2 reporter;

    public int minWidth;


    private static Counter2[] scratch;
    public static Counter2[] getScratch() {
        return scratch;
    }
    public static void setScratch(Counter2[] scratch) {
        PageTileRenderer.scratch = scratch;
    }

    Element2 project;

    @Nullable
    private ProfileLoader profile;

    public static Frame2[] getDefaultRanges() {
        return new Frame2[]{
                new Frame2(0.0F, 1.0F),
                new Frame2(1.0F, 14.0F),
                new Frame2(14.0F, 20.0F),
                new Frame2(20.0F, 30.0F),
                new Frame2(30.0F, 70.0F, 50),
                new Frame2(70.0F, 85.0F),
                new Frame2(85.0F, 100.0F)

        };
    }

    final void reportProgress(BackgroundTask task, boolean accumulate, float lowerBound, float addend, String message) {
        Counter2[] scratchState = getScratch();
        if (task == null) {
            return;
        }
        int progress = task.getProgress();
        float progressF = progress;
        if (accumulate) {
            progressF = lowerBound + addend;
            if (scratchState != null) {
                progressF += addend;
            }
        } else {
            progressF += addend;
        }
        if (progress != (int) progressF) {
            int newProgress = (int) progressF;
            task.setProgress(newProgress);
            if (profile != null) {
                profile.setProgress(newProgress);
                if (message != null) {
                    profile.setMessage(message);
                }
            }
        }
    }

    float lastProgress;

    /** The read of the source image moves the task on from the progress it had when the read began. */
    @Override
    public void readProgress(BackgroundTask task, boolean fromStart, float step) {
        reportProgress(task, fromStart, lastProgress, step, null);
    }

    public BufferedImage readRegion(BackgroundTask task, float lowerBound, Rectangle rect, boolean partial) {
        BufferedImage image = null;
        if (task == null) {
            lastProgress = 0;
        } else {
            lastProgress = task.getProgress();
        }
        try (FileInputStream stream = new FileInputStream(sourceFile)) {
            ImageReader reader = ImageIO.getImageReadersBySuffix(FilenameUtils.getExtension(sourceFile.toString()).toUpperCase()).next();
            reader.setInput(ImageIO.createImageInputStream(stream), false);
            reader.addIIOReadProgressListener(new TileReadProgressListener(this, lowerBound, task, partial, reader));
            if (rect == null) {
                image = reader.read(0);
            } else {
                ImageReadParam readParam = reader.getDefaultReadParam();
                readParam.setSourceRegion(rect);
                try {
                    image = reader.read(0, readParam);
                } catch (Exception e) {
                    Log.LOGGER.debug(Log.stackTrace(e));
                }
            }
            reader.removeAllIIOReadProgressListeners();
            if (reader.getInput() != null && reader.getInput() instanceof ImageInputStream) {
                ((ImageInputStream) reader.getInput()).close();
            }
            reader.dispose();
            return image;
        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
        return null;
    }

    public BufferedImage loadImage(BackgroundTask task, float from, BufferedImage image) {
        try {
            image = readRegion(task, from, null, false);
            if (image != null) {
                reporter.info(STRINGS[45] + getFileBaseName());
                return image;
            }
        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
        reporter.error(STRINGS[14] + getFileBaseName());
        return null;
    }

    @Deprecated
    public BufferedImage loadHalves(BackgroundTask task, float from, Dimension size, BufferedImage image) {
        try {
            int width = size.width;
            int height = size.height;
            int half_w = (int) (0.5 * width);
            BufferedImage image2 = null;
            Rectangle rect = new Rectangle(0, 0, half_w, height);
            Log.LOGGER.info(STRINGS[46]);
            image = readRegion(task, from, rect, false);
            if (image == null) {
                reporter.error(STRINGS[28]);
                return null;
            }
            TimeUtil.checkpoint(true);
            rect = new Rectangle(half_w, 0, width - half_w, height);
            Log.LOGGER.debug(STRINGS[5]);
            image2 = readRegion(task, from, rect, false);
            if (image2 == null) {
                reporter.error(STRINGS[21]);
                return null;
            }
            TimeUtil.checkpoint(true);
            Log.LOGGER.debug(STRINGS[9]);
            BufferedImage bufferedImage = new BufferedImage(width, height, 1);
            TimeUtil.checkpoint(true);
            Graphics2D graphics = bufferedImage.createGraphics();
            graphics.setComposite(AlphaComposite.getInstance(2, 1.0f));
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            Log.LOGGER.debug(STRINGS[19]);
            graphics.drawImage(image, 0, 0, half_w, height, null);
            TimeUtil.checkpoint(true);
            Log.LOGGER.debug(STRINGS[25]);
            graphics.drawImage(image2, half_w, 0, width - half_w, height, null);
            TimeUtil.checkpoint(true);
            graphics.dispose();
            Log.LOGGER.debug(STRINGS[3]);
            TimeUtil.checkpoint(true);
            image2 = null;
            image = null;
            Runtime runtime = Runtime.getRuntime();
            runtime.freeMemory();
            runtime.gc();
            Log.LOGGER.debug(STRINGS[29]);
            TimeUtil.checkpoint(true);
            return bufferedImage;
        } catch (Exception e) {
            reporter.error(STRINGS[24] + getFileBaseName());
            return null;
        }
    }

    public void saveTile(BufferedImage image, int border, int columns, int rows, int index, Path path, String tileTag, String kind, String baseName, BufferedImage leftExtension, BufferedImage rightExtension) {
        int type = image.getType();
        int width = image.getWidth() / columns;
        int row = index / columns;
        int column = index - columns * row;
        int x = (columns - 1 - column) * width;
        int y = (rows - 1 - row) * width;
        int size = width + 2 * border;
        boolean firstRow = false;
        String side = "";
        boolean sideTile;
        Rectangle rectangle;
        if (border != 0) {
            if (column == columns - 1) {
                sideTile = true;
                side = STRINGS[37];
                if (row == rows - 1) {
                    rectangle = new Rectangle(x, y, size - border, size);
                } else if (row != 0) {
                    rectangle = new Rectangle(x, y - border, size - border, size);
                } else {
                    rectangle = new Rectangle(x, y - border, size - border, size - border);
                    firstRow = true;
                }
            } else if (column == 0) {
                sideTile = true;
                side = STRINGS[4];
                if (row == rows - 1) {
                    rectangle = new Rectangle(x - border, y, size - border, size);
                } else if (row != 0) {
                    rectangle = new Rectangle(x - border, y - border, size - border, size);
                } else {
                    rectangle = new Rectangle(x - border, y - border, size - border, size - border);
                    firstRow = true;
                }
            } else {
                sideTile = false;
                if (row == rows - 1) {
                    rectangle = new Rectangle(x - border, y, size, size);
                } else if (row != 0) {
                    rectangle = new Rectangle(x - border, y - border, size, size);
                } else {
                    rectangle = new Rectangle(x - border, y - border, size, size - border);
                    firstRow = true;
                }
            }
        } else {
            rectangle = new Rectangle(x, y, size, size);
            sideTile = false;
            firstRow = false;
        }
        BufferedImage createTile = ImageUtil.mirror(ImageUtil.crop(image, rectangle.x, rectangle.y, rectangle.width, rectangle.height));
        BufferedImage output;
        if (!sideTile && !firstRow) {
            output = createTile;
        } else {
            Object buffer = ImageUtil.getDataElements(createTile);
            output = new BufferedImage(size, size, type);
            int targetX = 0;
            if (side.equals(STRINGS[13])) {
                targetX = border;
            }
            output.getRaster().setDataElements(targetX, 0, createTile.getWidth(), createTile.getHeight(), buffer);
            int extensionY = y - border;
            if (row == rows - 1) {
                extensionY = y;
            }
            int extensionHeight = size;
            if (row == 0) {
                extensionHeight = size - border;
            }
            int extensionX = 0;
            BufferedImage extension = null;
            // the hash codes select the side before the exact comparison
            switch (side.hashCode()) {
                case 2332679:
                    if (!side.equals(STRINGS[13])) {
                        break;
                    }
                    extension = ImageUtil.crop(rightExtension, 0, extensionY, border, extensionHeight);
                    extensionX = 0;
                    break;
                case 77974012:
                    if (!side.equals(STRINGS[32])) {
                        break;
                    }
                    extension = ImageUtil.crop(leftExtension, 0, extensionY, border, extensionHeight);
                    extensionX = size - border;
                    break;
                default:
                    break;
            }
            if (extension != null) {
                Object buffer2 = ImageUtil.getDataElements(extension);
                output.getRaster().setDataElements(extensionX, 0, border, extensionHeight, buffer2);
            }
        }
        ImageUtil.writeToFile(output, CacheOwner.tilePath(row, column, path, tileTag, kind, baseName, TextureFormat.COLOR_ORIG_MIPMAP).toFile(), ImageFormat.JPG);
    }

    public void advanceStep() {
        this.stepCount++;
        Log.LOGGER.info(STRINGS[44] + this.stepCount);
    }

    public boolean renderTiles(@NonNull BackgroundTask task) {
        Counter2[] scratchState = getScratch();

        Document2 toneMap = task.getDocument();
        Document2 stageMap = null;
        if (toneMap != null) {
            Frame2 toneP = toneMap.getFrame();
            if (toneP != null) {
                Frame2 currentProgressRange = toneP.getPolicy().getNode();
                if (currentProgressRange == null) {
                    currentProgressRange = toneP;
                }
                stageMap = new Document2(currentProgressRange, getDefaultRanges());
            }
        }

        int totalProgress = 0;
        if (task != null) {
            totalProgress = task.getProgress();
        }
        float progressRemaining = 100.0F - totalProgress;
        reportProgress(task, false, 0, 0.01f * (progressRemaining), STRINGS[1]);
        if (stageMap != null) {
            stageMap.setStatus(new PlainString(STRINGS[36]));
        }

        Dimension size = readImageSize();
        BufferedImage image = null;
        if (project != null) {
            project.getGridSettings().setTargetSize(size);
        }

        if (size == null) {
            String msg = STRINGS[2] + sourceFile;
            reporter.error(msg);
            reportProgress(task, false, 0, -1, msg);
            return false;
        }

        if (size.width >= widthLimit) {
            image = loadHalves(task, 0.14F, size, null);
        } else {
            image = loadImage(task, 0.14F, null);
        }

        if (image == null) {
            return false;
        }

        if (stageMap != null) {
            stageMap.setStatus(new PlainString(STRINGS[0]));
        }

        Path output = getOutputPath();
        FileUtils2.createDirectories(output);

        Path path = output.resolve(STRINGS[17]);
        FileUtils2.createDirectories(path);

        int imageWidth = size.width;
        int imageHeight = size.height;

        Dimension dimension = new Dimension(size);

        if (this.thumbnailEnabled) {
            Log.LOGGER.debug(STRINGS[31]);
            BufferedImage thumbnail = ImageUtil.resize(image, this.maxSize, this.maxSize / 2);
            Log.LOGGER.debug(STRINGS[6]);
            boolean represented = ImageUtil.write(thumbnail, path.resolve(name + fileSuffix + profile.getFormat().getExtension()), ImageFormat.JPG);
            Log.LOGGER.debug(STRINGS[16] + represented);
        }
        reportProgress(task, false, 0, (progressRemaining) * 0.05f, STRINGS[8]);
        if (stageMap != null) {
            stageMap.setStatus(new PlainString(STRINGS[39]));
        }
        int tileWidth = tileSize - 2 * tileBorder;
        int rows = Math.max(1, imageHeight / tileWidth);
        rowCount = rows * 2;
        int newWidth = tileWidth * rowCount;
        int newHeight = newWidth / 2;

        if (newWidth != imageWidth) {
            reporter.info(STRINGS[47]);
            image = ImageUtil.resize(image, newWidth, newHeight);
            Log.LOGGER.debug(STRINGS[12]);
            TimeUtil.checkpoint(true);
            Runtime runtime = Runtime.getRuntime();
            runtime.freeMemory();
            runtime.gc();
            Log.LOGGER.debug(STRINGS[10]);
            TimeUtil.checkpoint(true);
            imageWidth = newWidth;
            imageHeight = newHeight;
            dimension.setSize(imageWidth, imageHeight);
        }

        reportProgress(task, false, 0, progressRemaining * 0.1f, STRINGS[30]);
        if (stageMap != null) {
            stageMap.setStatus(new PlainString(STRINGS[41]));
        }

        if (tiled) {

            // border strips taken from both sides of the source
            BufferedImage leftTileEntensionImage = tileBorder != 0 ? ImageUtil.crop(image, 0, 0, tileBorder, imageHeight) : null;
            BufferedImage rightTileEntensionImage = tileBorder != 0 ? ImageUtil.crop(image, (imageWidth - 1) - tileBorder, 0, tileBorder, imageHeight) : null;

            leftTileEntensionImage =leftTileEntensionImage!= null? ImageUtil.mirror(leftTileEntensionImage):null;
            rightTileEntensionImage = rightTileEntensionImage!=null? ImageUtil.mirror(rightTileEntensionImage):null;

            Log.LOGGER.debug(STRINGS[22]);

            ProgressModel tracker = null;
            if (task == null) {
                lastProgress = 0;
            } else {
                lastProgress = task.getProgress();
            }

            progressRemaining = 100 - lastProgress;

            int total = rowCount * rows;
            if (stageMap != null) {
                Frame2 progressParent = stageMap.getFrame();
                tracker = progressParent.getPolicy();
                progressParent.getPolicy().tryAdvanceTo(total);
            }

            int progress;
            for (int tileIndex = 0; tileIndex < total; tileIndex++) {
                saveTile(image, tileBorder, rowCount, rows, tileIndex, path, tag, STRINGS[23], getName(), leftTileEntensionImage, rightTileEntensionImage);
                progress = (tileIndex * 100) / total;
                reportProgress(task, true, lastProgress, progress * 0.69f, STRINGS[42] + tileIndex + "");
                if (tracker != null) {
                    tracker.advance(new PlainString(String.format(STRINGS[48], tileIndex + 1, total)));
                }
            }
        }

        reportProgress(task, false, 0, (progressRemaining) * 0.1f, STRINGS[26]);
        if (stageMap != null) {
            stageMap.setStatus(new PlainString(STRINGS[20]));
        }

        int maxSize = defaultWidth * rowCount;
        if (size.width <= minWidth) {
            maxSize = size.width;
        }
        if (maxSize < minWidth) {
            maxSize = minWidth;
        }
        int newHeight2 = maxSize / 2;
        TimeUtil.checkpoint(true);
        reporter.info(STRINGS[40]);
        image = ImageUtil.resize(image, maxSize, newHeight2);
        reporter.info(STRINGS[18]);
        BufferedImage image2 = null;
        TimeUtil.checkpoint(true);
        Runtime runtime2 = Runtime.getRuntime();
        runtime2.freeMemory();
        runtime2.gc();
        Log.LOGGER.debug(STRINGS[10]);
        TimeUtil.checkpoint(true);
        image2 = ImageUtil.resizeFiltered(image, maxSize, newHeight2, resizeMode);
        File file = path.resolve(ExtensionKey.forFile(sourceFile).appendExtension(GridSettings.fileName(TextureFormat.COLOR_Z, name, true), true)).toFile();
        boolean represented2 = ImageUtil.writeToFile(image2, file, ImageFormat.fromFile(file));
        reporter.info(STRINGS[15] + represented2);
        int maxLevel = 0;
        String description = "";
        geometry.Matrix4dExt transform = CoordTransform.fromAxes(xAxis, yAxis, zAxis, origin);

        if (project != null) {
            project.setScanType(ScanType.UHD);
            project.setTransform(transform);

            GridSettings gridSettings = project.getGridSettings();
            gridSettings.setSourceSize(size);
            gridSettings.setTargetSize(dimension);
            gridSettings.setRowCount(rowCount);
            gridSettings.setBorder(tileBorder);
            gridSettings.setThreshold(threshold);
            gridSettings.setMaxLevel(maxLevel);
            project.setPrepared(true);
            gridSettings.setMode(STRINGS[7]);
            project.setOffset(offset);

            project.setStep(this.step);
            project.setOpacity(this.alpha);
            project.setSubtitle(subtitle);
            project.setSourceLink(new Cleanup(label, Path.class));
            project.setTimestamp(timestamp);
            project.setBaseName(getFileBaseName());
            project.getProperties().put(STRINGS[43], (Object) STRINGS[35]);

            project.setModified(false);
        } else {
            Matrix4d transform3 = TransformUtil.sandwichMatrix4dAlt(transform);
            Exporter2.export(pageIndex, ScanType.UHD, output.resolve(Entity.NAMES.fileName(getName(), false)), getName(), transform3, size, dimension, rowCount, tileBorder, threshold, maxLevel, true, description, STRINGS[11], offset, step, alpha, subtitle, label, option, comment, timestamp, null, settings, getFileBaseName(), ColorScale.UNDEFINED, null);
        }
        reportProgress(task, true, 0, 100.0F, STRINGS[33]);
        if (stageMap != null) {
            stageMap.setStatus(new PlainString(STRINGS[34]));
        }
        return true;
    }

    private static int tileBorder;
    private static int resizeMode;
    private static int tileSize;
    private static int defaultWidth;

    private static final String[] STRINGS;

    static {
        // decodes the string table
        String[] table = new String[49];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000f';
        int position = -1;
        setScratch(null);
        int seed = 71;
        boolean lastSegment = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0011';
            position = -1;
            seed = 83;
            lastSegment = true;
        }
        STRINGS = table;
        tileBorder = 0;
        resizeMode = 0;
        tileSize = 1024;
        defaultWidth = 128;
    }
}
