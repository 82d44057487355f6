package app.effect;

import app.graphics.ExportFormat;
import geometry.Matrix4dExt;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.apache.commons.io.FilenameUtils;
import unnamed.Describable;
import unnamed.ExportSource;
import unnamed.Geometry2;
import unnamed.ImportResult;
import unnamed.LoadStatus;
import unnamed.OclPreviewRenderer;
import unnamed.PreviewState;
import unnamed.ScanSource;

/**
 * The set-up of a scan import: the scan's kind, name, resolution, description, file and placement, the folder of
 * the export tree it goes to, and a preview rendered for it. Saving writes the scan's image into that folder and
 * adds the scan to the tree (or updates the existing scan of that name).
 */
public class ScanProject {

    private final ExportSource root;
    private final boolean existingScan;
    private Matrix4dExt transform;
    private Describable type;
    private ExportFormat format;
    private String name;
    private String description = "";
    private String file = "";
    private boolean autoAdjust;
    private final Geometry2 renderParams = new Geometry2();
    /**
     * Written by the background preview task and read from other threads, hence volatile.
     */
    private volatile OclPreviewRenderer renderer;
    private volatile LoadStatus status = LoadStatus.UNKNOWN;
    /**
     * Incremented before each task is submitted and decremented in its finally, so queued tasks
     * count too.
     */
    private final AtomicInteger pending = new AtomicInteger();

    private ScanProject(ExportSource root, Matrix4dExt transform, Describable type, ExportFormat format, String name,
            boolean existingScan) {
        this.root = root;
        this.transform = transform;
        this.type = type;
        // A null format or name becomes the default resolution or an empty name, so neither starts
        // out null.
        this.format = format != null ? format : ExportFormat.defaultDim;
        this.name = name != null ? name : "";
        this.existingScan = existingScan;
    }

    /** A project for a scan named name under the export tree of root; existingScan for one that is there already. */
    public static ScanProject create(ExportSource root, Matrix4dExt transform, Describable type, ExportFormat format,
            String name, boolean existingScan) {
        return new ScanProject(root, transform, type, format, name, existingScan);
    }

    /** True for a panorama: an image twice as wide as it is high. */
    public static boolean isSupportedImage(BufferedImage image) {
        // The height check rejects empty images. For example, 4096x2048 passes and 4096x4096 does
        // not.
        return image != null && image.getHeight() > 0 && image.getWidth() == 2 * image.getHeight();
    }

    /** True when the project edits a scan that is in the tree already (its image is not chosen again). */
    public boolean isExistingScan() {
        return existingScan;
    }

    /** The folder the scan's image goes to: the export tree's folder, else the working folder. */
    public Path getDirectory() {
        Path dir = root != null ? root.getDirectory() : null;
        // Falls back to the JVM's working folder when there is no root or the root has no folder.
        return dir != null ? dir : Paths.get(System.getProperty("user.dir"));
    }

    /** The sources below the root of the export tree, depth first. */
    public List<ExportSource> getExportSources() {
        List<ExportSource> sources = new ArrayList<>();
        if (root != null) {
            root.processEach(source -> {
                // The root itself is left out of the list.
                if (source != root) {
                    sources.add(source);
                }
                return true;
            });
        }
        return sources;
    }

    /** The paths of the sources below the root, in the order of {@link #getExportSources()}. */
    public List<Path> getScanPaths() {
        List<Path> paths = new ArrayList<>();
        for (ExportSource source : getExportSources()) {
            String path = source.getPath(false);
            // A source without a path is listed by its name alone.
            paths.add(Paths.get(path != null ? path : source.getName()));
        }
        return paths;
    }

    /** The source of the tree that is the existing scan of this project's name; null for a new scan. */
    public ExportSource getExportSource() {
        // A new scan never matches, even if the tree holds a source of that name. Otherwise the
        // first match in depth-first order wins.
        if (!existingScan) {
            return null;
        }
        for (ExportSource source : getExportSources()) {
            if (name.equals(source.getName())) {
                return source;
            }
        }
        return null;
    }

    public void setTransform(Matrix4dExt transform) {
        this.transform = transform;
        // The volatile field is read once so that the null check and the call use the same
        // renderer.
        OclPreviewRenderer current = renderer;
        if (current != null) {
            current.setViewTransform(transform);
        }
    }

    public Matrix4dExt getTransform() {
        return transform;
    }

    public void setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    public boolean isAutoAdjust() {
        return autoAdjust;
    }

    public void setFormat(ExportFormat format) {
        this.format = format;
    }

    public ExportFormat getFormat() {
        return format;
    }

    public void setType(Describable type) {
        this.type = type;
    }

    public Describable getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ScanProject setDescription(String description) {
        this.description = description;
        return this;
    }

    public ScanProject setFile(String file) {
        this.file = file;
        return this;
    }

    /** The renderer of the last preview; null before one was loaded. */
    public OclPreviewRenderer getRenderer() {
        return renderer;
    }

    /** The state of the last save (or preview). */
    public LoadStatus getStatus() {
        return status;
    }

    /** The number of previews and saves still running. */
    public int getPendingCount() {
        return pending.get();
    }

    /**
     * Takes the name (with fromPath, the base name of the path given) when it can name a file: not blank and
     * without folder separators. False, keeping the name, otherwise.
     */
    public boolean applyName(boolean fromPath, String name) {
        // getBaseName drops folders and extension, so "/scans/hall.png" gives "hall". Without
        // fromPath the name is checked as given.
        String candidate = fromPath && name != null ? FilenameUtils.getBaseName(name) : name;
        // Both separators are refused on every platform, so a name never reaches into another
        // folder.
        if (candidate == null || candidate.isBlank() || candidate.indexOf('/') >= 0 || candidate.indexOf('\\') >= 0) {
            return false;
        }
        try {
            // Resolved only to see whether the platform accepts the name. The path itself is
            // discarded.
            getDirectory().resolve(candidate + OclPreviewRenderer.imageFormat.getExtension());
        } catch (InvalidPathException e) {
            return false;
        }
        this.name = candidate;
        return true;
    }

    /** Renders the preview of the scan at the project's placement and resolution, in the background. */
    public CompletableFuture<PreviewState> loadPreview() {
        pending.incrementAndGet();
        return CompletableFuture.supplyAsync(() -> {
            try {
                OclPreviewRenderer made = new OclPreviewRenderer(transform, renderParams);
                PreviewState state = made.createImage(format);
                // Renderer and status change only once the image is made. A failure keeps the
                // previous renderer.
                renderer = made;
                status = state.getStatus();
                return state;
            } catch (RuntimeException e) {
                // The future then completes normally with an EXCEPTION state, not exceptionally.
                unnamed.Log.logger.error(e.toString());
                status = LoadStatus.EXCEPTION;
                return PreviewState.create(LoadStatus.EXCEPTION);
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /**
     * Saves the scan in the background when ok: the image file chosen (else the preview's image) is written into the
     * project's folder under the scan's name, and the scan is added under parent (the root when null), or the
     * existing scan is updated. Null when not ok: nothing is saved. Errors go to the result.
     */
    public CompletableFuture<Void> save(PreviewState preview, File imageFile, ExportSource parent, boolean ok,
            ImportResult result) {
        // Callers get null, not a completed future, when ok is false and must check for it.
        if (!ok) {
            return null;
        }
        pending.incrementAndGet();
        return CompletableFuture.runAsync(() -> {
            try {
                String fileName = name + OclPreviewRenderer.imageFormat.getExtension();
                Path target = getDirectory().resolve(fileName);
                Files.createDirectories(target.getParent());
                if (imageFile != null && imageFile.isFile()) {
                    // Skips copying when the chosen file already is the target.
                    if (!imageFile.toPath().toAbsolutePath().equals(target.toAbsolutePath())) {
                        Files.copy(imageFile.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (preview != null && preview.getImage() != null) {
                    ImageIO.write(preview.getImage(), OclPreviewRenderer.imageFormatName, target.toFile());
                } else if (!existingScan) {
                    result.addError(name);
                    status = LoadStatus.SKIPPED;
                    return;
                }
                // Looked up by the current name, so after a rename no source matches and a new
                // scan is added.
                ExportSource scan = getExportSource();
                if (scan == null) {
                    scan = new ScanSource();
                    ExportSource owner = parent != null ? parent : root;
                    // With neither a parent nor a root, the new scan is filled in but belongs to
                    // no tree.
                    if (owner != null) {
                        owner.addChild(scan);
                    }
                }
                scan.setName(name);
                scan.setTitle(description);
                scan.setDirectory(getDirectory());
                // An explicit file name wins over the generated one, and a blank one counts as
                // none.
                scan.setFileName(file != null && !file.isBlank() ? file : fileName);
                status = LoadStatus.SUCCESS;
            } catch (IOException | RuntimeException e) {
                // Failures are reported through result, and the future itself still completes
                // normally.
                result.addError(e.toString());
                status = LoadStatus.EXCEPTION;
            } finally {
                pending.decrementAndGet();
            }
        });
    }
}
