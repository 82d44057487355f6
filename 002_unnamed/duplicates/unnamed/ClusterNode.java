/*
 * Plain data holder pairing a strand and source solid with start and end points.
 */
package unnamed;

import geometry.Point3dExt;

public class ClusterNode {

   public Beam strand;
   public CsgSolid source;
   public Point3dExt start;
   public Point3dExt end;
}
