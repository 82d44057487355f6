/*
 * Groups a 3D point range, a weight that may be null, a sample element and a config source.
 */
package unnamed;

import geometry.Point3dExt;

public class Measurement2 {
    public Point3dExt range;
    public Double weight;
    public Element2 sample;
    public AppConfig source;
}
