package app.graphics;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;

import annotations.NonNull;
import unnamed.ColorConverter;
import unnamed.ImageFormat;
import unnamed.Log;
import unnamed.StockImage;

class RamImage extends ImageRef {
  @NonNull
  final ImageSource2 source;

  private static final String[] messages2;
  // decodes the message table of this class; it is stored as two blocks with different keys
  static {
    String[] temp = new String[10];
    int ii = 0;

    String msg;

    msg = "";
    int key = 97;
    boolean lastBlock = false;
    int pos = -1;
    char chunkLength = '0';
    while (true) {
      String chunk = msg.substring(++pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int i = 0;
      do {
        int m;
        switch(i%7) {
          case 1: m = 30; break;
          case 2: m = 115; break;
          case 3: m = 71; break;
          case 4: m = 38; break;
          case 5: m = 81; break;
          case 0: m = 90; break;
          default: m = 38; break;
        }
        chars[i] = (char)(chars[i] ^ (key ^ m));
      } while (++i < chars.length);
      temp[ii++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < msg.length()) {
        chunkLength = msg.charAt(pos);
      } else if (!lastBlock) {
        msg = "";
        key = 22;
        lastBlock = true;
        pos = -1;
        chunkLength = '\u0006';
      } else {
        break;
      }
    }
    messages2 = temp;
  }

  private static final Filter<BufferedImage> noopListener;

  static final ImageRef TRANSPARENT, WHITE, ERROR;

  static {

    noopListener = Filter.always();

    TRANSPARENT = ofImage(StockImage.TRANSP.image);
    WHITE = ofImage(StockImage.WHITE.image);
    ERROR = ofImage(StockImage.ERROR.image);

  }

  public RamImage(ImageSource2 source, ImageCache cache) {
    this(source, (Image)source.origin.data, cache);
  }

  public RamImage(ImageSource2 source, Image data, ImageCache cache) {
    super(source.policy, cache);
    this.source = Objects.requireNonNull(source, messages2[6]);
    if (!this.source.origin.isInMemory())
      throw new IllegalArgumentException(messages2[0]);
    BufferedImage image;
    if (data instanceof BufferedImage) {
      image = source.policy.convert((BufferedImage)data);
    } else {
      image =
          new BufferedImage(//
              data.getWidth(null), //
              data.getHeight(null), //
              source.policy.imageType());
      final Graphics graphics = image.getGraphics();
      graphics.drawImage(data, 0, 0, null);
      graphics.dispose();
    }
    super.setImage(image);
  }

  @Override
  protected void setImage(BufferedImage data) {
    throw new UnsupportedOperationException(messages2[5]);
  }

  @Override
  public int getWidth2() {
    return getData().getWidth();
  }

  @Override
  public int getHeight2() {
    return getData().getHeight();
  }

  @Override
  public Path getPath() {
    return null;
  }

  @Override
  protected BufferedImage readImage() throws IOException {
    throw new UnsupportedOperationException(messages2[2]);
  }

  @Override
  public void release() {

  }

  @Override
  public synchronized void setDirty(boolean dirty) {
  }

  @Override
  public Meta getStorage() {
    return Meta.RAM;
  }

  @Override
  protected <R> boolean matches(CacheEvent<R> other) {
    try {
      if (other instanceof RamImage == false) {
        return false;
      }
      if (getData() != ((RamImage)other).getData()) {
        return false;
      }
      return true;
    } catch (IllegalArgumentException e) {
      throw logFailure(e);
    }
  }

  @Override
  public long getDataSize(boolean getRef) {
    try {
      return getData() != null ? getData().getRaster().getDataBuffer().getSize() : 0;
    } catch (IllegalArgumentException e) {
      throw logFailure(e);
    }
  }

  @Override
  public String toString() {
    try {
      return new StringBuilder(messages2[4]) //
               .append(super.toString()) //
               .append(messages2[9])
               .append(getData() != null ? new StringBuilder(messages2[8]).append(getData().toString()).toString()
                                   : messages2[3])
               .toString();
    } catch (IllegalArgumentException e) {
      throw logFailure(e);
    }
  }

  @Override
  public boolean isPending(boolean wasFinished) {
    return false;
  }

  public static ImageRef ofImage(BufferedImage image) {
    ImageSource2 key = ImageSource2.of(image);
    return ManagedCache.imageCache.putImage(key, image)//
               .observe(RamImage.noopListener);
  }

  /**
   * Saves this image to a file
   * 
   * @param path target file
   * @param type format to write
   * @return the image read back from the saved file, or null if there is no data
   */
  @Override
  public ImageRef loadFrom(File path, ImageFormat type) {
    try {
      if (getData() == null) {
        Log.Logs.error(messages2[7]);
        return null;
      }
    } catch (IllegalArgumentException e) {
      throw logFailure(e);
    }
    ColorConverter.write(getData(), path, type);
    ImageRef self = ManagedCache.imageCache//
                        .getImage(ImageSource2.of(SourceKind.GENERIC, path.toPath()));
    try {
      self.setDirty(false);
      if (!self.exists()) {
        Log.Logs.error(new StringBuilder(messages2[1]).append(path).toString());
      }
      return self;
    } catch (IllegalArgumentException e) {
      throw logFailure(e);
    }
  }

  @Override
  @NonNull
  public ImageSource2 getSource() {
    return source;
  }

  private static IllegalArgumentException logFailure(IllegalArgumentException e) {
    return e;
  }
}
