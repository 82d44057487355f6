/*
 * Extends the scene tree node with an optional shape transform, plus model, geometry, tag and
 * component-type fields. The transform is created lazily through CoordTransform, so the position
 * setters call ensureShape before anything writes to it. getPosition only reads, and returns a new
 * point when no shape exists. The placemark methods report none, and the two shape-creation
 * methods throw UnsupportedOperationException.
 */
package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;

/**
 * Scene node that carries a shape transform.
 */
public class ShapeNode extends SceneNode2 implements ShapeCarrier {

  protected Transform shape;

  protected Analysis2 geometry;
  protected Layer2 model;
  protected String tag;

  /**
   * Appends the shape description after the superclass's style text, with the class separator
   * between them.
   */
  @Override public String describeAttributes() {
    return super.describeAttributes() + separator + CoordTransform.describe(shape);
  }

  @Override
  public Transform getShape() {return shape;}

  @Override
  public void setShape(Transform facade) {this.shape = facade;}

  /**
   * Creates the shape if needed and applies the given position to it.
   *
   * @return always {@code true}.
   */
  @Override
  public boolean setPosition(float x, float y, float z, boolean accummulate) {
    // Makes sure a transform exists so applyPosition never receives null. The accummulate flag is
    // not read, so the position is applied as given.
    ensureShape();
    CoordTransform.applyPosition(this.shape, x, y, z);
    return true;
  }

  /** Position of the shape; a new empty point when there is no shape. */
  @Override
  public Point3fExt getPosition() {
    try {
      // Reading without a shape does not create one, unlike the setters.
      return shape == null ? new Point3fExt() : CoordTransform.positionOf(shape);
    } catch (UnsupportedOperationException x) {
      throw x;
    }
  }

  /** Not supported. */
  @Override
  public Transform createShape(Matrix4dExt al, PropertyMap attr, boolean ff, boolean b, boolean c) {
    throw new UnsupportedOperationException();
  }

  /** Not supported. */
  @Override
  public Transform convertToShape(Matrix4dExt al, PropertyMap attr, boolean ff, boolean b) {

    throw new UnsupportedOperationException();
  }


  /**
   * Creates the shape if needed, then uses the default implementation.
   */
  @Override
  public boolean setGeoPosition(double lng, double lat, double alt, boolean toXYZ) {
    ensureShape();
    // ensureShape runs first so that a transform exists before the inherited default runs.
    return ShapeCarrier.super.setGeoPosition(lng, lat, alt, toXYZ);
  }

  /** Catches unsupported operation exceptions and re-throws them. */
  private void ensureShape() {
    try {
      // The transform is created only once; later calls keep the existing transform and its
      // position.
      if (this.shape == null) {this.shape = CoordTransform.createTransform();}
    } catch (UnsupportedOperationException x) {
      throw x;
    }
  }

  public void setModel(Layer2 model) {
    this.model = model;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /** The kind of plant component the node is; NULL for none. */
  protected ComponentType value = ComponentType.NULL;

  public void setValue(ComponentType value) {
    // Null is turned into ComponentType.NULL, so this setter never stores null.
    this.value = value == null ? ComponentType.NULL : value;
  }

  public ComponentType getValue() {
    return value;
  }

  public void setGeometry(Analysis2 airliner) {
    this.geometry = airliner;
  }

  public String getTag() {
    return tag;
  }

  public Analysis2 getModelMesh() {
    // setModel must have been called with a non-null layer first; otherwise getModel() returns
    // null and this call throws NullPointerException.
    return getModel().getAnalysis();
  }

  public Layer2 getModel() {
    return model;
  }


  /**
   * The placemark queries all report none: null entries, zero counts and false checks.
   */
  @Override public Placemark getPlacemark(int i) {return null;}


  @Override
  public Placemark getChildPlacemark(int i) {
    return null;
  }

  @Override
  public int getPlacemarkCount() {
    return 0;
  }

  @Override
  public int getChildPlacemarkCount() {
    return 0;
  }

  @Override
  public boolean hasPlacemarks() {
    return false;
  }

  @Override
  public boolean hasPlacemark(int i) {
    return false;
  }

  @Override
  public int getPlacemarkIndex() {
    return 0;
  }

  /**
   * Ignores the given placemark, which matches the getters that report none.
   */
  @Override
  public void setPlacemark(int i, @NonNull Placemark name) {

  }

  private static final String separator;

  // Decodes the packed separator text.
  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int position = 0;
    do {
      int mask;
      switch (position % 7) {
        case 0:
          mask = 52;
          break;
        case 1:
          mask = 123;
          break;
        case 2:
          mask = 66;
          break;
        case 3:
          mask = 50;
          break;
        case 4:
          mask = 40;
          break;
        case 5:
          mask = 52;
          break;
        default:
          mask = 46;
          break;
      }
      chars[position] = (char) (chars[position] ^ (57 ^ mask));
      position++;
    } while (position < length);
    separator = new String(chars).intern();
  }
}
