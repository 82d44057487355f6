package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.core.AbstractCache;
import app.core.Band;
import app.core.ClCounter;
import app.core.Config;
import app.core.FileKind;
import app.core.Loader2;
import app.core.TypedValue;

import geometry.Point22;
import geometry.Point3dExt;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.vecmath.Point3i;

public class ImageCache2 implements ClCounter<Image> {
    public static final int MAX_SIZE = 2048;
    private static final int SCALE_LIMIT = 1024;

    private ImageItem view;
    private final Path path;

    @NonNull private final Band frontLayer;
    @NonNull private final Band backLayer;

    private ChangeNotice context;
    private PropertyStore store = new PropertyStore();

    private Dimension imageSize;

    private boolean busy;

    private static final String[] STRINGS;

    // Builds the encoded string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        int partLength = '\u000b';
        int pos = -1;
        int seed = 22;
        boolean secondPart = false;
        while (true) {
            pos++;
            String part = data.substring(pos, pos + partLength);
            decoded[count++] = decode(part, seed);
            if ((pos += partLength) < length) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            length = data.length();
            partLength = '.';
            pos = -1;
            seed = 105;
        }
        STRINGS = decoded;
    }

    private static String decode(String part, int seed) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 5;
                    break;
                case 4:
                    key = 71;
                    break;
                case 5:
                    key = 104;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public Path getPath() { return path; }
    public PropertyStore getStore() { return store; }
    public Band getFrontLayer() { return frontLayer; }
    public Band getBackLayer() { return backLayer; }

    public boolean isFrontReady() {
        return CollectionUtil.applyOrDefault(frontLayer, Config::isAvailable, false);
    }

    public boolean isAnyLayerReady() {
        return (CollectionUtil.applyOrDefault(frontLayer, Config::isLoaded, false)) ||
                (CollectionUtil.applyOrDefault(backLayer, Config::isLoaded, false));
    }

    public int getTileWidth() {
        return CollectionUtil.applyOrDefault(frontLayer, Band::getImageWidth, 512);
    }

    public int getTileHeight() {
        return CollectionUtil.applyOrDefault(frontLayer, Band::getImageHeight, 512);
    }

    public double getScale() { return CollectionUtil.applyOrDefault(view, ImageItem::getScaleX, 1d); }

    public ImageCache2(ChangeNotice context, ImageItem view) {
        this.view = view;
        this.context = context;

        path = resolvePath(view, this.context);
        final Material3 assembly = resolveViewport();

        if (assembly != null) {
            imageSize = assembly.getImageSize(path);

            frontLayer = assembly.createLayer(this, false);
            frontLayer.addCounter(this);

            backLayer = assembly.createLayer(this, true);
            backLayer.addCounter(this);
        } else {
            frontLayer = Band.empty();
            backLayer = Band.empty();
        }
    }

    @Nullable2 private Material3 resolveViewport() {
        return CollectionUtil.applyOrDefault(context, notice -> notice.getItem(), null);
    }

    public static Path resolvePath(ImageItem imageItem, ChangeNotice context) {
        if (imageItem != null) {
            return imageItem.resolveFile(context);
        }
        return null;
    }

    public TypedValue<?> resolveLocation(boolean original) {
        final Path pth;
        if (original) {
            pth = resolveCachedPath();
        } else {
            pth = getPath();
        }

        if (CollectionUtil.isEmpty(pth)) {
            String nfo = STRINGS[2] + original;
            Log.logger.error(nfo);
            return new TypedValue<>(Loader2.DEFAULT, nfo);
        }

        if (pth.isAbsolute()) {
            return new TypedValue<>(FileKind.GENERIC, pth);
        }
        else {
            return new TypedValue<>(getViewport(), pth);
        }
    }

    public ChangeNotice getContext() { return context; }


    public Material3 getViewport() {
        return (getContext() == null) ? null : getContext().getItem();
    }


    public CompletableFuture<Boolean> loadAsync(@Nullable2 Function<BufferedImage, Boolean> callback) {
        busy = true;
        CompletableFuture<Boolean> promise = CompletableFuture.completedFuture(false);

        final boolean hasCropped = backLayer.isAvailable();
        if (hasCropped) {
            promise = backLayer.loadImage()
                    .thenApplyAsync(callback);
        }

        if (frontLayer.isAvailable()) {
            promise = promise.thenApply((b) -> {
                BufferedImage frontImage = frontLayer.getImage();

                callback.apply(frontImage);

                // generate scaled copy from cropped image
                if (!hasCropped) {
                    processImage(frontImage, callback);
                }

                return true;
            });
        }

        // Handle exceptions
        return promise.exceptionally(ex -> {
            Log.logger.error(Log.stackTrace(ex));
            return false;
        });
    }

    private void processImage(BufferedImage image, @Nullable2 Function<BufferedImage, Boolean> callback) {
        boolean lossless = true;

        final Path pth = frontLayer.getSourcePath();
        if (pth != null) {
            final ImageFormat pair = ImageFormat.fromPath(pth);
            lossless = pair.isLossless();
        }

        saveScaled(image, null, lossless);

        backLayer.invalidate();
        backLayer.loadImage()
                .thenApply(callback);
    }


    @Nullable2 public File createScaledCopy(Path originalPath) {
        Dimension size = ImageUtil.readSize(originalPath.toFile());
        if (size.width <= SCALE_LIMIT && size.height <= SCALE_LIMIT) {
            return null;
        }

        final BufferedImage src = AbstractCache.imageCache.loadImage(originalPath)
                .getImage();

        final ImageFormat pair = ImageFormat.fromPath(originalPath);
        boolean lossless = pair.isLossless();

        return saveScaled(src, originalPath.getParent(), lossless);
    }

    /**
     * Create downscaled copy of the image, force output format depending on <B>lossless</B> option.
     * @param src original image
     * @param baseFolder target folder, or null for the default folder
     * @param lossless whether the output should use a lossless format
     * @return the written copy, or null if the image needs no downscaling; upper size limit is set by the constant SCALE_LIMIT
     */
    @Nullable2 private File saveScaled(
            BufferedImage src,
            Path baseFolder,
            boolean lossless)
    {
        if (src == null) {
            return null;
        }
        int w1 = src.getWidth();
        int h1 = src.getHeight();

        if (w1 <= SCALE_LIMIT && h1 <= SCALE_LIMIT) {
            return null;
        }

        int max = Math.max(w1, h1);

        int w2 = (int)((float)w1 / max * SCALE_LIMIT);
        int h2 = (int)((float)h1 / max * SCALE_LIMIT);

        BufferedImage scaledImage = ImageUtil.scale(src, w2, h2);

        if (baseFolder == null) {
            baseFolder = Paths.get(AppContext.getInstance().getDataDirectory(), STRINGS[3]);
            FileUtils2.createDirectories(baseFolder);
        }

        String fileName = view.getDecodedFileName();
        if (lossless) {
            fileName = ImageUtil.toLosslessName(view.getDecodedFileName());
        }

        File target = baseFolder.resolve(fileName).toFile();

        ImageUtil.write(scaledImage, target, ImageFormat.forFileName(fileName));

        return target;
    }

    @Nullable2 public Path resolveCachedPath() {
        final String fileName = view.getDecodedFileName();
        if (fileName == null) {
            return null;
        }
        Path pth = context.getBaseDir().resolve(fileName);

        if (pth.toFile().exists()) {
            return pth;
        }

        String base = AppContext.getInstance().getDataDirectory();

        if (base == null) {
            return null;
        }
        return Paths.get(base, STRINGS[0], view.getDecodedFileName());
    }

    public void markIdle() {
        this.busy = false;
    }

    public Point3dExt createPoint(double x, double z, double altitude) {
        return createPointOn(x, z, altitude, view);
    }

    @NonNull public static Point3dExt createPointOn(double x, double z, double altitude, @NonNull ImageItem over) {
        Point3dExt point = over.mapPoint(x, z);
        point.y = altitude;
        return point;
    }

    @NonNull public Point22 projectPoint(Point3dExt src, ImageItem over) {
        over.updateMatrix(false);
        return over.toLocal(src);
    }

    public void render(ImageTileGroup dest, double altitude, Canvas3D canvas) {
        try {
            // backlayer first
            dest.createTiles(true, backLayer, canvas, altitude - 0.1, view, imageSize);

            dest.createTiles(false, frontLayer, canvas, altitude, view, null);
        } catch (Exception ex) {
            Log.logger.error(STRINGS[1]);
            Log.logger.error(Log.stackTrace(ex));
        }
    }

    public String getLabel() { return view.getGroup(); }

    @Override
    public boolean isBusy(Config<? extends Image> target) {
        return busy;
    }
}
