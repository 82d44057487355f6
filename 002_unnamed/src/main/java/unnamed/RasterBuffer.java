package unnamed;

/**
 * The pixels of a rendered panoramic raster, one entry per pixel in each array: the pixel's column and row, its
 * intensity, colour (ARGB) and label, and whether a ray hit something there; with the raster's size, the size it is
 * written at, its horizontal layout and the height of each column.
 */
public class RasterBuffer {

    /** Rows and columns of the raster. */
    public int rowCount;
    public int columnCount;
    /** Rows and columns of the image written from it. */
    public int outputRows;
    public int outputColumns;

    /**
     * The per-pixel arrays are parallel: index i refers to the same pixel in each of them.
     */
    public int[] columnIndices;
    public int[] rowIndices;
    public byte[] intensities;
    /** The intensities as written (the same array unless a writer converts them). */
    public byte[] intensityData;
    public int[] colors;
    /** The colours as written (the same array unless a writer converts them). */
    public int[] colorData;
    public int[] labels;
    public boolean[] hits;
    public ImageParams params;
    /** The number of rows in use in each column. */
    public int[] columnHeights;
}
