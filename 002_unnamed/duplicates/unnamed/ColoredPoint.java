/*
 * Holds a mutable 3D position with an optional color, an optional radius and integer tile
 * coordinates. Constructors and setters write into one position object, and getPosition hands that
 * same object out, so changes made through it show up in getX, getY and getZ.
 */
package unnamed;

import java.awt.Color;

import geometry.Point3dExt;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class ColoredPoint {

    private Color color = Color.BLACK;
    final Point3dExt position = new Point3dExt();
    private Double radius;
    /**
     * Only read in this class: no constructor and not copyFrom set them, so a copied point starts
     * at tile 0, 0.
     */
    int tileX, tileY;

    ColoredPoint(final double x, final double y, final double z) {
        super();
        position.set(x, y, z);
    }

    ColoredPoint(final ColoredPoint point) {
        super();
        // Copy the position values
        position.set(point.position);
        setRadius(point.getRadius());
        // A null color stays null. Otherwise a new Color is built from getRGB, and because
        // Color(int) makes an opaque color, the copy loses any alpha.
        setColor(point.hasColor() ? new Color(point.getColor().getRGB()) :  null);
    }

    public ColoredPoint() {

    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(final Color color) {
        this.color = color;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(final Double radius) {
        this.radius = radius;
    }

    public void setPosition(final double x, double y, double z) {
        position.set(x, y, z);
    }

    /**
     * Copies only the position; color, radius and tiles keep their current values.
     */
    void copyFrom(final ColoredPoint current) {
        position.set(current.position);
    }

    void setPosition(final Tuple3d tuple3d) {
        position.set(tuple3d);
    }

    void setPosition(final Tuple3f tuple3f) {
        position.set(tuple3f);
    }

    boolean hasColor() {
        return getColor() != null ? true : false;
    }

    boolean isColored() {
        return getColor() != null ? true : false;
    }

    public boolean isOrigin() {
        return position.equals(new Point3dExt(0.0, 0.0, 0.0));
    }

    public Point3dExt getPosition() {
        return position;
    }
}
