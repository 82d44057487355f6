/*
 * Walks a rectangle of a loaded grid one pixel at a time and turns each position into a vertex
 * that combines the grid's depth and sampler with the color, alpha, normal and overlay images read
 * at scaled coordinates. The constructor chooses the grid and bands from the record's media store
 * and reads any side images that exist. It then computes a width ratio for each image and fixes
 * the bounds and flags. next() captures the current offsets, advances them, and then fills one
 * output object that is reused on every call, so callers must consume each item before calling
 * next() again.
 */
package unnamed;

import app.core.Band;
import app.core.ClCounter;
import app.core.Grid;
import app.core.Sampler;
import annotations.Nullable;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Paths;
import java.util.Iterator;

public final class PixelIterator
		implements Iterator<Item> {

	/**
	 * Area being walked; offsetX and offsetY are relative to its origin.
	 */
	private final Rectangle bounds;
	private final int mode;
	@Nullable
	private Grid source;
	private BufferedImage colorImage;
	private BufferedImage alphaImage;
	private BufferedImage indexImage;
	private final double indexScale;
	private BufferedImage overlayImage;
	private final double overlayScale;
	private final RecordFilter shading;
	private final Matrix4dExt mask;
	/**
	 * The constructor always overwrites this from the FLIPPED bit.
	 */
	private boolean flipped = true;
	private final Point3dExt offsetVector;
	/**
	 * Reused for every item, so an item returned earlier is overwritten by the following next()
	 * call.
	 */
	private final LineState output = new ColoredVertex();

	private final Vector3dExt point = new Vector3dExt();
	private final Vector3fExt cache = new Vector3fExt();

	private int offsetX = 0, offsetY = 0;

	/**
	 * Grid-to-image ratios; each is zero when its image is absent.
	 */
	private final double colorScale, alphaScale;

	/**
	 * Depth values outside this range make a pixel invalid.
	 */
	private DoubleRange threshold;
	private boolean skipInvalid;

	private static final boolean flagOne = true;
	private static final boolean flagTwo = true;
	private static final boolean flagThree = false;

	public PixelIterator(
	        Element2 record,
			Rectangle rect,
			RecordFilter filter,
			int format,
			DoubleRange range,
			boolean input,
			int flags
	) {
		offsetVector = new Point3dExt();

		var context = ClCounter.of(this);

		var store = record.getMediaStore();
		// A record without a media store is rejected, and its path goes into the message.
		if (store == null) {
			throw new IllegalArgumentException(strings[0] + record.getPath());
		}

		Band colorBand, alphaBand;

		// When input is true, the primary grid is loaded and the looked-up bands are opened;
		// otherwise the index grid is loaded and the base bands are used.
		if (input) {
			source = store.load(ConvertRequest.PRIMARY, context, true);
			colorBand = store.open(store.lookup(ConvertRequest.COLOR));
			alphaBand = store.open(store.lookup(ConvertRequest.ALPHA));
		} else {
			source = store.load(ConvertRequest.INDEX, context, true);
			colorBand = store.find(ConvertRequest.BASE_COLOR);
			alphaBand = store.find(ConvertRequest.BASE_ALPHA);
		}

		colorImage = colorBand.getImage();
		alphaImage = alphaBand.getImage();

		var params = record.getParams();

		// Optional side images live next to the record's file, sharing its base name
		String indexExtension = record.getDirectory().resolve(params.getFolder()).resolve(params.getFileName()).toString();
		// A matching suffix is trimmed before the marker and the PNG extension are appended.
		if (indexExtension.endsWith(strings[3])) {
			indexExtension = indexExtension.substring(0, indexExtension.length() - strings[5].length());
		}
		var indexPath = Paths.get(indexExtension + strings[2] + ImageFormat.PNG.getExtension());
		var indexFile = indexPath.toFile();
		// If the file is missing, indexImage stays null, and next() then leaves the normal at 0.
		if (indexFile.exists()) {
			indexImage = ImageUtil.read(indexFile);
		}

		if (indexImage != null) {
			// The ratio maps the last grid column onto the last image column; for example, a grid
			// 513 wide and an image 1025 wide give 1024/512 = 2.0, so grid x 10 reads image x 20.
			indexScale = (double) (indexImage.getWidth() - 1) / (source.getWidth() - 1);
		} else {
			indexScale = 0;
		}

		indexExtension = record.getDirectory().resolve(params.getFolder()).resolve(params.getFileName()).toString();
		if (indexExtension.endsWith(strings[5])) {
			indexExtension = indexExtension.substring(0, indexExtension.length() - strings[5].length());
		}
		var overlayPath = Paths.get(indexExtension + strings[1] + ImageFormat.PNG.getExtension());
		var overlayFile = overlayPath.toFile();
		if (overlayFile.exists()) {
			overlayImage = ImageUtil.read(overlayFile);
		}

		if (overlayImage != null) {
			overlayScale = (double) (overlayImage.getWidth() - 1) / (source.getWidth() - 1);
		} else {
			overlayScale = 0;
		}

		// next() never sets ids again, so every item carries this empty array.
		output.setIds(new long[]{});

		if (colorImage != null) {
			colorScale = (double) (colorImage.getWidth() - 1) / (source.getWidth() - 1);
		} else {
			colorScale = 0;
		}

		if (alphaImage != null) {
			alphaScale = (double) (alphaImage.getWidth() - 1) / (source.getWidth() - 1);
		} else {
			alphaScale = 0;
		}

		// Without a rectangle, the full width is walked and the height is clamped by the params; a
		// clamp larger than the grid is logged, and the grid height is used instead.
		if (rect == null) {
			var height = source.getHeight();
			var projectedHeight = params.clampHeight(height);

			if (projectedHeight > height) {
				Log.logger.warn(strings[6] + record.getPath() + strings[4]);
				bounds = new Rectangle(0, 0, source.getWidth(), height);
			} else {
				bounds = new Rectangle(0, 0, source.getWidth(), projectedHeight);
			}
		} else {
			bounds = rect;
		}

		// The matrix is used only when the MASK bit is set; it goes to collect and to normal
		// reading.
		mask = (flags & PixelSource.MASK) == PixelSource.MASK ? record.getMatrix() : null;
		flipped = (flags & PixelSource.FLIPPED) == PixelSource.FLIPPED;
		skipInvalid = (flags & PixelSource.SKIP_INVALID) == PixelSource.SKIP_INVALID;

		this.shading = filter;
		this.mode = format;
		this.threshold = range;
	}

	@Override
	public Item next() {
		// Coordinates are captured before advance() so that hasNext() already reflects the
		// following pixel.
		int x = bounds.x + offsetX, y = bounds.y + offsetY;
		int flags = mode;

		var add = 0;

		advance();

		double depth = source.getValue(x, y);
		var sampler = source.getSampler(x, y);

		// offsetVector is passed to collect and later becomes the vertex position.
		if (!threshold.contains(depth) || !source.collect(mask, x, y, shading, offsetVector)) {
			// Without SKIP_INVALID, callers receive null for invalid pixels.
			if (!skipInvalid) {
				return null;
			}

			// Invalid points are kept, but without position, flags or sample
			offsetVector.set(0.0F, 0.0F, 0.0F);
			flags = -1;
			sampler = Sampler.NOPOINT;
		}

		try {
			if (alphaImage != null) {
				// Alpha is taken from the low byte of the alpha image pixel and stays 0 when that
				// image is absent.
				add = alphaImage.getRGB((int) Math.round(x * alphaScale), (int) Math.round(y * alphaScale)) & 0xFF;
			}

			int color;

			if (colorImage != null) {
				var rgb = colorImage.getRGB((int) Math.round(x * colorScale), (int) Math.round(y * colorScale));
				color = ImageUtil.combineChannel(rgb, ColorChannel.ALPHA, add);
			} else {
				// The alpha byte is copied into all four channels; for example, 0x80 gives
				// 0x80808080.
				color = add << 24 | add << 16 | add << 8 | add;
			}

			// Reset on every call because output is shared; otherwise the previous pixel's normal
			// would carry over.
			output.setNormal(0);

			if (indexImage != null) {
				var encoding = NormalMapEncoder.readNormalByMode(
						indexImage,
						mask,
						(int) Math.round(x * indexScale),
						(int) Math.round(y * indexScale),
						point,
						RenderMode.INT
				);

				// An encoding of -1 leaves the normal at 0.
				if (encoding != -1) {
					output.setNormal(NormalMapEncoder.encodeDirection(
							point.x,
							point.y,
							point.z,
							encoding
					));
				}
			}

			output.setOverlay(0L, 0);

			if (overlayImage != null) {
				var mix = OverlayReader.read(overlayImage, (int) Math.round(x * overlayScale), (int) Math.round(y * overlayScale));
				output.setOverlay(mix, 0);
			}

			output.setVertex((float) offsetVector.x, (float) offsetVector.y, (float) offsetVector.z, color, flags, sampler);
		} catch (Exception ex) {
			Log.logger.error(Log.describe(ex));
		}

		// Release the large sources once the last pixel has been produced
		if (!hasNext()) {
			alphaImage = null;
			colorImage = null;
			source = null;
		}

		return output;
	}

	// Walks column by column when flipped, otherwise row by row
	private void advance() {
		if (flipped) {
			// With flipped bounds 2 by 3, the order is (0,0), (0,1), (0,2), (1,0), and so on,
			// ending when offsetX equals the width.
			if (++offsetY >= bounds.height) {
				offsetY = 0;
				offsetX++;
			}
		} else if (++offsetX >= bounds.width) {
			offsetX = 0;
			offsetY++;
		}
	}

	public long pixelCount() {
		// The product is taken as a long, so large bounds cannot overflow int.
		return (long) bounds.width * bounds.height;
	}

	@Override
	public boolean hasNext() {
		// Each walk order ends with one offset at its limit, so checking both offsets covers
		// either order.
		if (offsetY >= bounds.height) {
			return false;
		}

		return offsetX < bounds.width;
	}

	private static final String[] strings;

	// Decodes the string table: two length-prefixed blocks, each with its own key
	static {
		String[] strs = new String[7];
		int n = 0;
		String data = "";
		int length = data.length();
		char chunkLength = 34;
		int pos = -1;
		int key = 84;
		boolean lastBlock = false;

		for (; ; ) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;

			do {
				// Each char is XORed with the block key combined with one of seven constants
				// chosen by the index mod 7.
				chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 33 : i % 7 == 1 ? 18 : i % 7 == 2 ? 115 : i % 7 == 3 ? 69 : i % 7 == 4 ? 80 : i % 7 == 5 ? 39 : 59)));
				i++;
			} while (i < chars.length);

			strs[n++] = new String(chars).intern();

			// The char after each chunk gives the next chunk's length; the second block starts
			// only once.
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}

			if (lastBlock) {
				break;
			}

			data = "";
			length = data.length();
			chunkLength = 4;
			pos = -1;
			key = 12;
			lastBlock = true;
		}

		strings = strs;
	}
}
