/*
 * Converts world units to pixels for a perspective view of a given width and height, where the
 * field of view sets both the visible extent and the pixel scale.
 */
package unnamed;

class ProjectionLens 
{
    private int width;
    public int getWidth()
    {
        return width;
    }
    
    private int height;
    public int getHeight()
    {
        return height;
    }

    private Projector camera;
    
    private double fieldOfView;

    private double scale;
    public double getScale()
    {
        return scale;
    }
    
    public double getInverseScale()
    {
    	return 1.0 / scale;
    }
    
    
    private double extent;
    public double getExtent()
    {
        return extent;
    }

    public int toPixels(double units)
    {
        return (int)Math.round(scale * units);
    }

    /**
     * Inverse of the extent formula: angleFor(2) gives atan(1) = π/4, half of a 90° field of view.
     */
    public double angleFor(double opposite)
    {
        return Math.atan(opposite / 2);
    }
    
    public ProjectionLens(Projector camera, int width, int height, double fieldOfView)
    {
        this.camera = camera;
        this.width = width;
        this.height = height;
        setFieldOfView(fieldOfView);
    }
    
    public void setFieldOfView(double angle)
    {
        fieldOfView = angle;
        
        // Angle in radians: π/2 gives extent 2·tan(π/4) = 2, so with width 800 the scale is 400
        // pixels per unit.
        extent = 2 * (Math.tan(0.5 * fieldOfView));
        scale = width / extent;
    }
}
