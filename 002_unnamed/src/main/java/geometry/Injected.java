package geometry;

import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Point4f;

/**
 * A 4D point whose coordinates can be read and written in double or float precision (the 4D counterpart of
 * {@link Tuple3}).
 */
public interface Injected {
    /**
     * Unlike Tuple3, this does not extend ClickEvent, although isApproxEqual takes one.
     */
    double getXd();
    double getYd();
    double getZd();
    double getWd();
    float getXf();
    float getYf();
    float getZf();
    float getWf();

    void setXd(double x);
    void setYd(double y);
    void setZd(double z);
    void setWd(double w);
    void setXf(float x);
    void setYf(float y);
    void setZf(float z);
    void setWf(float w);

    /**
     * Every distance is returned as float, whatever precision the point is stored in.
     */
    float distanceTo(Injected p1);
    float distanceL1To(Injected p1);
    float distanceLinfTo(Injected p1);
    float distanceSquaredTo(Injected p1);

    /** Overwrites this point with t1 divided by its w. */
    void projectOnto(Injected t1);

    boolean isApproxEqual(ClickEvent c);

    /**
     * Reads the float getters, so a point stored in double is narrowed here.
     */
    default Point4f asPoint4f() { return new Point4f(getXf(), getYf(), getZf(), getWf()); }
    default Point4d asPoint4d() { return new Point4d(getXd(), getYd(), getZd(), getWd()); }
}
