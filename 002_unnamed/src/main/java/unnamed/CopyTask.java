package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import core.ImageMeta;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * The index of a media folder: a locator file that lists the images of the folder, each as a node (its kind as a
 * 16-bit code, its length, its data). Loading reads the nodes into a tree of locators; running writes the file anew
 * from the images of a source folder.
 */
public class CopyTask {

	/** Index files of the current format. */
	public static final ExtensionKey PRIMARY = new ExtensionKey("bin");
	/** Index files of the legacy, folder-based format. */
	public static final ExtensionKey SECONDARY = Element2.FOLDER_FORMAT;

	/** The format images with an alpha channel are kept in. */
	public static final ExtensionKey ALPHA = new ExtensionKey("png");
	/** The format images without alpha are kept in. */
	public static final ExtensionKey OPAQUE = new ExtensionKey("jpg");

	@NonNull
	private final Path root;
	@Nullable2
	private final Path source;
	@Nullable2
	private MediaStore store;
	private final boolean copy;
	@NonNull
	private final LocatorVersion version;
	@NonNull
	private MediaTree tree;

	/**
	 * @param root    the index file
	 * @param source  the folder whose images {@link #run} indexes; null for the index file's folder
	 * @param store   where the images of the index are kept; null for a store in the index file's folder
	 * @param copy    whether the index is written as a copy of another (its images are taken over by their path)
	 * @param version the format of the index file
	 */
	public CopyTask(@NonNull Path root, @Nullable2 Path source, @Nullable2 MediaStore store, boolean copy,
			@NonNull LocatorVersion version) {
		this.root = Objects.requireNonNull(root);
		this.source = source;
		this.store = store;
		this.copy = copy;
		this.version = Objects.requireNonNull(version);
		// Starts as an empty tree for the index file, so getTree never returns null before load or
		// run.
		this.tree = newTree();
	}

	private MediaTree newTree() {
		MediaTree t = new MediaTree(LocatorType.LOCATOR);
		t.setMediaFile(root.toFile());
		return t;
	}

	/**
	 * A task that writes the index of the other's images to target: an index file, or a folder to put one in (named
	 * after the source folder); target's folder is made when missing.
	 */
	@NonNull
	public static CopyTask prepare(@NonNull CopyTask job, @NonNull Path target) {
		Path file = target;
		if (Files.isDirectory(target)) {
			Path name = job.getSourceFolder().getFileName();
			// For a target folder /out and source folder /pics this gives /out/pics plus PRIMARY's
			// dotted extension. The file name is null only for a root folder, which falls back to
			// the job's index file name.
			file = target.resolve((name != null ? name.toString() : job.getName()) + PRIMARY.getDottedExtension());
		}
		FileUtils2.createParentDirs(file);
		// Keeps the job's source folder, so the new index lists the same images even though its
		// file lies elsewhere.
		return new CopyTask(file, job.getSourceFolder(), job.store, job.copy, job.version);
	}

	/** Whether the file is an index of the media of a folder, in the current format. */
	public static boolean hasMedia(@Nullable2 File file) {
		return file != null && file.isFile() && PRIMARY.matches(file);
	}

	/** Whether path lies in folder (or is it). */
	public static boolean isWithin(@Nullable2 Path path, @Nullable2 Path folder) {
		// Both paths are made absolute and normalized, so a/../b matches b. Path.startsWith
		// compares whole name elements, so /data/img2 is not within /data/img.
		return path != null && folder != null
				&& path.toAbsolutePath().normalize().startsWith(folder.toAbsolutePath().normalize());
	}

	private static boolean isImage(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		// Takes the text after the last dot: "photo.JPG" gives "jpg". A name ending in a dot gives
		// an empty extension.
		String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (String suffix : ImageIO.getReaderFileSuffixes()) {
			if (suffix.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	@NonNull
	public Path getRoot() {
		return root;
	}

	/** The index file's name. */
	public String getName() {
		Path name = root.getFileName();
		return name == null ? "" : name.toString();
	}

	public LocatorVersion getVersion() {
		return version;
	}

	public boolean isCopy() {
		return copy;
	}

	/** The folder whose images are indexed: the source folder, or that of the source (index) file. */
	@NonNull
	public Path getSourceFolder() {
		if (source != null) {
			Path parent = source.toAbsolutePath().getParent();
			// A source that is an existing file stands for its folder. A missing path is used as
			// it is.
			return Files.isRegularFile(source) && parent != null ? parent : source;
		}
		Path parent = root.toAbsolutePath().getParent();
		return parent != null ? parent : root;
	}

	/** The store of the index's images: the one given, else one for the index file's folder. */
	@NonNull
	public synchronized MediaStore getStore() {
		if (store == null) {
			store = new MediaStore(new Element2(getSourceFolder()), null);
		}
		return store;
	}

	/** The tree of locators read by {@link #load()} or written by {@link #run}: one child per node of the file. */
	@NonNull
	public MediaTree getTree() {
		return tree;
	}

	/**
	 * Reads the index file into the tree: a locator per node, the media folder from the LOCATOR node, an image layer
	 * per RAW_IMAGE node, and at the root a {@link FolderNode} that spans the images' data. False when the file can't
	 * be read or holds a node of unknown kind.
	 */
	public boolean load() {
		// The file is read into a fresh tree, and tree is replaced only on success, so a failed
		// load keeps the previous tree.
		MediaTree loaded = newTree();
		File file = root.toFile();
		if (!file.isFile()) {
			return false;
		}
		LocatorType[] kinds = LocatorType.values();
		long imageBytes = 0;
		try (CountingDataInputStream in = new CountingDataInputStream(
				new BufferedInputStream(new FileInputStream(file)))) {
			final long length = file.length();
			// Nodes are read until the byte position reaches the file length. A node cut short
			// throws EOFException and the load returns false.
			while (in.getPosition() < length) {
				// Codes are LocatorType ordinals, so reordering LocatorType changes how existing
				// files read. readShort is signed, so codes of 0x8000 and up come back negative
				// and are rejected.
				int code = in.readShort();
				if (code < 0 || code >= kinds.length) {
					Log.logger.error("unknown node kind " + code + " in " + root);
					return false;
				}
				int dataLength = in.readInt();
				MediaTree locator = new MediaTree(kinds[code]);
				if (kinds[code] == LocatorType.RAW_IMAGE) {
					ImageLayer layer = new ImageLayer();
					// The layer reads its own data, and dataLength is not used to skip. The layer
					// must consume exactly its node's bytes or the next node is misread.
					layer.read(in);
					layer.setLocator(locator);
					locator.setNode(layer);
					imageBytes += dataLength;
				} else if (kinds[code] == LocatorType.LOCATOR) {
					// readUTF reads its own 2-byte length, which run counts in dataLength. An
					// empty location leaves the media file unset.
					String location = in.readUTF();
					if (!location.isEmpty()) {
						locator.setMediaFile(new File(location));
					}
				} else if (in.skip(dataLength) != dataLength) {
					return false;
				}
				loaded.addChild(locator);
			}
		} catch (IOException e) {
			Log.logger.error("cannot read " + root + ": " + e.getMessage());
			return false;
		}
		// The root spans the sum of the image nodes' declared lengths: images of 100 and 250 bytes
		// give (0, 350).
		loaded.setNode(new FolderNode(0, imageBytes));
		tree = loaded;
		return true;
	}

	/**
	 * Writes the index file: a LOCATOR node naming the source folder, then one image node for each image of the
	 * source folder, or of the given files.
	 *
	 * @param files the images to index; null for those of the source folder
	 * @return whether the file was written
	 */
	public boolean run(@Nullable2 List<Path> files) {
		// Given files are used as they are, without the image filter of listImages.
		List<Path> images = files != null ? files : listImages();
		MediaTree written = newTree();
		MediaTree folder = new MediaTree(LocatorType.LOCATOR);
		folder.setMediaFile(getSourceFolder().toFile());
		written.addChild(folder);
		List<ImageLayer> layers = new ArrayList<>();
		List<ConvertRequest> levels = List.of(ConvertRequest.PRIMARY, ConvertRequest.SECONDARY,
				ConvertRequest.TERTIARY, ConvertRequest.QUATERNARY);
		for (int i = 0; i < images.size(); i++) {
			// The first four images get PRIMARY, SECONDARY, TERTIARY and QUATERNARY. Every later
			// one stays at QUATERNARY, so six images give P, S, T, Q, Q, Q.
			ConvertRequest request = levels.get(Math.min(i, levels.size() - 1));
			ImageLayer layer = new ImageLayer(request, new ImageMeta(images.get(i), null), 0, 0);
			MediaTree locator = new MediaTree(LocatorType.RAW_IMAGE);
			layer.setLocator(locator);
			locator.setNode(layer);
			written.addChild(locator);
			layers.add(layer);
		}
		long imageBytes = 0;
		try (DataOutputStream out = new DataOutputStream(
				new BufferedOutputStream(new FileOutputStream(root.toFile())))) {
			// The location is buffered first so its length is known for the node header. That
			// length includes writeUTF's 2-byte prefix, which matches what load's readUTF
			// consumes.
			ByteArrayOutputStream location = new ByteArrayOutputStream();
			new DataOutputStream(location).writeUTF(getSourceFolder().toAbsolutePath().toString());
			out.writeShort(LocatorType.LOCATOR.ordinal());
			out.writeInt(location.size());
			location.writeTo(out);
			for (ImageLayer layer : layers) {
				// Only the kind code is written here. layer.write must add the int length and then
				// the data, as load reads them back.
				out.writeShort(layer.getKind().ordinal());
				if (!layer.write(out)) {
					return false;
				}
				// Sums the same lengths that load adds up from the node headers.
				imageBytes += layer.getRangeLength();
			}
		} catch (IOException e) {
			Log.logger.error("cannot write " + root + ": " + e.getMessage());
			return false;
		}
		written.setNode(new FolderNode(0, imageBytes));
		tree = written;
		return true;
	}

	private List<Path> listImages() {
		try (Stream<Path> s = Files.list(getSourceFolder())) {
			// Only the folder's direct entries are listed. Sorting by path keeps the order, and so
			// each image's level, the same between runs.
			return s.filter(p -> Files.isRegularFile(p) && isImage(p.toFile())).sorted().toList();
		} catch (IOException e) {
			Log.logger.error("cannot list " + getSourceFolder() + ": " + e.getMessage());
			// An unreadable folder yields an index holding only the LOCATOR node.
			return List.of();
		}
	}

	@Override
	public String toString() {
		return root.toString();
	}
}
