package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import app.graphics.CacheEvent;
import app.graphics.Filter;
import app.graphics.Handle;
import app.graphics.ImageRef;
import cache.Loader;
import app.graphics.ManagedCache;
import app.graphics.SourceKind;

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

public class ImageLoader implements Filter<Image> {
	private static final String[] messages;

	// Decodes the packed message table
	static {
		final int[] mask = {48, 98, 30, 36, 76, 108, 17};
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u000b';
		int position = -1;
		int key = 126;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '.';
			position = -1;
			key = 114;
			lastPart = true;
		}
		messages = decoded;
	}
	
	public static final int MAX_IMAGE_SIZE = 2 * 1024;
	private static final int THUMBNAIL_SIZE = 1 * 1024;
	//NOTE: DO NOT UPDATE THIS PATH!
	private final Path path;
	private Sheet source;
	private final @NonNull ImageRef loadedImage;
	private final @NonNull ImageRef previewImage;
	private Project project;
	
	private PropertyBag taskQueue;

	private Dimension displaySize;
	private boolean busy;

	public Path getPath() { return this.path; }
	public PropertyBag getTaskQueue() { return this.taskQueue; }
	public ImageRef getLoadedImage() { return this.loadedImage; }
	public ImageRef getPreviewImage() { return this.previewImage; }

	public boolean isLoaded() {
		return Null.mapOr(this.loadedImage, o -> o.isReady(), false);
	}
	
	public boolean hasAnyImage() {
		if (!Null.mapOr(this.loadedImage, o -> o.exists(), false))
			if (!Null.mapOr(this.previewImage, o -> o.exists(), false))
				return false;
		
		return true;
	}
	

	public int getTileWidth() { return Null.mapOr(this.loadedImage, o -> o.getWidth2(), 512); }
	public int getTileHeight() { return Null.mapOr(this.loadedImage, o -> o.getHeight2(), 512); }
	public double getScale() { return Null.mapOr(this.source, o -> o.getScale(), 1.0d); }

	public ImageLoader(Project project, Sheet source) {
		this.taskQueue = new PropertyBag();
		
		this.source = source;
		this.project = project;
		this.path = ImageLoader.resolvePath(this.source, this.project);

		Geometry2 projectRoot = this.getProjectRoot();
		if (null != projectRoot) {
			this.displaySize = projectRoot.displaySizeOf(this.path);
			this.loadedImage = projectRoot.createImageRef(this, false);
			this.loadedImage.observe(this);
			
			this.previewImage = projectRoot.createImageRef(this, true);
			this.previewImage.observe(this);
		} else {
			this.loadedImage = ImageRef.empty();
			this.previewImage = ImageRef.empty();
		}
	}

	@Nullable
	private Geometry2 getProjectRoot() {
		return Null.mapOr(this.project, project -> App.lookup(project, Geometry2.class), null);
	}
	
	public static Path resolvePath(Sheet source, Project project) { return (null == source) ? null : source.resolveAbsolutePath(project); }
	
	/** Resolve location of the image */
	public Handle<?> resolveLocation(boolean useLocal) {
		Path p;
		//TRACE: Find out path to iamge
		if (useLocal) {
			p = this.findExistingPath();
		} else {
			p = this.getPath();
		}
		
		if (Null.isNullOrEmpty(p)) {
			String errorMessage = messages[2] + useLocal;
			Logs.LOGGER.error(errorMessage);
			return new Handle<>(Loader.UNRESOLVED, errorMessage);
		}
		
		if (p.isAbsolute())
			return new Handle<>(SourceKind.GENERIC, p);
		
		return new Handle<>(this.currentProjectRoot(), p);
	}

	public Project getProject() {
		return this.project;
	}
	
	public Geometry2 currentProjectRoot() {
		return (null == this.getProject()) ? null : App.lookup(this.getProject(), Geometry2.class);
	}
	
	public CompletableFuture<Boolean> loadAsync(@Nullable Function<BufferedImage, Boolean> consumer) {
		this.busy = true;
		
		CompletableFuture<Boolean> future = CompletableFuture.completedFuture(false);
		boolean isPending = this.previewImage.isReady();
		if (isPending) {
			future = this.previewImage.loadImage().thenApplyAsync(consumer);
		}
		if (this.loadedImage.isReady()) {
			future = future.thenApply(forceNull -> {
				BufferedImage image = this.loadedImage.getImage();
				consumer.apply(image);
				
				if (!isPending)
					this.processImage(image, consumer);
				
				return true;
			});
		}
		
		return future.exceptionally(e -> {
			Logs.LOGGER.error(Logs.stackTraceOf(e));
			return false;
		});
	}

	private void processImage(BufferedImage image, @Nullable Function<BufferedImage, Boolean> consumer) {
		boolean allowResize = true;
		
		Path p = this.loadedImage.getPath();
		if (null != p) {
			allowResize = ImageFormat.forPath(p).hasAlpha();;
		}
		this.writeThumbnail(image, null, allowResize);
		
		this.previewImage.release();
		this.previewImage.loadImage().thenApply(consumer);			
	}

	public @Nullable File generateThumbnail(Path path) {
		Point3i size = ColorConverter.readSize(path.toFile());
		if (size.x <= ImageLoader.THUMBNAIL_SIZE && size.y <= ImageLoader.THUMBNAIL_SIZE)
			return null; // no need for preview

		BufferedImage sourceImage = ManagedCache.imageCache.getImage(path).getImage();
		
		boolean allowDemote = ImageFormat.forPath(path).hasAlpha();
		return this.writeThumbnail(sourceImage, path.getParent(), allowDemote);
	}
	
	private @Nullable File writeThumbnail(BufferedImage sourceImage, Path parentHint, boolean northAllow) {
		if (null == sourceImage) return null;
		
		final int actualWidth = sourceImage.getWidth();
		final int actualHeight = sourceImage.getHeight();
		if (actualWidth <= ImageLoader.THUMBNAIL_SIZE && actualHeight <= ImageLoader.THUMBNAIL_SIZE)
			return null; // no need for preview

		int maxSize = Math.max(actualWidth, actualHeight);		
		final int previewWidth = (int) (((float) actualWidth / maxSize) * ImageLoader.THUMBNAIL_SIZE);
		final int previewHeight = (int) (((float) actualHeight / maxSize) * ImageLoader.THUMBNAIL_SIZE);

		BufferedImage resizedImage = ColorConverter.resize(sourceImage, previewWidth, previewHeight);
		
		if (null == parentHint) {			
			parentHint = Paths.get(AppContext.getInstance().getDataDirectory(), messages[3]);
			FileUtils2.ensureDirectory(parentHint);
		}
		String fileName = this.source.getFileStem();
		if (northAllow)
			fileName = ColorConverter.toThumbnailName(this.source.getFileStem());
		
		File target = parentHint.resolve(fileName).toFile();
		
		ColorConverter.write(resizedImage, target, ImageFormat.formatOf(fileName));
		return target;
	}

	public @Nullable Path findExistingPath() {
		String stem = this.source.getFileStem();
		if (null == stem)
			return null;
		
		Path local = this.project.getBaseDirectory().resolve(stem);
		if (local.toFile().exists())
			return local;
		
		String wsPath = AppContext.getInstance().getDataDirectory();
		if (wsPath == null) {
			return null;
		}
		return Paths.get(wsPath, messages[0], this.source.getFileStem());
	}

	public void finishLoading() {
		this.busy = false;
	}

	public Point3dExt createPoint(double mappingX, double mappingY, double heightMargin) {
		return ImageLoader.createPoint(mappingX, mappingY, heightMargin, this.source);
	}
	@NonNull
	public static Point3dExt createPoint(double mappingX, double mappingY, double heightMargin, @NonNull Sheet source) {
		Point3dExt rawPoint = source.toVector3d(mappingX, mappingY);
		rawPoint.y = heightMargin;
		return rawPoint;
	}

	@NonNull public Point22 attachPoint(Point3dExt rawPoint, Sheet source) {
		source.refreshTransforms(false);
		return source.toPoint2d(rawPoint);
	}
	
	public void renderTo(TiledImageGroup po, double margin, Canvas3D canvas) {
		try {
			po.buildTiles(true, this.previewImage, canvas, margin - .1, this.source, this.displaySize);
			po.buildTiles(false, this.loadedImage, canvas, margin, this.source, null);
		}  catch(Exception e) {
			Logs.LOGGER.error(messages[1]);
			Logs.LOGGER.error(Logs.stackTraceOf(e));
		}
	}

	public String getName() { return this.source.getGroup(); }
	@Override public boolean test(CacheEvent<? extends Image> event) {
		return this.busy;
	}
}
