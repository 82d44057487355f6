package unnamed;

import java.nio.file.Path;

/**
 * How the view of a shape is written out: where the image goes and under which name, where its source images are
 * read, the frame the view is taken in (as given, and in the coordinates of the shape's layer), how far the view
 * reaches from that frame on each side, and what is drawn with it.
 */
public class ViewExportSettings {

    /** Whether the view is written at all. */
    public boolean enabled;
    /** The folder the view is written to, and the name of the file. */
    public Path outputPath;
    public String outputName;
    /** The folder the source images are read from. */
    public Path sourcePath;
    /** Whether the edges of the shapes are drawn, and a legend with them. */
    public boolean includeEdges;
    public boolean includeLegend;
    /** Grid lines across the view. */
    public int gridCount;
    /** Distance over which the view fades out, and between its samples. */
    public double fadeDistance;
    public double sampleDistance;
    /** Quality level of the written image: higher is finer. */
    public int quality;

    /**
     * Both frames are held as copies; the four limits start at 0 and take any value, unchecked.
     */
    private Material2 bounds;
    private Material2 transformedBounds;
    private double frontLimit;
    private double backLimit;
    private double leftLimit;
    private double rightLimit;

    /** The frame the view is taken in, in world coordinates; null until set. */
    public Material2 getBounds() {
        return bounds;
    }

    public void setBounds(Material2 bounds) {
        // Copied, so later changes to the caller's frame don't reach these settings; null clears
        // the frame.
        this.bounds = bounds != null ? new Material2(bounds) : null;
    }

    /** The frame the view is taken in, in the coordinates of the layer; null until set. */
    public Material2 getTransformedBounds() {
        return transformedBounds;
    }

    /** Takes the frame (world coordinates) into the coordinates of the layer's material. */
    public void setTransformedBounds(Material2 frame, Material3 material) {
        // A null frame clears the transformed frame too, whatever the material.
        if (frame == null) {
            transformedBounds = null;
            return;
        }
        Material2 local = new Material2(frame);
        // Without a material the frame is kept as given, in world coordinates.
        if (material != null) {
            // The local origin is set where the frame's centre lands in display coordinates, and
            // both axes go through the same mapping.
            local.setOrigin((org.jogamp.vecmath.Tuple3d) material.toDisplay(frame.getCenter(), true));
            local.setAxes(material.toDisplay(frame.axisA(), true), material.toDisplay(frame.axisB(), true), false,
                    false);
        }
        transformedBounds = local;
    }

    public double getFrontLimit() {
        return frontLimit;
    }

    public void setFrontLimit(double frontLimit) {
        this.frontLimit = frontLimit;
    }

    public double getBackLimit() {
        return backLimit;
    }

    public void setBackLimit(double backLimit) {
        this.backLimit = backLimit;
    }

    public double getLeftLimit() {
        return leftLimit;
    }

    public void setLeftLimit(double leftLimit) {
        this.leftLimit = leftLimit;
    }

    public double getRightLimit() {
        return rightLimit;
    }

    public void setRightLimit(double rightLimit) {
        this.rightLimit = rightLimit;
    }
}
