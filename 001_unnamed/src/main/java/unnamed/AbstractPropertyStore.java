/*
 * Keeps the state shared by property-backed stores: a property bag that starts null until the
 * first putProperty creates it, a count starting at zero, and nullable bounds, each exposed by a
 * getter, plus one static string array shared by all subclasses.
 */
package unnamed;

import annotations.Nullable2;

public abstract class AbstractPropertyStore extends AbstractStore {
  @Nullable2
  public PropertyBag getProperties() {
    return properties;
  }

  @Nullable2
  protected PropertyBag properties;

  protected long count = 0l;
  @Nullable2
  protected BoundingBox2 bounds;
  public long getCount() {
    return count;
  }

  @Nullable2
  public BoundingBox2 getBounds() {
    return bounds;
  }
  public void putProperty(String prop, Object value, boolean replace) {
    // Until this first put, getProperties returns null, so callers must handle a missing bag.
    if (this.properties == null) this.properties = new PropertyBag();
    this.properties.put(prop, value);
  }
  static {
    if (getValues() != null) {
      setValues(new String[3]);
    }
  }

  /**
   * @param values the values to set
   */
  public static void setValues(String[] values) {
    AbstractPropertyStore.values = values;
  }

  /**
   * @return the values
   */
  public static String[] getValues() {
    return AbstractPropertyStore.values;
  }
  private static String[] values;
}
