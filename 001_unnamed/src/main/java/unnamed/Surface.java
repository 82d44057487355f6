/*
 * Public-field data holder for a surface, with no logic of its own.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3Ext;

/**
 * 曲面
 * 
 */
public class Surface {

  public BoundingBox2 owner = null;

  public int level;
  public int count;
  public Point3dExt bounds;
  public Vector3Ext[] faces;
  public double[] values;

  /**
   * Package-private, so only classes in this package can create instances.
   */
  Surface() {}

}
