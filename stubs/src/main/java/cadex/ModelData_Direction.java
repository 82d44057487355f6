// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A unit 3D direction: the given vector scaled to length 1. */
public class ModelData_Direction {
    private final double x;
    private final double y;
    private final double z;

    public ModelData_Direction(double x, double y, double z) {
        double l = Math.sqrt(x * x + y * y + z * z);
        this.x = x / l;
        this.y = y / l;
        this.z = z / l;
    }

    public double X() {
        return x;
    }

    public double Y() {
        return y;
    }

    public double Z() {
        return z;
    }
}
