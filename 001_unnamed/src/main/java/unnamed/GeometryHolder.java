package unnamed;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Geometry;

/**
 * Holds a geometry object and an associated appearance.
 */
public class GeometryHolder {
    private boolean changed = false;

    // Methods for setting and getting the geometry.
    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
    public Geometry getGeometry() {
        return geometry;
    }

    // Methods for setting and getting the appearance.
    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }
    public Appearance getAppearance() {
        return appearance;
    }
    
    private Geometry geometry;
    private Appearance appearance;
}
