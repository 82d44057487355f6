package unnamed;

import java.awt.Dimension;

/**
 * How a panorama image is cut into tiles: its size, the size it is scaled to, the number of tile
 * rows, the border around each tile, the detail threshold, the deepest level and the tiling mode.
 */
public class GridSettings {

    private Dimension sourceSize = new Dimension();

    private Dimension targetSize = new Dimension();

    private int rowCount;

    private int border;

    private double threshold;

    private int maxLevel;

    private String mode;

    /** Width of the panorama image in pixels. */
    public int getWidth() {
        return sourceSize.width;
    }

    /** Height of the panorama image in pixels. */
    public int getHeight() {
        return sourceSize.height;
    }

    public Dimension getSourceSize() {
        // Sizes are copied on the way in and out, so callers cannot change them behind the
        // settings.
        return new Dimension(sourceSize);
    }

    public void setSourceSize(Dimension size) {
        this.sourceSize = new Dimension(size);
    }

    public Dimension getTargetSize() {
        return new Dimension(targetSize);
    }

    public void setTargetSize(Dimension size) {
        this.targetSize = new Dimension(size);
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /** The folder of the panorama image, relative to its station's folder; empty for the station's folder itself. */
    private String folder = "";

    /** The file name of the panorama image in its folder. */
    private String fileName = "";

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        // Null is kept as empty, so the getter never returns null.
        this.folder = folder != null ? folder : "";
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName != null ? fileName : "";
    }

    /**
     * The rows that the scaled image spans in a grid of the given height laid over the panorama image: the height
     * scaled by the target height over the source height; the height itself while either size is unknown.
     */
    public int getLayerSize(int height) {
        // Both sizes start as 0×0, so this holds until both are set.
        if (sourceSize.height <= 0 || targetSize.height <= 0) {
            return height;
        }
        // Rounded to the nearest row. For example, height 1000 with target 512 over source 2048
        // gives 250.
        return (int) Math.round((double) height * targetSize.height / sourceSize.height);
    }

    /** The rows of a grid of the given height that the image spans: {@link #getLayerSize(int)}. */
    public int clampHeight(int height) {
        return getLayerSize(height);
    }

    /**
     * The base name (no extension) of the image of the texture format made for a station: channel and layout in lower
     * case, with "_1" for the first flag (color_z, depth_orig_1...), after the station's stem and "_" when withStem.
     */
    public static String fileName(TextureFormat format, String stem, boolean withStem) {
        String name = (format.getChannelType() + "_" + format.getLayout() + (format.getPrimaryFlag() ? "_1" : ""))
                .toLowerCase(java.util.Locale.ROOT);
        return withStem ? stem + "_" + name : name;
    }

    /** The row the tiles end at: the height less the border (rows from the border up to it hold the tiles). */
    public int getOffset() {
        // For example, height 2000 with border 16 gives 1984. A border larger than the height
        // gives a negative row.
        return getHeight() - border;
    }
}
