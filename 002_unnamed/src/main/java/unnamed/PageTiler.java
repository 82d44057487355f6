/*
 * Groups surface grids onto square image pages no larger than PAGE_SIZE per side and writes each
 * page as a PNG. splitIntoPages, run by the constructor, gives each oversized grid its own page.
 * It hands the rest, plus a root grid, to a rectangle packer one page at a time, and writes each
 * placed grid's origin back onto the grid. Three maps link page keys to grids, grids back to keys,
 * and keys to materials naming PNG paths under the output directory. renderPages later reads those
 * origins to paint every grid into its page and write it.
 */
package unnamed;

import annotations.NonNull;
import geometry.IntPoint;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageTiler {

   public static final int PAGE_SIZE = 8192; // 8K image size
   /**
    * Maps each page key to the grids on that page, in the order the packer placed them.
    */
   private Map<String, List<SurfaceGrid>> pages = new HashMap<>();
   /**
    * Reverse index from each paged grid to its page key; lookups depend on SurfaceGrid's equals
    * and hashCode, since grids are the HashMap keys.
    */
   private Map<SurfaceGrid, String> pageKeys = new HashMap<>();
   /**
    * Maps each page key to the material whose path is that page's PNG file; renderPages walks this
    * map to choose which pages to write.
    */
   private Map<String, ObjMaterial> pageFiles = new HashMap<>();
   /**
    * Appended to every packing run, so it is packed onto a page like any other grid.
    */
   private SurfaceGrid root = SurfaceGrid.createDefault();
   /**
    * A single counter shared by both kinds of page, so each key gets a distinct number; it is not
    * reset when splitIntoPages runs again.
    */
   private int pageCount = 0;
   private Path outputDir;
   public static final String PREFIX;
   public static final String SUFFIX;

   public SurfaceGrid getRoot() {
      return this.root;
   }

   /**
    * Returns null for a grid that was never placed on a page.
    */
   public ObjMaterial getEntry(@NonNull SurfaceGrid grid) {
      String key = this.pageKeys.get(grid);
      return key != null ? this.pageFiles.get(key) : null;
   }

   public IntPoint getSize(@NonNull SurfaceGrid grid) {
      // A grid with no page gives a null key; pages holds no null key, so computeSize then returns
      // null.
      return this.computeSize(this.pageKeys.get(grid));
   }

   /**
    * Measures a page as the box from (0,0) to the farthest corner of its grids, where each corner
    * is the origin plus the grid size and a missing origin counts as 0. For example, a 300x400
    * grid at (0,0) and a 100x50 grid at (250,0) reach (300,400) and (350,50), which gives 350x400.
    * Returns null for an unknown key or for a box that Bounds rejects.
    */
   public IntPoint computeSize(@NonNull String key) {
      int flag = BaseItem.getFlagB();
      List grids = this.pages.get(key);
      if (grids == null) {
         return null;
      } else {
         Bounds bounds = new Bounds();
         // Seeding the box at the origin makes the size cover any gap before the first grid, not
         // just the grids' own extent.
         bounds.extend(0.0D, 0.0D);
         Iterator iterator = grids.iterator();
         // a set flag lets the first pass skip the hasNext check
         boolean skipCheck = flag != 0;

         while(skipCheck || iterator.hasNext()) {
            skipCheck = false;
            SurfaceGrid grid = (SurfaceGrid)iterator.next();
            IntPoint origin = grid.getOrigin();
            bounds.extend(grid.getGridWidth() + (origin != null ? origin.x : 0), grid.getGridHeight() + (origin != null ? origin.y : 0));
         }

         if (!Bounds.isValid(bounds)) {
            return null;
         } else {
            return new IntPoint((int)bounds.getWidth(), (int)bounds.getHeight());
         }
      }
   }

   public PageTiler(@NonNull Collection<SurfaceGrid> grids, @NonNull Path outputDir) {
      this.splitIntoPages(grids, outputDir);
   }

   /**
    * Calling this again adds pages to the existing maps instead of replacing them. It also sets
    * the output directory used for every later PNG path.
    */
   public void splitIntoPages(@NonNull Collection<SurfaceGrid> grids, @NonNull Path outputDir) {
      int flag = BaseItem.getFlagA();
      this.outputDir = outputDir;
      List pending = new ArrayList();
      Iterator iterator = grids.iterator();
      // a cleared flag lets the first pass skip the hasNext check
      boolean skipCheck = flag == 0;

      while(skipCheck || iterator.hasNext()) {
         skipCheck = false;
         SurfaceGrid grid = (SurfaceGrid)iterator.next();
         int width = grid.getGridWidth();
         int height = grid.getGridHeight();
         // The test is strictly greater, so a grid exactly 8192 on a side still fits a page and
         // goes to the packer.
         if (width > PAGE_SIZE || height > PAGE_SIZE) {
            // an oversized grid gets a page of its own
            String key = (new StringBuilder(strings[4])).append(this.pageCount).toString();
            ++this.pageCount;
            // The grid is placed at the page corner, so computeSize reports exactly the grid's
            // size for this page.
            grid.setOrigin(0, 0);
            this.pages.put(key, CollectionUtil.listOf(new SurfaceGrid[]{grid}));
            this.pageKeys.put(grid, key);
            // The PNG path is the key followed by ImageFormat.PNG's text, resolved under the
            // output directory.
            ObjMaterial material = ObjMaterial.create(key, true, this.outputDir.resolve((new StringBuilder(String.valueOf(key))).append(ImageFormat.PNG).toString()).toString());
            this.pageFiles.put(key, material);
            if (flag != 0) {
               continue;
            }
         }

         // Each rect starts at (0,0) with the grid as its payload; the packer assigns the real
         // position.
         pending.add(new Rect(0, 0, width, height, grid));
      }

      pending.add(new Rect(0, 0, this.root.getGridWidth(), this.root.getGridHeight(), this.root));

      do {
         // Each pass fills one PAGE_SIZE square: left holds the rects placed on it, and right
         // holds those that did not fit and go to the next pass.
         ListPair packed = RectanglePacker.pack(pending, PAGE_SIZE, PAGE_SIZE);
         if (!CollectionUtil.isEmpty(packed.left)) {
            String key = (new StringBuilder(strings[2])).append(this.pageCount).toString();
            ++this.pageCount;
            // Copies the packed positions onto the grids' origins, which computeSize and
            // renderPage read later.
            List tiles = unpackTiles((List)packed.left);
            this.pages.put(key, tiles);
            if (!CollectionUtil.isEmpty(tiles)) {
               Iterator tileIterator = tiles.iterator();

               while(tileIterator.hasNext()) {
                  SurfaceGrid tile = (SurfaceGrid)tileIterator.next();
                  this.pageKeys.put(tile, key);
               }
            }

            ObjMaterial material = ObjMaterial.create(key, true, this.outputDir.resolve((new StringBuilder(String.valueOf(key))).append(ImageFormat.PNG).toString()).toString());
            this.pageFiles.put(key, material);
         }

         // Repeats until every pending rect has been placed on some page.
         pending = (List)packed.right;
      } while(!CollectionUtil.isEmpty(pending));
   }

   /**
    * Writes one PNG per entry in pageFiles, sized by computeSize and painted by renderPage;
    * minValue and maxValue pass through to each grid's own rendering.
    */
   public void renderPages(double minValue, double maxValue) {
      int flag = BaseItem.getFlagA();
      Iterator iterator = this.pageFiles.entrySet().iterator();
      boolean skipCheck = flag == 0;

      while(skipCheck || iterator.hasNext()) {
         skipCheck = false;
         Map.Entry entry = (Map.Entry)iterator.next();
         String key = (String)entry.getKey();
         Path path = ((ObjMaterial)entry.getValue()).getPath();
         List grids = this.pages.get(key);
         if (grids == null && flag != 0) {
            continue;
         }

         IntPoint size = this.computeSize(key);
         if (size == null && flag != 0) {
            continue;
         }

         BufferedImage image = this.renderPage(grids, size.x, size.y, minValue, maxValue);
         if (image == null && flag != 0) {
            continue;
         }

         ImageUtil.write(image, path.toFile(), ImageFormat.PNG);
      }

   }

   private BufferedImage renderPage(@NonNull List<SurfaceGrid> grids, int width, int height, double minValue, double maxValue) {
      int flag = BaseItem.getFlagB();
      // TYPE_INT_RGB has no alpha channel, so pixels that no grid covers stay black.
      BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Iterator iterator = grids.iterator();
      boolean skipCheck = flag != 0;

      while(skipCheck || iterator.hasNext()) {
         skipCheck = false;
         SurfaceGrid grid = (SurfaceGrid)iterator.next();
         IntPoint origin = grid.getOrigin();
         BufferedImage tile = grid.renderImage(minValue, maxValue);
         if (tile == null && flag == 0) {
            continue;
         }

         for (int x = 0; (flag != 0 && x == 0) || x < tile.getWidth(); ++x) {
            // A tile pixel past the page's width is logged with the offending coordinate and the
            // limit.
            if (origin.x + x >= width) {
               Log.logger.error(strings[6] + (origin.x + x) + strings[5] + width);
               if (flag == 0) {
                  continue;
               }
            }

            for (int y = 0; (flag != 0 && y == 0) || y < tile.getHeight(); ++y) {
               if (origin.y + y >= height) {
                  Log.logger.error(strings[3] + (origin.y + y) + strings[1] + height);
                  if (flag != 0) {
                     page.setRGB(origin.x + x, origin.y + y, tile.getRGB(x, y));
                  }
               } else {
                  // The page pixel is the origin plus the tile offset; for example, origin (250,0)
                  // with tile pixel (3,7) lands at (253,7).
                  page.setRGB(origin.x + x, origin.y + y, tile.getRGB(x, y));
               }
            }
         }
      }

      return page;
   }

   /**
    * Turns the packer's placed rects back into their grids, setting each grid's origin to its
    * rect's position and keeping the packer's order.
    */
   private static List<SurfaceGrid> unpackTiles(List<Rect> placed) {
      int flag = BaseItem.getFlagB();
      List result = new ArrayList();
      Iterator iterator = placed.iterator();
      boolean skipCheck = flag != 0;

      while(skipCheck || iterator.hasNext()) {
         skipCheck = false;
         Rect rect = (Rect)iterator.next();
         SurfaceGrid grid = (SurfaceGrid)rect.payload;
         grid.setOrigin(rect.x, rect.y);
         result.add(grid);
      }

      return result;
   }

   private static final String[] strings;

   static {
      String[] decoded = new String[7];
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      char chunkLength = 6;
      int pos = -1;
      int key = 86;
      boolean lastPart = false;

      while(true) {
         ++pos;
         String chunk = encoded.substring(pos, pos + chunkLength);
         char[] chars = chunk.toCharArray();
         int i = 0;

         do {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 37;
               break;
            case 1:
               mask = 31;
               break;
            case 2:
               mask = 115;
               break;
            case 3:
               mask = 80;
               break;
            case 4:
               mask = 8;
               break;
            case 5:
               mask = 78;
               break;
            default:
               mask = 2;
            }

            // Each character is XOR-ed with the block key combined with one of seven masks, chosen
            // by the character's position in the chunk.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            ++i;
         } while(i < chars.length);

         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < length) {
            // The character after each chunk holds the next chunk's length; the ++pos at the top
            // of the loop steps over it.
            chunkLength = encoded.charAt(pos);
         } else if (lastPart) {
            strings = decoded;
            // PREFIX and SUFFIX are set only after both blocks are decoded; SUFFIX is the same
            // entry that prefixes the keys of packed pages.
            PREFIX = strings[0];
            SUFFIX = strings[2];
            break;
         } else {
            // continue with the second encoded block
            lastPart = true;
            encoded = "";
            length = encoded.length();
            chunkLength = '"';
            pos = -1;
            key = 103;
         }
      }
   }
}
