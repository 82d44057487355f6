package unnamed;

import annotations.NonNull;

import geometry.Point2iExt;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Группирует области экспорта в растровые файлы, размеры которых не превышают предельного.
 */
public class TileImageExporter {
	
	/** maximum dimension of single tile in pixels */
	public static final int MAX_TILE_SIZE = 8192;
	
	private Map<String, List<RasterSlice>> tileGroups = new HashMap<>();
	private Map<RasterSlice, String> tileKeys = new HashMap<>();
	@Getter
	private RasterSlice defaultTile = RasterSlice.createDefault();
	private Map<String, Appearance2> outputFiles = new HashMap<>();
	
	/**
	 * returns assigned output file of the group which contains given tile
	 * @param key tile
	 * @return output file, or null if the tile is not grouped
	 */
	public Appearance2 getOutputFile(@NonNull RasterSlice key) {
		String groupKey = tileKeys.get(key);
		return groupKey != null ? outputFiles.get(groupKey) : null;
	}
	
	/**
	 * returns total width and height of the multi-tile group which contains given tile
	 * @param tile grouped tile
	 * @return group size, or null
	 */
	public Point2iExt getTileOffset(@NonNull RasterSlice tile) {
		String groupKey = tileKeys.get(tile);
		return getGroupSize(groupKey);
	}

	/**
	 * returns total width and height of multi-tile group
	 * @param groupKey multi-tile group identificator
	 * @return total width and height counting from 0, or null
	 */
	public Point2iExt getGroupSize(@NonNull String groupKey) {
		List<RasterSlice> tiles = tileGroups.get(groupKey);
		if(tiles == null)
			return null;
		Pivot size = new Pivot();
		size.include(0.0, 0.0);
		for(RasterSlice t : tiles) {
			Point2iExt p = t.getOffset();
			size.include(t.getWidth() + (p != null ? p.x : 0), t.getHeight() + (p != null ? p.y : 0));
		}
		return Pivot.isValid(size) ? new Point2iExt((int) size.getMaxX(), (int) size.getMaxY()) : null;

	}
	
	private int groupCount = 0;

	private Path outputDir;

	/**
	 * Creates tile grouping for given tiles
	 * @param tiles tiles to export
	 * @param outputDir directory of output files
	 */
	public TileImageExporter(@NonNull Collection<RasterSlice> tiles, @NonNull Path outputDir) {
		partitionTiles(tiles, outputDir);
	}
	
	/**
	 * grouping export areas to one file so that maximum dimensions of export raster image doesn't exceeed
	 * given MAX_TILE_SIZE
	 * @param areas areas to export
	 * @param outputDir directory of output files
	 */
	public void partitionTiles(@NonNull Collection<RasterSlice> areas, @NonNull Path outputDir) {
		this.outputDir = outputDir;
		List<Rect> rectangles = new ArrayList<>();
		for(RasterSlice t: areas) {
			int width = t.getWidth(), height = t.getHeight();
			if(width > MAX_TILE_SIZE || height > MAX_TILE_SIZE) {
				//large (oversized) tiles are stored as whole groups of single tile each.
				String key = STRINGS[5] + groupCount;
				groupCount++;
				t.setOffset(0, 0);
				tileGroups.put(key, CollectionUtil.listOf(t));
				tileKeys.put(t, key);
				
				Appearance2 logger = Appearance2.create(key, true,
						this.outputDir.resolve(key + ImageFormat.PNG).toString());
				outputFiles.put(key, logger);
			} else {
				rectangles.add(new Rect(0, 0, width, height, t));
			}
		}
		
		rectangles.add(new Rect(0, 0, defaultTile.getWidth(), defaultTile.getHeight(), defaultTile));
		
		for(;;) {
			ListPair result = RectanglePacker.pack(rectangles, MAX_TILE_SIZE, MAX_TILE_SIZE);
			if(!CollectionUtil.isEmpty(result.left)) {
				String key = STRINGS[1] + groupCount;
				//processing remaining fit tiles to one group
				groupCount++;
				List<RasterSlice> tiles = collectTiles(result.left);
				tileGroups.put(key, tiles);
				
				if(!CollectionUtil.isEmpty(tiles))
					for(RasterSlice t: tiles)
						tileKeys.put(t, key);
				
				Appearance2 appearance = Appearance2.create(key, true,
					this.outputDir.resolve(key + ImageFormat.PNG).toString());
				outputFiles.put(key, appearance);
			}
			//processing remaining tiles that didn't fit
			rectangles = result.right;
			if(CollectionUtil.isEmpty(rectangles))
				break;
		}
	}
	
	/**
	 * performs actual export and aggregation of tiles
	 */
	public void renderTiles(double scaleX, double scaleY) {
		for(Map.Entry<String, Appearance2> tileExport: outputFiles.entrySet()) {
			String groupKey = tileExport.getKey();
			Path outputFile = tileExport.getValue().getPath();
			List<RasterSlice> tiles = tileGroups.get(groupKey);
			if(tiles == null)
				continue;
			
			Point2iExt size = getGroupSize(groupKey);
			if(size == null) {
				continue;
			}
			BufferedImage tilesImage = composeTiles(tiles, size.x, size.y, scaleX, scaleY);
			if(tilesImage == null)
				continue;
			
			ColorConverter.writeImage(tilesImage, outputFile.toFile(), ImageFormat.PNG);
		}
	}
	
	private BufferedImage composeTiles(@NonNull List<RasterSlice> tiles,
									   int canvasWidth, int canvasHeight, double scaleX, double scaleY) {
		BufferedImage image = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_RGB);
		for(RasterSlice t: tiles) {
			Point2iExt startPoint = t.getOffset();
			BufferedImage tileImage = t.render(scaleX, scaleY);
			if(tileImage == null) {
				continue;
			}
			for(int x=0; x < tileImage.getWidth(); ++x) {
				if(startPoint.x + x >= canvasWidth)
					Log.Logs.error(STRINGS[3] + String.valueOf(startPoint.x + x) + STRINGS[2] + canvasWidth);
				else
				for(int y=0; y < tileImage.getHeight(); ++y) {
					if(startPoint.y + y >= canvasHeight)
						Log.Logs.error(STRINGS[4] + String.valueOf(startPoint.y + y) + STRINGS[6] + canvasHeight);
					else
						image.setRGB(startPoint.x + x, startPoint.y + y, tileImage.getRGB(x, y));
				}
			}
		}
		return image;
	}
	
	private static List<RasterSlice> collectTiles(List<Rect> rectangles) {
		List<RasterSlice> output = new ArrayList<>();
		for(Rect r: rectangles) {
			RasterSlice t = (RasterSlice) r.payload;
			t.setOffset(r.x, r.y);
			output.add(t);
		}
		return output;
	}

	private static final String[] STRINGS;
	public static final String TILE_SUFFIX;
	public static final String TILE_PREFIX;
	static {
		String[] sa = new String[7];
		int si = 0;
		String ss = "";
		int sl = ss.length();
		char sc = 6;
		int key = 73;
		boolean lastPart = false;
		int i = -1;
		while (true) {
			i++;
			char[] ca = ss.substring(i, i + sc).toCharArray();
			int ci = 0;
			// each character is xored with the key and a position-dependent mask
			do {
				int mask;
				switch (ci % 7) {
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 16;
						break;
					case 2:
						mask = 3;
						break;
					case 3:
						mask = 94;
						break;
					case 4:
						mask = 9;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 124;
						break;
				}
				ca[ci] = (char) (ca[ci] ^ (key ^ mask));
				ci++;
			} while (ci < ca.length);
			sa[si++] = new String(ca).intern();
			if ((i += sc) < sl) {
				sc = ss.charAt(i);
				continue;
			}
			if (lastPart)
				break;
			ss = "";
			sl = ss.length();
			sc = 4;
			key = 48;
			i = -1;
			lastPart = true;
		}
		STRINGS = sa;
		TILE_SUFFIX = STRINGS[0];
		TILE_PREFIX = STRINGS[1];
	}
}
