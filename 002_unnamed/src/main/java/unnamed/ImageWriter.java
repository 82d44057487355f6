/*
 * Serves as a base for writers that turn an Element2's image data into output, holding a non-null
 * settings element plus an optional source loader and model-loader cache. The source is set by
 * loadPath through the abstract createSource, and the cache is built on first use by getCache.
 * Checks such as hasData, isDynamic and isStreaming read whichever of the two already exists and
 * never create one. resolveChannel and findChannel pick a ConvertRequest the subclass accepts by
 * trying color modes and resize specs in a fixed order. The static save and saveImage helpers
 * write an element's PRIMARY image, resized to the TB spec.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.core.AbstractCache;
import app.core.Band;
import app.core.BlendMode;
import app.core.ColorScale;
import app.core.Config;
import app.core.FileImageLoader;
import app.core.ImageCache;
import core.Indexed;
import app.core.LocalCatalog;
import app.core.Loader2;
import core.ValueBinder;
import core.Viewable;

import geometry.Vector3dExt;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class ImageWriter implements Loader2<ConvertRequest>, Indexed<Object> {
   private static final Loader2<ConvertRequest> defaultSource = Loader2.defaultLoader();
   /**
    * Resize specs ORIG, Z, Z2 in that order; findChannel walks them forward or backward.
    */
   protected static final ResizeSpec[] defaultChannels;
   /**
    * Color modes COLOR then GRAY; a mode's index decides which modes resolveChannel tries after
    * it.
    */
   protected static final ColorMode[] channelTypes;
   @NonNull
   protected Element2 settings;
   @Deprecated
   @Nullable2
   protected Loader2<ConvertRequest> source;
   @Nullable2
   protected ModelLoader<ConvertRequest> cache;
   @Deprecated
   @NonNull
   protected ImageCache mode;
   @NonNull
   private final CacheRegistry policy;
   protected final boolean cacheEnabled;
   private static final String[] STRINGS;

   public boolean isEnabled() {
      return this.cacheEnabled;
   }

   /**
    * The fields are assigned before loadPath because createSource may read settings, but a
    * subclass's createSource runs here before that subclass's own fields are assigned.
    */
   protected ImageWriter(@NonNull Element2 settings, @Nullable2 Path path, boolean cacheEnabled) {
      this.mode = AbstractCache.imageCache;
      this.policy = CacheRegistry.INSTANCE;
      this.settings = Objects.requireNonNull(settings);
      this.cacheEnabled = cacheEnabled;
      this.loadPath(path);
   }

   @Deprecated
   @Nullable2
   protected abstract Loader2<ConvertRequest> createSource(@Nullable2 Path path);

   @Nullable2
   protected ModelLoader<ConvertRequest> createCache() {
      Material3 policyMode = this.getSettings().getLayer();
      return policyMode != null ? policyMode.createLoader(this.getSettings()) : this.settings.getModelLoader();
   }

   /**
    * The source is replaced even when createSource returns null, and the result is also true when
    * only a cache exists, so true does not prove the path loaded.
    */
   public boolean loadPath(@Nullable2 Path path) {
      this.setSource(this.createSource(path));
      return this.hasData();
   }

   @NonNull
   public Element2 getSettings() {
      return this.settings;
   }

   @Deprecated
   @NonNull
   public Loader2<ConvertRequest> getSource() {
      if (this.source == null) {
         this.source = this.createSource(null);
      }

      return this.source;
   }

   /**
    * Same lazy pattern as getSource; a null result from createCache is retried on each call.
    */
   public ModelLoader<ConvertRequest> getCache() {
      if (this.cache == null) {
         this.cache = this.createCache();
      }

      return this.cache;
   }

   @Deprecated
   @Nullable2
   protected Loader2<ConvertRequest> currentSource() {
      return this.source;
   }

   @Nullable2
   protected ModelLoader<ConvertRequest> currentCache() {
      return this.cache;
   }

   @Deprecated
   @Nullable2
   public Viewable getPreviewSource() {
      // Goes through getSource, so unlike hasAlpha this may create a source.
      Loader2<ConvertRequest> source = this.getSource();
      return source instanceof Viewable ? (Viewable) source : null;
   }

   @Deprecated
   protected void setSource(@Nullable2 Loader2<ConvertRequest> source) {
      this.source = source;
   }

   public boolean isDynamic() {
      return this.currentSource() instanceof Viewable || this.currentCache() instanceof LocalCatalog;
   }

   public boolean isStreaming() {
      // Like isDynamic, this only inspects loaders that already exist.
      return this.currentSource() instanceof FileImageLoader
            || this.currentCache() instanceof ImageFileLoader;
   }

   public boolean hasData() {
      return this.currentSource() != null || this.currentCache() != null;
   }

   protected abstract long byteOffset(ConvertRequest model);

   public abstract void setOptions(Settings options);

   @Deprecated
   public abstract void setOptionsFor(Settings options, ConvertRequest... models);

   public abstract void clear();

   protected abstract boolean selectChannels(Predicate<ConvertRequest> filter);

   public abstract boolean isSupported(ConvertRequest model);

   public final ConvertRequest findFirstMatch(ConvertRequest... models) {
      // Tests models in argument order and returns the first accepted one, or null for none or an
      // empty array.
      return Stream.of(models).filter(this::accepts).findFirst().orElse(null);
   }

   public abstract boolean accepts(ConvertRequest model);

   public Path getOutputPath() {
      return this.settings.getOutputPath();
   }

   public Path getDirectory() {
      return this.settings.getDirectory();
   }

   public final String getName() {
      return this.getSettings().getName();
   }

   public boolean hasAlpha() {
      Loader2<ConvertRequest> source = this.currentSource();
      // A Viewable source answers for itself; any other or missing source defers to the settings.
      return source instanceof Viewable ? ((Viewable) source).hasAlpha()
            : this.getSettings().hasAlpha();
   }

   @Deprecated
   public abstract int getBitDepth();

   /**
    * Checks run in a fixed order: empty settings give null, settings with alpha give DEFAULT
    * whatever was asked, and an accepted channel comes back unchanged. accepts may therefore
    * receive null before null is mapped to DEFAULT, and DEPTH channels go straight to findChannel.
    */
   protected ConvertRequest resolveChannel(ConvertRequest channel, boolean exact) {
      if (this.getSettings().isEmpty()) {
         return null;
      }

      if (this.getSettings().hasAlpha()) {
         return ConvertRequest.DEFAULT;
      }

      if (this.accepts(channel)) {
         return channel;
      }

      if (channel == null) {
         channel = ConvertRequest.DEFAULT;
      }

      if (channel.getColorMode() == ColorMode.DEPTH) {
         return this.findChannel(channel, exact);
      }

      // For example, GRAY gives index 1, so only GRAY is tried below, while COLOR tries COLOR and
      // then GRAY.
      int typeIdx = -1;

      for (int i = 0; i < channelTypes.length; ++i) {
         if (channelTypes[i] == channel.getColorMode()) {
            typeIdx = i;
            break;
         }
      }

      // Any mode other than COLOR, GRAY or DEPTH ends here with a logged error.
      if (typeIdx == -1) {
         Log.LOGGER.error(new StringBuilder(STRINGS[4]).append(channel).toString());
         return null;
      }

      // try this and the following color modes, two steps on each of two levels
      for (int i = typeIdx; i < channelTypes.length; ++i) {
         // Starting from candidate c, the loops test c, c.nextMinor(), then
         // c.nextMinor().nextMinor().nextMajor() and that value's nextMinor(); the last steps
         // computed in each mode are never tested.
         ConvertRequest candidate = channel.withColorMode(channelTypes[i]);

         for (int levelOffset = 0; levelOffset < 2; ++levelOffset) {
            for (int levelOffsetInner = 0; levelOffsetInner < 2; ++levelOffsetInner) {
               if (this.accepts(candidate)) {
                  return candidate;
               }

               candidate = candidate.nextMinor();
            }

            candidate = candidate.nextMajor();
         }
      }

      // Falls back with the caller's original channel, not a color-swapped candidate.
      return this.findChannel(channel, exact);
   }

   /**
    * Exact search tries ORIG, Z, Z2 upward; inexact search tries Z2, Z, ORIG downward; null when
    * none is accepted. The channel must be non-null because withResize is called on it.
    */
   public ConvertRequest findChannel(ConvertRequest channel, boolean exact) {
      int start = 0;
      int step = 1;
      if (!exact) {
         start = defaultChannels.length - 1;
         step = -1;
      }

      int i = start;

      while (i >= 0 && i < defaultChannels.length) {
         ConvertRequest candidate = channel.withResize(defaultChannels[i]);
         if (this.accepts(candidate)) {
            return candidate;
         }

         i += step;
      }

      return null;
   }

   public abstract LineState createPipeline(Vector3dExt position, List<Binding2> bindings,
         Options options, List<Binding2> extraBindings, Predicate<Item> filter);

   public abstract double getScale(ConvertRequest model);

   public abstract boolean export(boolean enabled, float first, float second, float third,
         Consumer<String> output, ColorScale colorScale, int firstIndex, int secondIndex);

   public abstract boolean isReady();

   public void onAttach(ImageWriter output) {
   }

   @Deprecated
   public boolean canHandle(Config<? extends Object> detail) {
      return this.getSettings().allowsDetails();
   }

   public TypedSelector createView(ConvertRequest channel) {
      // The binder pairs this writer with the channel, and the view also keeps the settings
      // element.
      ValueBinder extractor = new ValueBinder<>(this, channel);
      return new TypedSelector(extractor, this.settings);
   }

   protected abstract Stream<TypedSelector> streamViews(ConvertRequest model);

   public abstract boolean isActive();

   public Object getProperty(PropertyKey key) {
      return this.settings.getProperty(key);
   }

   public boolean setProperty(PropertyKey key, Object value, boolean propagate) {
      return this.settings.setProperty(key, value, propagate);
   }

   @Deprecated
   public Band getBand(TypedSelector view) {
      // Asks the mode cache with a selection that accepts any blend mode.
      return this.mode.getImage(view.toSelection(BlendMode.ANY));
   }

   public ExtensionKey getFormat() {
      // The format follows hasAlpha, so a Viewable source can change it.
      return formatFor(this.hasAlpha());
   }

   protected static ExtensionKey formatFor(boolean alpha) {
      return alpha ? CopyTask.ALPHA : CopyTask.OPAQUE;
   }

   public Path resolveOutput(boolean hasAlpha) {
      // The argument only chooses the branch; with true, the extension comes from this writer's
      // own hasAlpha, so an opaque writer still gets the OPAQUE extension.
      return hasAlpha ? buildPath(this.hasAlpha(), this.getName())
            : this.getSettings().resolvePath((Path) null);
   }

   protected static Path buildPath(boolean alpha, String name) {
      return Paths.get(name + formatFor(alpha).getDottedExtension());
   }

   public static boolean save(@NonNull Path path, @NonNull Element2 e)
         throws OutOfMemoryError, IOException {
      return save(path, e, null);
   }

   public static boolean save(@NonNull Path path, @NonNull Element2 e, @Nullable2 ImageFormat format)
         throws OutOfMemoryError, IOException {
      // A missing media store and a non-accepted PRIMARY request both fail with
      // IllegalArgumentException naming the element.
      MediaStore mediaStore = e.getMediaStore();
      if (mediaStore == null) {
         throw new IllegalArgumentException(STRINGS[1] + e.getName());
      } else if (!e.accepts(ConvertRequest.PRIMARY)) {
         throw new IllegalArgumentException(STRINGS[2] + e.getName() + STRINGS[0] + ConvertRequest.PRIMARY.toString());
      } else {
         ImageLink link = mediaStore.get(ConvertRequest.PRIMARY);
         return saveImage(path, link.toImage(), format);
      }
   }

   public static boolean saveImage(@NonNull Path path, @NonNull BufferedImage image)
         throws OutOfMemoryError, IOException {
      return saveImage(path, image, null);
   }

   public static boolean saveImage(@NonNull Path path, @NonNull BufferedImage image,
         @Nullable2 ImageFormat format) {
      // The format adjusts the path first; a null format leaves the path as given and is passed on
      // to write.
      if (format != null) {
         path = format.adjustPath(path, true);
      }

      // Every image is scaled to the TB width and height before writing, whatever its original
      // size.
      BufferedImage tile = ImageUtil.resize(image, ResizeSpec.TB.getWidth(), ResizeSpec.TB.getHeight());
      return ImageUtil.write(tile, path, format);
   }

   @Override
   public String toString() {
      return this.hasData() ? this.currentSource().toString() : STRINGS[3];
   }

   public abstract GridSettings getGridSettings();

   void setMode(@NonNull ImageCache mode) {
      // Package-private and null-rejecting, so getBand always has a cache to read.
      this.mode = Objects.requireNonNull(mode);
   }

   static {
      // Fills the five entries used by the resolveChannel log message, the save error messages and
      // toString.
      String[] strings = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u001b';
      int key = 16;
      boolean lastPart = false;
      int pos = -1;

      // two packed parts; every chunk is preceded by its length and masked with the part's key
      while (true) {
         ++pos;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

         for (int j = 0; j < chars.length; ++j) {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 11;
                  break;
               case 1:
                  mask = 1;
                  break;
               case 2:
                  mask = 118;
                  break;
               case 3:
                  mask = 23;
                  break;
               case 4:
                  mask = 62;
                  break;
               case 5:
                  mask = 126;
                  break;
               default:
                  mask = 96;
                  break;
            }

            chars[j] = (char) (chars[j] ^ (key ^ mask));
         }

         strings[count++] = new String(chars).intern();
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }

         if (lastPart) {
            break;
         }

         lastPart = true;
         packed = "";
         packedLength = "".length();
         chunkLength = '\t';
         key = 63;
         pos = -1;
      }

      STRINGS = strings;
      // Built after STRINGS; their element order sets the search order of findChannel and
      // resolveChannel.
      defaultChannels = new ResizeSpec[] { ResizeSpec.ORIG, ResizeSpec.Z, ResizeSpec.Z2 };
      channelTypes = new ColorMode[] { ColorMode.COLOR, ColorMode.GRAY };
   }
}
