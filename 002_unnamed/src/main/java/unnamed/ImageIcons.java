package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.core.AbstractCache;
import app.core.AppDataLocation;
import app.core.ClCounter;
import app.core.FileKind;
import geometry.IntPoint;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.commons.io.FilenameUtils;

public class ImageIcons {

	private ImageIcons() {
		throw new IllegalStateException(strings[29]);
	}

	private static final String[] strings;

	static {
		// decode the string table, stored as two segments with their own keys
		String[] decoded = new String[33];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 7;
		int key = 114;
		int pos = -1;
		boolean secondSegment = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 22;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				// each following chunk is prefixed by its length
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondSegment) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = 8;
			key = 108;
			pos = -1;
			secondSegment = true;
		}
		strings = decoded;
	}

	public static final List<Path> loadedPaths = new ArrayList<>();

	private static String[] suffixes = new String[] { strings[11],
			strings[12], strings[13],
			strings[7],
			strings[6] };

	public static final String tableEntry10 = strings[10];
	public static final String tableEntry5 = strings[5];
	public static final String tableEntry19 = strings[19];
	public static final String tableEntry26 = strings[26];
	public static final String tableEntry32 = strings[32];

	public static boolean resourceExists(URL url) {
		if (url == null) {
			return false;
		}
		try (InputStream in = url.openStream()) {
			if (in != null) {
				return true;
			}
		} catch (IOException e) {
		}

		// try to open as file
		File file = new File(url.getFile());
		return file.exists();
	}

	/**
	 * Loads image file as icon, if file is not present a fallback icon is
	 * returned
	 */
	@Nullable2
	public static ImageIcon loadIcon(Path resourcePath, String name, int size,
			Color color, String overlay) {

		// Fallback handling iterator loop, favorize SVG icons unless disabled
		int svgFlag = FeatureFlags2.SVGIconDisplay.isEnabled() ? 0 : 1;
		URL url;
		for (int i = svgFlag; i < suffixes.length; i++) {
			if (i > 0 && overlay != null) {				
				url = ResourceLocator.getPathUrl(
						resourcePath.resolve(name + overlay + suffixes[i]));
			} else if (strings[4].equals(overlay)) {
				url = ResourceLocator.getPathUrl(resourcePath.resolve(name + overlay + suffixes[i]));
			} else {
				url = ResourceLocator.getPathUrl(resourcePath.resolve(name + suffixes[i]));				
			}
			// build up a list of all attempted resolutions
			if (i != 0) {
				loadedPaths.add(resourcePath.resolve(name + suffixes[i]));
			}
			// If url is valid, return icon
			if (resourceExists(url)) {
				ImageIcon icon;
				if (suffixes[i].equalsIgnoreCase(strings[25])) {
					icon = TintedIconFactory.createIcon(url, size, color);
				} else {
					icon = GeometryUtil.createIcon(url, size);
				}
				icon.setDescription(url.toString());
				return icon;
			}
			// No resource found
		}
		ImageIcon icon = TintedIconFactory.createIcon(
				ResourceLocator.resolveResource(strings[3]),
				size, color);
		// Try to show a warning error
		Log.logger.warn(
				strings[22]
						+ resourcePath + name + overlay + suffixes[1]
						+ strings[18]);

		return icon;
	}

	@Nullable2
	public static ImageIcon loadIcon(@Nullable2 Path resource, int size) {
		if (resource == null) {
			return null;
		}
		var path = resource.getParent() == null ? "" : resource.getParent().toString();
		var name = resource.getFileName().toString();
		return loadIcon(path, name, size);
	}

	public static ImageIcon loadIcon(@NonNull String resourcePathName,
			int size) {
		return loadIcon(FilenameUtils.getPath(resourcePathName),
				FilenameUtils.getName(resourcePathName), size);
	}

	@Nullable2
	public static ImageIcon loadIcon(@NonNull String path,
			@Nullable2 String file, int size) {
		// fallback, handle situtations where no path given but a file name
		if (path.isEmpty() && file != null) {			
			path = FilenameUtils.getPath(file);
			file = FilenameUtils.getName(file);
		}
		
		Color color = null;
		String overlay = "";
		// null value should not break this
		if (file != null) {
			file = FilenameUtils.getBaseName(file);
			if (file.endsWith(strings[28])) {
				// strip the overlay part from the name and set its color
				file = file.replace(strings[4], "");
				color = new Color(35, 170, 255);
				overlay = strings[4];				
			} else if (file.endsWith(strings[16])) {
				// strip the overlay part from the name and set its color
				file = file.replace(strings[8], "");
				color = new Color(255, 162, 33);
				overlay = strings[8];				
			} else if (file.endsWith(strings[21])) {
				// strip the overlay part from the name and set its color
				file = file.replace(strings[14], "");
				color = new Color(35, 170, 255);
				overlay = strings[14];				
			}
		}
		
		return loadIcon(Paths.get(path), file, size, color, overlay);
	}

	/**
	 * Loads an icon from the file part of an URL
	 */
	public static ImageIcon loadIcon(String path, URL url, int size) {
		return loadIcon(path, url.getFile(), size);
	}

	/**
	 * Retrieves the list of icon resource paths that have been attempted to load.
	 * 
	 * @return A list of paths corresponding to icon resources.
	 */
	public static List<Path> getLoadedPaths() {
		return loadedPaths;
	}

	public static void saveLoadedPaths(Path file) {
		FileUtils2.prepare(file);

		try {
			file.toFile().createNewFile();
		} catch (IOException e1) {
			Log.logger.error(e1);
			return;
		}

		// open as writer
		try (PrintWriter writer = new PrintWriter(file.toFile());) {
			for (Path path : loadedPaths) {
				writer.println(path);
			}
		} catch (FileNotFoundException e) {
			Log.logger.error(e);
		}
	}

	/**
	 * Draws the overlays selected by the name onto a copy of the icon.
	 *
	 * @param icon The base ImageIcon to which the overlay will be applied. Must not
	 *             be null.
	 * @param name The name used to determine which overlays to apply.
	 * @return A new ImageIcon with the overlays applied.
	 */
	public static ImageIcon overlayIcon(ImageIcon icon, String name) {
		var img = (BufferedImage) icon.getImage();
		return new ImageIcon(applyOverlays(name, img));
	}

	/**
	 * Draws the image and the overlays selected by the name onto a new ARGB
	 * image.
	 */
	public static BufferedImage applyOverlays(String name, BufferedImage img) {
		var newImage = new BufferedImage(img.getWidth(), img.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		var g = newImage.createGraphics();
		g.drawImage(img, 0, 0, null);

		if (name.contains(strings[30])) {
			var svgLink = ResourceLocator.resolveResource(strings[17]);
			g.drawImage(SvgRenderer.renderUrlSquare(svgLink, 16), 0, 0, null);
		}

		if (name.contains(strings[0])) {
			var svgLink = ResourceLocator.resolveResource(strings[24]);
			g.drawImage(SvgRenderer.renderUrlSquare(svgLink, 16), 0, 0, null);
		}

		if (name.contains(strings[15])) {
			var svgLink = ResourceLocator.resolveResource(strings[23]);
			g.drawImage(SvgRenderer.renderUrlSquare(svgLink, 16), 0, 0, null);
		}

		if (name.contains(strings[31])) {
			var svgLink = ResourceLocator.resolveResource(strings[27]);
			g.drawImage(SvgRenderer.renderUrlSquare(svgLink, 16), 0, 0, null);
		}

		if (name.contains(strings[1])) {
			try {
			IntPoint iconResolution = new IntPoint(170,170);
			AppDataLocation resourceLocation = AppDataLocation.of(FileKind.APP_PACKAGE, Paths.get(strings[20]));
			var overlayImage = ImageUtil.resize(AbstractCache.Decoder.forLocation(resourceLocation)
					.withCounter(ClCounter.current())
					.toImage(), 
					iconResolution.x, iconResolution.y);
			g.drawImage(overlayImage, 5 + (newImage.getWidth() - iconResolution.x) / 2,
					40 + (newImage.getHeight() - iconResolution.y) / 2, null);
			} catch(IOException e) {
				Log.logger.error(strings[9]);
				Log.logger.error(Log.stackTraceOf(e));
			}
		}

		g.dispose();
		return newImage;
	}

	/**
	 * Loads image and scales it to a square of the given size
	 */
	public static ImageIcon loadScaledIcon(String resourcePath, int size) {
		BufferedImage buf = loadImage(resourcePath);
		if (buf == null) {
			Log.logger.error(strings[2] + resourcePath);
			return null;
		}
		ImageIcon imageIcon = new ImageIcon(buf);
		Image image = imageIcon.getImage().getScaledInstance(size, size,
				Image.SCALE_SMOOTH);
		return new ImageIcon(image);
	}

	@Deprecated
	public static BufferedImage loadImage(String resourcePath) {
		return loadImage(Paths.get(resourcePath));
	}

	/**
	 * Loads image from bundled resource.
	 * 
	 * @param resourcePath
	 * @return the image
	 */
	public static BufferedImage loadImage(Path resourcePath) {
		BufferedImage img = AbstractCache.Decoder
				.forLocation(
						AppDataLocation.of(FileKind.APP_PACKAGE, resourcePath))
				.withCounter(ClCounter.current()).toBufferedImage();
		return img;
	}

}
