/*
 * Models a projection from a field of view in radians. setFieldOfView derives the view height at
 * unit distance, and from the width the pixels-per-unit scale. getUnitsPerPixel and toPixels read
 * that cached scale.
 */
package unnamed;

class ViewCamera
{



    public double getScale() {
        return scale;
    }

    public double getUnitsPerPixel() {
        return 1 / scale;
    }

    public double getViewHeight() {
        return viewHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int toPixels(final double units) {
        return (int) Math.round(scale * units);
    }

    public double halfAngle(final double value) {
        // Returns atan(value / 2) in radians.
        return Math.atan((value / 2.0F));
    }

    public ViewCamera(Material2 lens,int width,int height,double fov) {
        this.lens=lens;
        this.width=width;
        this.height=height;
        // Runs after width is assigned, because scale divides width by the new view height.
        this.setFieldOfView(fov);
    }

    public void setFieldOfView(double fov)
    {
        this.fieldOfView = fov;
        // Example: a fov of pi/2 gives viewHeight 2 * tan(pi/4) = 2, and with width 800 the scale
        // is 400 pixels per unit.
        this.viewHeight = 2.0f * Math.tan(0.5f * fieldOfView);
        this.scale= width / viewHeight;
    }

    private int width;
    private int height;

    private Material2 lens;

    private double fieldOfView;
    private double scale;
    private double viewHeight;
}
