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

    /** The row the tiles end at: the height less the border (rows from the border up to it hold the tiles). */
    public int getOffset() {
        return getHeight() - border;
    }
}
