package app.graphics;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;
import unnamed.ImageFormat;

@Deprecated
public abstract class ImageRef extends CacheEvent<BufferedImage> {
  static final int[] EMPTY_INTS = new int[] {};

  protected static final int[] NO_VALUES = new int[] {};
  protected static final int[] TEN_VALUE = new int[] { 10 };

  protected static final int[] DEFAULT_VALUES = NO_VALUES;

  private CachePolicy policy;

  @NonNull
  static ImageRef create(ImageCache context, @NonNull ImageSource2 key) {
    Objects.requireNonNull(key, messages[1]);
    if (key.region != null) {
      ImageSource2 parent = key.parent();
      return new CroppedImage(parent, key.region, context);
    }
    try {
      if (key.origin.isInMemory()) {
        return new RamImage(key, context);
      }
    } catch (UnsupportedOperationException e) {
      throw logFailure(e);
    }
    return new FileImage(key, key.policy, context);
  }

  protected ImageRef(CachePolicy policy, ImageCache cache) {
    super(BufferedImage.class, cache);
    if (policy == null) {
      this.policy = CachePolicy.ANY;
    } else {
      this.policy = policy;
    }
  }

  public CachePolicy getPolicy() {
    return policy;
  }

  public long getFileSize() {
    Path file = getPath();
    try {
      if (exists()) {
        return file.toFile().length();
      }
      return 0;
    } catch (UnsupportedOperationException e) {
      throw logFailure(e);
    }
  }

  public Dimension getSize2() {
    return new Dimension(getWidth2(), getHeight2());
  }

  /** The image, read now if it isn't loaded yet: same as {@link #getData()}. */
  public BufferedImage getImage() {
    return getData();
  }

  /** The image, read now if it isn't loaded yet; null if it can't be read (same as {@link #getData()}). */
  @Override
  public BufferedImage load() {
    return getData();
  }

  /** True if the image is loaded or can be read: {@link #exists()}. */
  public boolean isAvailable() {
    return exists();
  }

  /** Bytes the image holds in memory; 0 while it isn't loaded. */
  public long getByteSize() {
    return isLoaded() ? getDataSize(false) : 0L;
  }

  /** Adds a filter observing the image: {@link #observe(Filter)}. */
  public void addFilter(Filter<? super BufferedImage> filter) {
    observe(filter);
  }

  public void removeFilter(Filter<? super BufferedImage> filter) {
    removeObserver(filter);
  }

  /** Drops the image from memory; it is read again on next use. */
  public void clear() {
    release();
  }

  /** True once the image has neither its pixels nor a stored copy to read them from again. */
  public boolean isDisposed() {
    return !exists();
  }

  public abstract int getWidth2();
  public abstract int getHeight2();

  @Deprecated
  public abstract Path getPath();

  /** The suffix of the image's file, with its dot (".jpg"); empty when the image has no file. */
  public String getSuffix() {
    Path path = getPath();
    return path == null ? "" : unnamed.FileExtension.fromPath(path).getSuffix();
  }

  public static synchronized ImageRef getTransparent() {
    return RamImage.TRANSPARENT;
  }

  public static synchronized ImageRef getError() {
    return RamImage.ERROR;
  }

  public static synchronized ImageRef getWhite() {
    return RamImage.WHITE;
  }

  public ImageRef loadFrom(File path, ImageFormat format) {
    throw new UnsupportedOperationException(messages[0]);
  }

  @Override
  public abstract ImageSource2 getSource();

  /** Replaces the image with the given one; the observers are told. */
  public void replaceImage(BufferedImage image) {
    setImage(image);
  }

  @Override
  public ImageRef observe(Filter<? super BufferedImage> f) {
    return (ImageRef) super.observe(f);
  }

  public static ImageRef open(@NonNull Path file, Path inflatedFrom) {
    ImageSource2 key = (inflatedFrom != null)
                       ? ImageSource2.of(new ZipFileSource(file), inflatedFrom)
                       : ImageSource2.of(SourceKind.GENERIC, file);
    return ManagedCache.imageCache.getImage(key);
  }

  private static UnsupportedOperationException logFailure(UnsupportedOperationException e) {
    return e;
  }

  private static final String[] messages;
  // decodes the message table of this class
  static {
    String[] temp = new String[2];
    int ii = 0;

    String msg;

    msg = "";
    int pos = -1;
    char chunkLength = '\u001b';
    while (true) {
      String chunk = msg.substring(++pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int i = 0;
      do {
        int m;
        switch(i%7) {
          case 1: m = 57; break;
          case 2: m = 117; break;
          case 3: m = 21; break;
          case 4: m = 64; break;
          case 5: m = 64; break;
          case 0: m = 127; break;
          default: m = 116; break;
        }
        chars[i] = (char)(chars[i] ^ (49 ^ m));
      } while (++i < chars.length);
      temp[ii++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= msg.length())
        break;
      chunkLength = msg.charAt(pos);
    }
    messages = temp;
  }

  /** A reference that holds no image and has nothing to read one from: it never exists and reads as null. */
  public static ImageRef empty() {
    return new ImageRef(CachePolicy.ANY, ManagedCache.imageCache) {
      @Override
      public int getWidth2() {
        return 0;
      }

      @Override
      public int getHeight2() {
        return 0;
      }

      @Override
      public Path getPath() {
        return null;
      }

      @Override
      public ImageSource2 getSource() {
        return null;
      }

      @Override
      public Meta getStorage() {
        return null;
      }

      @Override
      public long getDataSize(boolean asReference) {
        return 0;
      }

      @Override
      protected BufferedImage readImage() {
        return null;
      }

      @Override
      protected <G> boolean matches(CacheEvent<G> other) {
        return other == this;
      }
    };
  }
}
