/*
 * Presents a rectangular part of another cached image as a cache entry of its own. The parent is
 * looked up again in the ImageCache by its source key on every call, and pending state, storage
 * and path are taken straight from it. Pixels come from loading the parent and cutting the region
 * out of it. The entry registers itself as a filter on the parent when attached or observed, so
 * events from the parent reach test. ImageRef.create builds this class whenever a key carries a
 * region.
 */
package app.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import annotations.NonNull;
import unnamed.ColorConverter;
import unnamed.Log;

class CroppedImage extends ImageRef implements Filter<BufferedImage> {
  @NonNull
  public ImageRef getParentImage() {
    return getContext().getImage(source);
  }

  private final ImageSource2 source;
  /**
   * Packs x and y as the offset and z and w as the width and height; crop reads zero or negative
   * sizes as relative to the parent's size.
   */
  private final IntTuple4 region;

  @Override
  public ImageCache getContext() {
    return (ImageCache)super.getContext();
  }

  CroppedImage(ImageSource2 source0, IntTuple4 region0, ImageCache context) {
    super(source0.policy, context);
    assert source0 != null;
    assert region0 != null;
    this.source = source0;
    this.region = region0;
  }

  @Override
  public boolean isPending(boolean bOnLoad) {
    return getParentImage().isPending(bOnLoad);
  }
  @Override
  public Meta getStorage() {
    return getParentImage().getStorage();
  }

  @Override
  public Path getPath() {
    return getParentImage().getPath();
  }

  /**
   * Two crops count as the same cache entry only when both the parent key and the region are
   * equal.
   */
  @Override
  protected <G> boolean matches(CacheEvent<G> that) {
    if (that instanceof CroppedImage) {
      CroppedImage real = ((CroppedImage)that);
      return this.source.equals(real.source)
                 && this.region.equals(real.region);

    }
    return false;
  }

  @Override
  public long getDataSize(boolean asReference) {
    // Reports the parent's full data size, not the size of the cropped area.
    return asReference ? 0 : getParentImage().getDataSize(false);
  }

  @Override
  protected void attach() {
    super.attach();
    getParentImage().observe((Filter)this);
  }

  @Override
  public String toString() {
    return String.format(messages3[1],
            this.region.toString(),
            super.toString(),
            getParentImage().toString());
  }

  BufferedImage crop(BufferedImage in) {
    if (in == null)
      return null;
    // Example: region (10, 5, -20, 0) on a 100x80 image gives width 100-10-20 = 70 and height 80,
    // then the edge check below trims the height to 75 and logs it.
    int width = region.z, height = region.w, offsetX = region.x, offsetY = region.y;

    // zero or oversized means the full size; a negative size leaves that many pixels off the far edge
    if (width == 0 || width > in.getWidth())
      width = in.getWidth();
    else if (width < 0)
      width = in.getWidth()
                  - offsetX
                  + (width);
    if (height == 0 || height > in.getHeight())
      height = in.getHeight();
    else if (height < 0)
      height = in.getHeight()
                   - offsetY
                   + (height);
    if (offsetX + width > in.getWidth())
      width = in.getWidth() - offsetX;
    if (offsetY + height > in.getHeight()) {
      Log.Logs.debug(new StringBuilder(messages3[0]).append(region.toString()).toString());
      height = in.getHeight() - offsetY;
    }
    // An offset at or past the edge leaves a size of zero or less; it is raised to 1 so subImage
    // still gets a positive size.
    if (width <= 0)
      width = 1;
    if (height <= 0)
      height = 1;
    try {
      return ColorConverter.subImage(in, offsetX, offsetY,
              width, height);
    } catch (Exception caught) {
      return null;
    }
  }

  @Override
  protected BufferedImage readImage() throws IOException {
    // Registers this entry on the parent before loading it, so later changes to the parent reach
    // test; a null parent image gives a null crop.
    return crop(getParentImage().observe(this).load());
  }

  @Override
  public CroppedImage observe(@NonNull Filter<? super BufferedImage> filter) {
    super.observe(filter);
    getParentImage().observe(this);
    return this;
  }

  @Override
  public void removeObserver(Filter<? super BufferedImage> filter) {
    super.removeObserver(filter);
  }

  @Override
  public boolean isLoaded() {
    // While this crop holds no pixels, it stops observing the parent and reports the parent's
    // loaded state instead.
    if (getParentImage() != null && !super.isLoaded()) {
      getParentImage().removeObserver((Filter)this);
      return getParentImage().isLoaded();
    }
    return true;
  }

  @Override
  public int getWidth2()
  {
    // Before loading, the raw region size is returned, which can be 0 or negative.
    return getData() != null
                   ? getData().getWidth()//
                   : region.z;
  }

  @Override
  public int getHeight2() {
    return getData() != null
                   ? getData().getHeight()//
                   : region.w;
  }

  @Override
  public boolean test(CacheEvent<? extends BufferedImage> parent) {
    // Only parent events are accepted, and only while this entry is active.
    if (isActive()) {

      if (getParentImage() != null
              && getParentImage().matches(parent)) {
        return true;
      }

    }
    return false;
  }

  @NonNull
  @Override
  public ImageSource2 getSource()
  {
    // Puts the region back into the key, so ImageRef.create maps it to a CroppedImage again.
    return new ImageSource2(source.origin,
            getPolicy(),
            region,
            source.attributes());
  }

  /**
   * Entry 0 is the debug prefix used when the height is trimmed; entry 1 is the format used by
   * toString.
   */
  private static final String[] messages3;
  // decodes the message table of this class
  static {
    String[] temp = new String[2];
    int ii = 0;

    String msg;

    msg = "";
    int pos = -1;
    char chunkLength = '%';
    while (true) {
      String chunk = msg.substring(++pos, pos + chunkLength);
      char[] chars = chunk.toCharArray();
      int i = 0;
      do {
        int m;
        switch(i%7) {
          case 1: m = 2; break;
          case 2: m = 19; break;
          case 3: m = 25; break;
          case 4: m = 33; break;
          case 5: m = 41; break;
          case 0: m = 26; break;
          default: m = 81; break;
        }
        chars[i] = (char)(chars[i] ^ (16 ^ m));
      } while (++i < chars.length);
      temp[ii++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= msg.length())
        break;
      chunkLength = msg.charAt(pos);
    }
    messages3 = temp;
  }
}
