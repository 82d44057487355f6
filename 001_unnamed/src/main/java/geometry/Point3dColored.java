/*
 * A double 3D point that carries one packed int ARGB colour beside its coordinates. The colour is
 * given at construction and can be replaced later.
 */
package geometry;

/**
 * Double point that carries a packed ARGB colour.
 */
public class Point3dColored extends Point3dExt {
    private static final long serialVersionUID = 1L;

    private int argb;

    public Point3dColored(double x, double y, double z, int argb) {
        super(x, y, z);
        this.argb = argb;
    }

    public int getArgb() {
        return argb;
    }

    public void setArgb(int argb) {
        this.argb = argb;
    }
}
