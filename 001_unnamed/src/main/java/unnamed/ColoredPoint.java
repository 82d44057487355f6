/*
 * Models a point in 3D space that carries an optional AWT color, a nullable size and integer width
 * and height. Its coordinates live in one final Point3dExt that every position setter overwrites
 * in place, and getPosition returns that same object. The copy constructor copies coordinates,
 * size and color into a new instance so the copy's position and color are separate objects from
 * the source's.
 */
package unnamed;

import java.awt.Color;

import geometry.Point3dExt;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class ColoredPoint {

  /**
   * Final, so setPosition, copyPosition and the tuple setters change this object's coordinates
   * rather than replacing it.
   */
  final Point3dExt position = new Point3dExt();
  /**
   * Starts as black; null means no color, which hasColor and isColored both test for.
   */
  private Color color = Color.BLACK;
  /**
   * Boxed so it can be null when no size is set; the copy constructor passes it across as is.
   */
  private java.lang.Double size;
  int width;
  int height;
  

ColoredPoint(double x, double y, double z) {
    }
ColoredPoint(ColoredPoint other) {
    // Copies the coordinate values, so moving the copy later does not move the source.
    this.position.set(other.position);
    this.setSize(other.getSize());
    // new Color(int) treats the packed value as opaque RGB, so the copy gets full alpha; a null
    // source color stays null.
    this.setColor(other.hasColor() ? new Color(other.getColor().getRGB()) : null);
  }
public ColoredPoint() {
    }


    // -----------------------------------------------------------------
    //
    // Getter and Setter
    //
    // -----------------------------------------------------------------

    // x
    public double getX() {
        return this.position.x;
    }


    // y
    public double getY() {
        return this.position.y;
    }

    // z
    public double getZ() {
        return this.position.z;
    }


    // Width
    public int getWidth() {
        return this.width;
    }


    // Height
    public int getHeight() {
        return this.height;
    }


    // Color
    public Color getColor() {
        return this.color;
    }

    /**
     * Accepts null, which clears the color.
     */
    public void setColor(final Color color) {
        this.color = color;
    }


    // Size
    public java.lang.Double getSize() {
        return this.size;
    }

    public void setSize(final java.lang.Double size) {
        this.size = size;
    }

    public void setPosition(final double x, final double y, final double z) {
        this.position.set(x, y, z);
    }

    /**
     * Takes the coordinate values from the other point's position; the two points keep separate
     * Point3dExt objects.
     */
    void copyPosition(final ColoredPoint position) {
        this.position.set(position.position);
    }

    void setPositionFromDouble(final Tuple3d xyz) {
        this.position.set(xyz);
    }

    void setPositionFromFloat(final Tuple3f xyz) {
        // Float coordinates are widened to double when stored.
        this.position.set(xyz);
    }

    /**
     * Gives the same answer as isColored.
     */
    boolean hasColor() {
        if (getColor() != null) {
            return true;
        }
        return false;
    }

    /**
     * @return true if a color is set
     */
    boolean isColored() {
        if (getColor() != null) {
            return true;
        }
        return false;
    }

    public boolean isOrigin() {
        // Builds a new origin point on each call and defers to Point3dExt.equals for the
        // comparison.
        return this.position.equals(new Point3dExt(0.0, 0.0, 0.0));
    }

    /**
     * Hands out the live internal object, so callers who mutate it move this point.
     */
    public Point3dExt getPosition() {
        return position;
    }
}
