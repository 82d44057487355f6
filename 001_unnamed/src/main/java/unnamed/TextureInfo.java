package unnamed;

/**
 * What an image used as a face's texture covers: the length in world units its full width spans,
 * and its size in pixels.
 */
public class TextureInfo {

    /** World units the image's full width spans. */
    public double pixelSize;
    public int imageWidth;
    public int imageHeight;

    public TextureInfo(double pixelSize, int imageWidth, int imageHeight) {
        this.pixelSize = pixelSize;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /** World units one pixel spans; 0 for an image without width. */
    public double unitsPerPixel() {
        // For example pixelSize 2.0 over 400 pixels gives 0.005 units per pixel. A zero or
        // negative width gives 0 rather than dividing by it.
        return imageWidth > 0 ? pixelSize / imageWidth : 0.0;
    }
}
