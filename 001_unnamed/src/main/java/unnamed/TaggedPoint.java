/*
 * A Point that can carry one extra object, null unless passed to the three-argument constructor,
 * as there is no setter.
 */
package unnamed;

import java.awt.Point;

public class TaggedPoint extends Point {
  private Object data = null;

  public Object getData() {
    return data;
  }

  public TaggedPoint() {
    super();
  }

  public TaggedPoint(int x, int y) {
    super(x, y);
  }

  public TaggedPoint(int x, int y, Object data) {
    super(x, y);
    this.data = data;
  }
}
