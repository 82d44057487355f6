/*
 * Locates and builds Swing icons from a directory and base name by trying a fixed list of
 * file-name suffixes in priority order, tinting some variants, and falling back to a default
 * tinted icon with a logged warning when none is found. The three loadIcon overloads reduce their
 * input to a directory and a name, peel off a recognised name marker that also picks a tint
 * colour, and pass both to loadIconVariant. Each candidate path tried past the first suffix is
 * appended to the shared paths list, which writePathList later writes out one per line. drawBadges
 * overlays small badge images and an optional large image onto a copy of an icon according to
 * substrings of a key, and the remaining methods read images through the shared image cache. All
 * text constants come from a string table filled in the static initialiser, which must run before
 * the static fields declared after it are initialised.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import app.graphics.Filter;
import app.graphics.ImageSource2;
import app.graphics.ManagedCache;
import app.graphics.SourceKind;
import geometry.Point2iExt;

import java.awt.Color;
import java.awt.Graphics2D;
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
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.commons.io.FilenameUtils;

public class IconLoader {
   /**
    * String table behind every constant lookup in the class; filled once by the static
    * initialiser.
    */
   private static final String[] string;

   // Decodes the class's string table from length-prefixed chunks.
   static {
      String[] decoded = new String[33];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      // Each chunk is read starting one character past position, and the character just after a
      // chunk gives the next chunk's length; only the first chunk's length is fixed here.
      int chunkLength = 8;
      int position = -1;
      int seed = 39;
      boolean lastPart = false;

      while (true) {
         ++position;
         decoded[count++] = decode(encoded.substring(position, position + chunkLength), seed);
         position += chunkLength;
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
         } else if (!lastPart) {
            lastPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 28;
            position = -1;
            seed = 118;
         } else {
            break;
         }
      }

      string = decoded;
   }

   /**
    * Shared list that only grows: loadIconVariant appends without removing duplicates, so repeated
    * lookups add repeated entries, and getPaths returns this live list rather than a copy.
    */
   public static final List<Path> paths = new ArrayList();

   /**
    * Lookup order for icon variants: index 0 is tried only when SVG icon display is enabled, index
    * 1 is named in the fallback warning, and a suffix equal, ignoring case, to string[16] is
    * rendered tinted.
    */
   private static String[] variantSuffixes = new String[]{string[9], string[20], string[14], string[6], string[18]};
   public static final String defaultIconName = string[8];
   public static final String badgeFolder = string[3];
   public static final String appPackageName = string[13];
   public static final String appIconName = string[25];
   public static final String iconFolder = string[26];

   /**
    * Throws to block instantiation; every member is static.
    */
   private IconLoader() {
      throw new IllegalStateException(string[2]);
   }

   /**
    * Each character is XORed with the seed combined with one of seven fixed keys chosen by its
    * index modulo 7, so applying the same mask twice returns the input; interning lets equal
    * constants share one instance.
    */
   private static String decode(String chunk, int seed) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int key;
         switch (index % 7) {
            case 0:
               key = 56;
               break;
            case 1:
               key = 116;
               break;
            case 2:
               key = 54;
               break;
            case 3:
               key = 109;
               break;
            case 4:
               key = 11;
               break;
            case 5:
               key = 69;
               break;
            default:
               key = 51;
               break;
         }
         chars[index] = (char) (chars[index] ^ (seed ^ key));
         index++;
      } while (index < chars.length);
      return new String(chars).intern();
   }

   /**
    * Null yields false. A URL that opens a stream counts as present; if opening throws
    * IOException, the method falls back to checking for a local file at the URL's path part.
    */
   public static boolean resourceExists(URL url) {
      if (url == null) return false;
      try (InputStream stream = url.openStream()) {
         if (stream != null) {
            return true;
         }
      } catch (IOException e) {
      }
      return new File(url.getFile()).exists();
   }

   @Nullable
   public static ImageIcon loadIconVariant(Path path, String prefix, int size, Color color, String legacyPrefix) {
      // Starting index: 0 includes the first suffix when SVG display is on, 1 skips it.
      int str = FeatureFlags2.SVGIconDisplay.isEnabled() ? 0 : 1;

      for (int i = str; i < variantSuffixes.length; ++i) {
         URL url;
         // The last parameter is the marker peeled off by loadIcon, empty when none matched; it
         // goes between the name and the suffix for every suffix past the first, and for the first
         // one too when it equals string[7].
         if (i > 0 && legacyPrefix != null) {
            url = ResourceLocator2.getPathResourceUrl(path.resolve(prefix + legacyPrefix + variantSuffixes[i]));
         } else if (string[7].equals(legacyPrefix)) {
            url = ResourceLocator2.getPathResourceUrl(path.resolve(prefix + legacyPrefix + variantSuffixes[i]));
         } else {
            url = ResourceLocator2.getPathResourceUrl(path.resolve(prefix + variantSuffixes[i]));
         }

         // Only candidates past index 0 are recorded, and the recorded path leaves out the marker,
         // so it can differ from the URL actually probed.
         if (i != 0) {
            paths.add(path.resolve(prefix + variantSuffixes[i]));
         }

         // The first existing candidate wins, and its URL string becomes the icon description.
         if (resourceExists(url)) {
            ImageIcon icon = variantSuffixes[i].equalsIgnoreCase(string[16]) ? TintedIconFactory.createIcon(url, size, color) : GeometryUtil.createIcon(url, size);
            icon.setDescription(url.toString());
            return icon;
         }
      }

      // With no candidate found, a tinted default icon is returned instead of null, using the same
      // colour, which is null when no marker matched.
      ImageIcon icon = TintedIconFactory.createIcon(ResourceLocator2.getBasedResourceUrl(string[15]), size, color);
      Log.logger.warn(string[27] + path + prefix + legacyPrefix + variantSuffixes[1] + string[1]);
      return icon;
   }

   @Nullable
   public static ImageIcon loadIcon(@Nullable Path path, int size) {
      // A path without a parent gives an empty directory.
      return path == null ? null : loadIcon(path.getParent() == null ? "" : path.getParent().toString(), path.getFileName().toString(), size);
   }

   public static ImageIcon loadIcon(@NonNull String fileName, int size) {
      // Splits a combined path into its directory part and its name with FilenameUtils before
      // delegating.
      return loadIcon(FilenameUtils.getPath(fileName), FilenameUtils.getName(fileName), size);
   }

   @Nullable
   public static ImageIcon loadIcon(@NonNull String directory, @Nullable String fileName, int size) {
      Color clr = null;
      String prefix = "";
      // An empty directory with a non-null name means the name may still carry a directory, so it
      // is split again.
      if (directory.isEmpty() && fileName != null) {
         directory = FilenameUtils.getPath(fileName);
         fileName = FilenameUtils.getName(fileName);
      }

      if (fileName != null) {
         // Strips the extension so the ending checks see only the base name.
         fileName = FilenameUtils.getBaseName(fileName);
         // The first matching ending wins: the marker is removed everywhere in the name by
         // replace, kept as the prefix that is passed on, and selects the tint colour; with no
         // match the colour stays null and the marker stays empty.
         if (fileName.endsWith(string[12])) {
            fileName = fileName.replace(string[7], "");
            prefix = string[7];
            clr = new Color(35, 170, 255);
         } else if (fileName.endsWith(string[32])) {
            fileName = fileName.replace(string[22], "");
            prefix = string[22];
            clr = new Color(255, 162, 33);
         } else if (fileName.endsWith(string[5])) {
            fileName = fileName.replace(string[24], "");
            prefix = string[24];
            clr = new Color(35, 170, 255);
         }
      }

      // The base name is passed as loadIconVariant's prefix and the marker as its last argument.
      return loadIconVariant(Paths.get(directory), fileName, size, clr, prefix);
   }

   public static ImageIcon loadIconFromUrl(String folder, URL resource, int size) {
      // Only the URL's file part is used; the URL itself is not opened here.
      return loadIcon(folder, resource.getFile(), size);
   }

   public static List<Path> getPaths() {
      return paths;
   }

   /**
    * Writes the current contents of paths to the given file, one Path per line, after preparing
    * the file; failures from createNewFile or from opening the writer are logged, not thrown.
    */
   public static void writePathList(Path file) {
      Diagnostics[] diagnostics = ClipboardGuard.getDiagnostics();
      FileUtils2.prepareFile(file);

      try {
         file.toFile().createNewFile();

         try (PrintWriter printer = new PrintWriter(file.toFile())) {
            Iterator iterator = paths.iterator();
            // Without diagnostics every entry is preceded by a hasNext check; with them the first check is skipped.
            boolean checkNext = diagnostics == null;

            while (true) {
               if (checkNext) {
                  if (!iterator.hasNext()) {
                     break;
                  }
                  checkNext = false;
               } else {
                  printer.println((Path) iterator.next());
                  checkNext = true;
               }
            }
         } catch (FileNotFoundException e) {
            Log.logger.error(e);
         }

      } catch (IOException e) {
         Log.logger.error(e);
      }
   }

   /**
    * Requires the icon's image to be a BufferedImage; any other Image type makes the cast throw
    * ClassCastException.
    */
   public static ImageIcon applyBadge(ImageIcon icon, String iconKey) {
      BufferedImage badged = drawBadges(iconKey, (BufferedImage) icon.getImage());
      return new ImageIcon(badged);
   }

   public static BufferedImage drawBadges(String iconKey, BufferedImage originalImage) {
      // Drawing onto a new ARGB copy leaves the source image unchanged and keeps transparency.
      BufferedImage badged = new BufferedImage(originalImage.getWidth(), originalImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = badged.createGraphics();
      g2d.drawImage(originalImage, 0, 0, null);
      BufferedImage scaledBadge;
      // Each matched key substring overlays a 16-pixel badge at the top-left corner; several can
      // match, and later badges paint over earlier ones.
      if (iconKey.contains(string[19])) {
         scaledBadge = SvgRenderer.renderUrlSquare(ResourceLocator2.getBasedResourceUrl(string[4]), 16);
         g2d.drawImage(scaledBadge, 0, 0, null);
      }

      if (iconKey.contains(string[10])) {
         scaledBadge = SvgRenderer.renderUrlSquare(ResourceLocator2.getBasedResourceUrl(string[30]), 16);
         g2d.drawImage(scaledBadge, 0, 0, null);
      }

      if (iconKey.contains(string[0])) {
         scaledBadge = SvgRenderer.renderUrlSquare(ResourceLocator2.getBasedResourceUrl(string[21]), 16);
         g2d.drawImage(scaledBadge, 0, 0, null);
      }

      if (iconKey.contains(string[17])) {
         scaledBadge = SvgRenderer.renderUrlSquare(ResourceLocator2.getBasedResourceUrl(string[28]), 16);
         g2d.drawImage(scaledBadge, 0, 0, null);
      }

      if (iconKey.contains(string[11])) {
         try {
            // Centres a 170x170 image and then shifts it 5 px right and 40 px down; for a 256x256
            // icon, x = 5 + (256-170)/2 = 48 and y = 43 + 40 = 83, while smaller icons get
            // negative offsets and are clipped.
            int scaleSize = 170;
            Point2iExt imageSize = new Point2iExt(scaleSize, scaleSize);
            ImageSource2 source = ImageSource2.of(SourceKind.APP_PACKAGE, Paths.get(string[29]));
            BufferedImage rawImage = ManagedCache.imageCache.getImage(source, Filter.always()).fetch();
            BufferedImage resizedImage = ColorConverter.resize(rawImage, imageSize.x, imageSize.y);
            int x = 5 + (badged.getWidth() - imageSize.x) / 2;
            int y = (badged.getHeight() - imageSize.y) / 2 + 40;
            g2d.drawImage(resizedImage, x, y, null);
         } catch (IOException e) {
            Log.logger.error(string[31]);
            Log.logger.error(Log.stackTrace(e));
         }
      }

      // Releases the graphics context; the returned image is the new copy.
      g2d.dispose();
      return badged;
   }

   /**
    * Logs and returns null when the image cannot be read; otherwise it scales to a size by size
    * square, ignoring the source aspect ratio.
    */
   public static ImageIcon loadScaledIcon(String iconPath, int size) {
      BufferedImage originalImage = loadBufferedImage(iconPath);
      if (originalImage == null) {
         Log.logger.error(string[23] + iconPath);
         return null;
      } else {
         ImageIcon originalIcon = new ImageIcon(originalImage);
         Image scaledImage = originalIcon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
         return new ImageIcon(scaledImage);
      }
   }

   @Deprecated
   public static BufferedImage loadBufferedImage(String iconPath) {
      return readBufferedImage(Paths.get(iconPath));
   }

   public static BufferedImage readBufferedImage(Path iconPath) {
      // Reads through the shared image cache as an app package source; unlike fetch in drawBadges,
      // getData throws no checked IOException, and loadScaledIcon treats a null result as a failed
      // load.
      return ManagedCache.imageCache.getImage(ImageSource2.of(SourceKind.APP_PACKAGE, iconPath), Filter.always()).getData();
   }

   private static Exception checked(Exception exception) {
      return exception;
   }
}
