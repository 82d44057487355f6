package unnamed;

import geometry.Axis;
import geometry.Tuple3;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

public class PathGeometry
{
   /**
    * Used by simplifyOutline, in the units of the plane's local frame.
    */
   public static final float SIMPLIFY_TOLERANCE = 0.05f;

   /**
    * Compute the best-fit normal for a set of points.
    * 
    * @param requestablePoints
    *           - the list of points
    * @return the best-fit normal, or {@code null} if unsuccessful (fewer than
    *   three points, unreadable points or a zero-length normal)
    */
   public static Vector3Ext computeNormal(List<?> requestablePoints)
   {
      if (requestablePoints == null)
         return null;
      if (requestablePoints.size() < 3)
         return null;
      BiPredicate getter = CollectionUtil.coordinateGetter(requestablePoints);
      if (getter == null)
         return null;
      double[] points = new double[3*requestablePoints.size()];
      double[] p = new double[3];
      for (int i=0; i<requestablePoints.size(); i++)
      {
         if (!getter.test(requestablePoints.get(i), p))
            return null;
         Contour.writePoint3(points, i, p);
      }
      Vector3Ext normal = computeNormalFromCoords(points);
      // computeNormalFromCoords returns a zero vector for collinear input, which is treated as
      // failure here.
      if (normal == null || normal.length() == 0f)
         return null;
      return normal;
   }

   /**
    * Create a list that holds the points in reverse order, starting at index
    * {@code genNo} (taken modulo the list size).
    * 
    * @param requestablePoints
    *           the (presumably closed) list of coordinates
    * @param genNo
    *           the index of the first point of the result; negative values
    *           are wrapped around
    * @return the rotated list, or null if a point cannot be read
    */
   public static List<Point3dExt> rotatePoints(List<?> requestablePoints, int genNo)
   {
      BiPredicate getter = CollectionUtil.coordinateGetter(requestablePoints);
      if (getter == null) 
         return null;
      double[] p = new double[3];
      List<Point3dExt> result = new ArrayList<>();
      // An empty list gives an empty result, not null.
      for (int i=0; i<requestablePoints.size(); i++)
      {
         // Java's % keeps the sign of the dividend, so negative remainders are shifted into range.
         // With four points and genNo = 1 the order is 1, 0, 3, 2.
         int src = (genNo-i)%requestablePoints.size();
         if (src < 0)
            src += requestablePoints.size();
         if (!getter.test(requestablePoints.get(src), p))
            return null;
         result.add(new Point3dExt(p));
      }
      return result;
   }

   // same order as rotatePoints, keeping the original vertex objects
   public static List<Point3fExt> rotateVertices(List<Point3fExt> verticesExt, int genNo)
   {
      List<Point3fExt> result = new ArrayList<>();
      for (int i=0; i<verticesExt.size(); i++)
      {
         // The same wrapping as rotatePoints. The result holds the caller's vertex objects, not
         // copies.
         int srcNo = (genNo-i)%verticesExt.size();
         if (srcNo < 0)
            srcNo += verticesExt.size();
         result.add(verticesExt.get(srcNo));
      }
      return result;
   }

   /**
    * Compute the normal of the points encoded in a flattened array.
    * 
    * @param points
    *           the coordinates, three per point
    * @return the normalized normal, a zero vector if it has no length, or
    *   {@code null} if there are fewer than three points
    */
   public static Vector3Ext computeNormalFromCoords(double[] points)
   {
      int pointCount = points == null ? 0 : points.length / 3;
      if (pointCount < 3)
         return null;
      Vector3Ext result = new Vector3Ext();
      double resultX = 0.0;
      double resultY = 0.0;
      double resultZ = 0.0;
      double[] p0 = new double[3];
      double[] p1 = new double[3];
      for (int i=0; i<pointCount; i++)
      {
         Contour.readPoint3(points, i, p0);
         Contour.readPoint3(points, (i+1) % pointCount, p1);
         // This is Newell's method: each edge adds its cross-product term, and the modulo closes
         // the polygon from the last point back to the first. For the counterclockwise unit square
         // (0,0,0),(1,0,0),(1,1,0),(0,1,0) only the edge from (1,1) to (0,1) adds to Z, giving
         // (0,0,2), which is twice the area and normalizes to (0,0,1).
         resultX = resultX + (p0[1] - p1[1]) * (p0[2] + p1[2]);
         resultY = resultY + (p0[2] - p1[2]) * (p0[0] + p1[0]);
         resultZ = resultZ + (p0[0] - p1[0]) * (p0[1] + p1[1]);
      }
      result.set(resultX, resultY, resultZ);
      // Collinear or coincident points sum to zero, so a zero vector is returned instead of null.
      // Callers must test the length as well as null.
      if (result.length() == 0)
      {
         result.set(0f, 0f, 0f);
         return result;
      }
      result.normalize();
      return result;
   }

   /**
    * Get the centroid (average) of the points.
    * 
    * @param requestablePoints
    *           the points
    * @return the average of the points, or {@code null} if the list is empty
    *   or a point cannot be read
    */
   public static Point3dExt centroid(List<?> requestablePoints)
   {
      if (CollectionUtil.isNullOrEmpty((Collection) requestablePoints))
         return null;
      BiPredicate getter = CollectionUtil.coordinateGetter(requestablePoints);
      if (getter == null) 
         return null;
      double[] p = new double[3];
      
      
      Point3dExt center = new Point3dExt();
      int n = 0;
      for (Object request: requestablePoints)
      {
         if (!getter.test(request, p))
            return null;
         center.x += p[0];
         center.y += p[1];
         center.z += p[2];
         n++;
      }
      // n is at least 1 because empty lists were rejected above.
      center.x /= n;
      center.y /= n;
      center.z /= n;
      return center;
   }

   /**
    * Find the center of a box that bounds the points, measured in the frame
    * of their best-fit normal.
    * 
    * @param requestablePoints
    *    the points of interest
    * @return the center, or {@code null} if it cannot be computed (e.g.
    *    list is invalid)
    * @see #boundsCenterAlong(List, Vector3Ext)
    */
   public static Point3dExt boundsCenter(List<?> requestablePoints)
   {
      Point3dExt result = new Point3dExt();
      boolean success = computeBoundsCenter(requestablePoints, null, result);
      if (!success)
         return null;
      return result;
   }

   /**
    * Find the center of a box that bounds the points, measured in the frame
    * of the given axis.
    * 
    * @param requestablePoints
    *           the 3D points
    * @param axis
    *           optional axis; if {@code null} the best-fit normal is used
    * @return the center, or {@code null} if it cannot be computed
    */
   public static Point3dExt boundsCenterAlong(List<?> requestablePoints, Vector3Ext axis)
   {
      Point3dExt result = new Point3dExt();
      boolean success = computeBoundsCenter(requestablePoints, axis, result);
      if (!success)
         return null;
      return result;
   }

   private static boolean computeBoundsCenter(List<?> requestablePoints, Vector3Ext axis, Point3dExt result)
   {
      // The result is reset first, so on failure it holds the origin rather than stale values.
      result.set(0f, 0f, 0f);
      if (CollectionUtil.isNullOrEmpty((Collection) requestablePoints))
         return false;
      Vector3Ext planeAxis = null;
      // Without an axis the best-fit normal is needed, so fewer than three points fail here.
      if (axis == null)
      {
         planeAxis = computeNormal(requestablePoints);
         if (planeAxis == null)
            return false;
      }
      else
         planeAxis = axis;
      Projector projector = new Projector();
      projector.setAxis((Axis) planeAxis, false);
      Point3dExt tmp = new Point3dExt();
      double xMin = Double.POSITIVE_INFINITY;
      double yMin = Double.POSITIVE_INFINITY;
      double zMin = Double.POSITIVE_INFINITY;
      double xMax = Double.NEGATIVE_INFINITY;
      double yMax = Double.NEGATIVE_INFINITY;
      double zMax = Double.NEGATIVE_INFINITY;
      BiPredicate getter = CollectionUtil.coordinateGetter(requestablePoints);
      if (getter == null) 
         return false;
      double[] p = new double[3];
      for (Object thePoint: requestablePoints)
      { // transform into the axis frame and track the bounding box
        if (!getter.test(thePoint, p))
            return false;
         // The box is aligned with the axis frame, not the world axes. Its center is mapped back
         // to world coordinates below.
         projector.toLocal(p[0],p[1],p[2], tmp);
         if (tmp.x < xMin)
            xMin = tmp.x;
         if (tmp.y < yMin)
            yMin = tmp.y;
         if (tmp.z < zMin)
            zMin = tmp.z;
         if (tmp.x > xMax)
            xMax = tmp.x;
         if (tmp.y > yMax)
            yMax = tmp.y;
         if (tmp.z > zMax)
            zMax = tmp.z;
      }

      projector.toWorld(0.5*(xMin+xMax), 0.5*(yMin+yMax), 0.5*(zMin+zMax), result);
      return true;
   }

   /**
    * Project the points onto their best-fit plane and check the resulting 2D
    * polygon with {@link ShapeCodec#isConvex}. Three points always pass.
    * 
    * @param requestablePoints
    *           the points
    * @return the result of the check, or {@code false} for fewer than three
    *   points or points that cannot be read
    */
   public static boolean isPlanar(List<?> requestablePoints)
   {
      if (requestablePoints == null)
         return false;
      if (requestablePoints.size() < 3)
         return false;
      // A triangle passes without reading its points.
      if (requestablePoints.size() == 3)
         return true;
      Point3dExt centroid = centroid(requestablePoints);
      Vector3Ext normal = computeNormal(requestablePoints);
      if (normal == null)
         return false;
      BiPredicate getter = CollectionUtil.coordinateGetter(requestablePoints);
      if (getter == null) 
         return false;
      double[] p = new double[3];
      
      Projector projector = new Projector();
      // The centroid is the origin of the 2D frame, so local coordinates are centred on the
      // points.
      projector.setOrigin((Tuple3d) centroid);
      projector.setAxis((Axis) normal, false);
      List<Point22> verticesList = new ArrayList<>();
      for (Object pointEntry: requestablePoints)
      {
         if (!getter.test(pointEntry, p))
            return false;
         verticesList.add(new Point22(projector.localX(p), projector.localY(p)));
      }
      // The return value is the convexity of the projected outline; nothing measures distance from
      // the plane.
      boolean convex = ShapeCodec.isConvex(verticesList);
      return convex;
   }

   /**
    * Compute the area of the polygon defined by the specified points, assumed
    * more or less coplanar.
    * 
    * @param requestablePoints
    *           the points
    * @return the area, or 0 if it cannot be computed
    */
   public static double planarArea(List<?> requestablePoints)
   {
      // 0f widens to 0.0 as a double.
      if (requestablePoints == null) return 0f;
      if (requestablePoints.size() < 3) return 0f;
      BiPredicate getter = CollectionUtil.coordinateGetter(requestablePoints);
      if (getter == null) 
         return 0f;
      Vector3Ext normal = PathGeometry.computeNormal(requestablePoints);
      if (normal == null || normal.length() == 0f)
         return 0f; // nothing to do
      Point3dExt centroid = PathGeometry.centroid(requestablePoints);
      Projector projector = new Projector();
      projector.setOrigin((Tuple3d) centroid);
      projector.setAxis((Axis) normal, false);
      List<Point22> verticesList = new ArrayList<>();
      double[] p = new double[3];
      for (Object pointEntry: requestablePoints)
      {
         if (!getter.test(pointEntry, p))
            return 0;
         verticesList.add(new Point22(projector.localX(p), projector.localY(p)));
      }
      // The area is measured in the best-fit plane, so points off the plane count only by their
      // projection.
      return ShapeCodec.polygonArea(verticesList);
   }

   @Deprecated
   private static List<Point3fExt> transformVertices(List<Point3fExt> pointsList, Matrix4dExt transformation)
   {
      // An empty list yields null here, not an empty list.
      if (CollectionUtil.isNullOrEmpty((Collection) pointsList)) 
         return null;
      List<Point3fExt> result = new ArrayList<>();
      for (int i=0; i<pointsList.size(); i++)
      {
         // Each vertex is copied before it is transformed. A null transformation gives plain
         // copies.
         Point3fExt vatom = new Point3fExt(pointsList.get(i));
         if (transformation != null)
            transformation.transform(vatom);
         result.add(vatom);
      }
      return result;
   }

   /**
    * Rotate the vertices about the anchor vertex so that the edge from the
    * anchor to the other vertex moves onto its projection along the axis.
    * 
    * @param verticesList
    *           the vertices
    * @param vertexIndex
    *           index of the other end of the edge
    * @param anchorVertexNo
    *           index of the vertex used as rotation center
    * @param axis
    *           the projection axis
    * @return the transformed copies, or {@code null} on invalid input
    */
   @Deprecated
   public static List<Point3fExt> rotateAboutEdge(List<Point3fExt> verticesList, int vertexIndex, int anchorVertexNo, Vector3Ext axis)
   {
      if (CollectionUtil.isNullOrEmpty((Collection) verticesList)) 
         return null;
      if (axis == null) 
         return null;
      if (vertexIndex < 0 || vertexIndex >= verticesList.size()) 
         return null;
      if (anchorVertexNo < 0 || anchorVertexNo >= verticesList.size()) 
         return null;
      // The edge needs two distinct vertices.
      if (vertexIndex == anchorVertexNo) 
         return null;
      Point3dExt anchorPoint = new Point3dExt(verticesList.get(anchorVertexNo));
      Point3dExt vertexPoint = new Point3dExt(verticesList.get(vertexIndex));
      Point3dExt planePoint = VectorMath.projectOntoPlane((Tuple3) vertexPoint, (Axis) axis);
      // Both vectors start at the anchor, so the rotation turns the real edge onto its projection
      // while keeping the anchor fixed.
      Vector3Ext vertexVector = VectorMath.difference(anchorPoint,vertexPoint);
      Vector3Ext planeVector = VectorMath.difference(anchorPoint,planePoint);
      if (vertexVector == null || planeVector == null)
         return null;
      Matrix4dExt transform = ArrayUtil.rotationMatrix(vertexVector, planeVector, anchorPoint);
      return transformVertices(verticesList, transform);
   }

   /**
    * Do a change of coordinates using a normal-reference rather than an
    * arbitrary linear transform.
    * 
    * @param requestablePoints
    *           the points
    * @param normal
    *           the reference
    * @return the transformed points, or {@code null} if the list is empty
    */
   @Deprecated
   public static List<Point3fExt> transformAll(List<Point3fExt> requestablePoints, Normal normal)
   {
      if (CollectionUtil.isNullOrEmpty((Collection) requestablePoints)) return null;
      List<Point3fExt> result = new ArrayList<>();
      for (int i=0; i<requestablePoints.size(); i++)
         result.add(VectorMath.toNormalFrame(requestablePoints.get(i), normal));
      return result;
   }

   /**
    * Project each of the points onto the plane defined by the axis
    * {@code xyPlane}.
    * 
    * @param requestablePoints
    *           a set of points to project into the projection plane
    * @param xyPlane
    *           a plane described by the normal axis
    * @return the projected points, or {@code null} if the list is empty
    */
   @Deprecated
   public static List<Point3fExt> projectOntoPlane(List<Point3fExt> requestablePoints,
         Vector3Ext xyPlane)
   {
      if (CollectionUtil.isNullOrEmpty((Collection) requestablePoints)) return null;
      List<Point3fExt> result = new ArrayList<>();
      for (int i=0; i<requestablePoints.size(); i++)
      {
         Point3fExt coords = requestablePoints.get(i);
         result.add(new Point3fExt(VectorMath.projectOntoPlane((Tuple3) coords, (Axis) xyPlane)));
      }
      return result;
   }

   /**
    * The array is stored by reference, so later changes by the caller show through getMarker.
    */
   public static void setMarker(int[] marker)
   {
      PathGeometry.marker = marker;
   }

   public static int[] getMarker()
   {
      return marker;
   }

   public static ItemList simplifyShape(ItemList path, boolean tolerant)
   {
      // The corners are copied into a new list, so the input path is not changed.
      List<Point3fExt> corners = simplifyOutline(path.getItems(), tolerant);
      ItemList result = new ItemList();
      for (Point3fExt corner: corners)
      {
         result.add(corner);
      }
      return result;
   }

   public static List<Point3fExt> simplifyOutline(List<Point3fExt> points, boolean tolerant)
   {
      // Fits a plane to all points; its center and normal set up the 2D frame used for
      // simplifying.
      PlaneFit planeFit = PlaneFit.fitFromPoints(points, points.size(), tolerant);
      Projector projector = new Projector();
      projector.setOrigin((Tuple3d) planeFit.center);
      projector.setAxis((Axis) planeFit.normal, false);
      List<Point3> verticesList = new ArrayList<>();
      Point3dExt p = new Point3dExt();
      for (Point3fExt vertex: points)
      { // project into the plane's 2D frame
         projector.toLocal(vertex.x, vertex.y, vertex.z, p);
         // The local z offset from the plane is dropped, so simplifying happens in 2D.
         verticesList.add(new Point3((float) p.x, (float) p.y));
      }
      List<Point3> corners = reduceContour(verticesList, SIMPLIFY_TOLERANCE);
      List<Point3fExt> result = new ArrayList<>();
      for (Point3 corner: corners)
      {
         // Corners are placed back at local z = 0, which puts them on the fitted plane rather than
         // at their original heights.
         result.add(new Point3fExt(projector.toWorldPoint(corner.x, corner.y, 0f)));
      }
      return result;
   }

   private static List<Point3> reduceContour(List<Point3> contour, float threshold)
   {
      Pivot pivot = new Pivot();
      pivot.addPoints(contour);
      // Contours the pivot rejects come back unchanged, even when they are long.
      if (!pivot.isValid())
      {
         return contour;
      }
      if (contour.size() < 3)
      { // too few to work with
         return contour;
      }
      // trim the collinear points
      removeCollinear(contour);
      // result is not used
      Math.max(pivot.width(), pivot.height());
      List<Point3> copy = new ArrayList<>();
      copy.addAll(contour);
      simplifyContour(copy, threshold);

      // rotate the simplified list by half its length
      int n = copy.size();
      int offset = n / 2;
      // Only n of 0 or 1 gives offset 0; the modulo still keeps every index in range.
      if (offset == 0)
         offset = 1;
      List<Point3> rotated = new ArrayList<>();
      for (int i = 0; i < n; i++)
      {
         rotated.add(copy.get((i + offset) % n));
      }

      // now remove the points that are no longer necessary
      simplifyContour(rotated, threshold);
      return rotated;
   }

   private static void removeCollinear(List<Point3> contour)
   {
      if (contour == null)
         return;
      // Contours of three points or fewer are left as they are.
      if (contour.size() <= 3)
         return;
      List<Point3> original = new ArrayList<>(contour.size());
      original.addAll(contour);
      contour.clear();
      int n = original.size();
      for (int i = 0; i < n; i++)
      {
         // Neighbours come from the unfiltered copy, so each point is judged against its original
         // neighbours even when they are dropped too. The indices wrap, so the contour is treated
         // as closed.
         Point3 pc = original.get((i + n - 1) % n);
         Point3 p = original.get(i);
         Point3 pn = original.get((i + 1) % n);
         float dxc = p.x - pc.x;
         float dyc = p.y - pc.y;
         float dxn = pn.x - p.x;
         float dyn = pn.y - p.y;
         double dc = Math.sqrt(dxc * dxc + dyc * dyc);
         double dn = Math.sqrt(dxn * dxn + dyn * dyn);
         // A segment shorter than MIN_SEGMENT_LENGTH drops both of its end points, since each sees
         // it as one of its own segments.
         if (dc < Settings7.MIN_SEGMENT_LENGTH || dn < Settings7.MIN_SEGMENT_LENGTH)
         { // don't allow zero-length segments
            continue;
         }
         boolean collinear = VectorMath.sameDirection((float) (dxc / dc), (float) (dyc / dc), 0.0, (float) (dxn / dn), (float) (dyn / dn),
               0.0, Settings7.DIRECTION_TOLERANCE, true);
         if (collinear)
            continue;
         contour.add(p);
      }
   }

   public static void simplifyVertices(List<Point3fExt> verticesList, float tolerance)
   {
      if (verticesList == null || verticesList.size() <= 3)
         return;
      // The copy keeps the points readable while the caller's list is cleared and refilled in
      // place.
      List<Point3fExt> copy = new ArrayList<>();
      copy.addAll(verticesList);
      int n = copy.size();
      boolean[] isVertex = new boolean[n];
      for (int i = 0; i < n; i++)
         isVertex[i] = true;
      // Only interior indices are ever unmarked, so the first and last points always survive.
      markDouglasPeucker(copy, 0, n - 1, isVertex, tolerance);
      verticesList.clear();
      for (int i = 0; i < n; i++)
      {
         if (isVertex[i])
            verticesList.add(copy.get(i));
      }
   }

   public static void simplifyPoints(List<Point3dExt> contour, float tolerance)
   {
      if (contour == null || contour.size() <= 3)
         return;
      List<Point3dExt> copy = new ArrayList<>();
      copy.addAll(contour);
      int n = copy.size();
      boolean[] isVertex = new boolean[n];
      for (int i = 0; i < n; i++)
         isVertex[i] = true;
      markDouglasPeucker(copy, 0, n - 1, isVertex, tolerance);
      contour.clear();
      for (int i = 0; i < n; i++)
      {
         if (isVertex[i])
            contour.add(copy.get(i));
      }
   }

   private static void simplifyContour(List<Point3> contour, float tolerance)
   {
      // Three points or fewer are left unchanged, as in simplifyVertices and simplifyPoints.
      if (contour == null || contour.size() <= 3)
         return;
      List<Point3> copy = new ArrayList<>();
      copy.addAll(contour);
      int n = copy.size();
      boolean[] isVertex = new boolean[n];
      for (int i = 0; i < n; i++)
         isVertex[i] = true;
      markDouglasPeucker(copy, 0, n - 1, isVertex, tolerance);
      contour.clear();
      for (int i = 0; i < n; i++)
      {
         if (isVertex[i])
            contour.add(copy.get(i));
      }
   }

   private static void markDouglasPeucker(List<?> requestablePoints, int startIndex, int endIndex,
         boolean[] isVertex, float tolerance)
   {
      // Adjacent indices have no interior points to test.
      if (startIndex + 1 == endIndex)
         return;
      BiPredicate getter = CollectionUtil.coordinateGetter(requestablePoints);
      if (getter == null) 
         return;
      // At least one interior point exists here, so this start value is always replaced.
      double maxDistance = Double.NEGATIVE_INFINITY;
      int indexOfFarthestPoint = startIndex;
      double v_00;
      double v_01;
      double v_02;
      double v_10;
      double v_11;
      double v_12;
      double p_0;
      double p_1;
      double p_2;
      double[] p0 = new double[3];
      double[] p1 = new double[3];
      // An unreadable point ends this span early and leaves its interior marked, so those points
      // are kept.
      if (!getter.test(requestablePoints.get(startIndex), p0))
         return;
      if (!getter.test(requestablePoints.get(endIndex), p1))
         return;
      v_00 = p0[0];
      v_01 = p0[1];
      v_02 = p0[2];
      v_10 = p1[0];
      v_11 = p1[1];
      v_12 = p1[2];
      double d;
      double[] p = new double[3];
      for (int i = startIndex + 1; i < endIndex; i++)
      {
         if (!getter.test(requestablePoints.get(i), p))
            return;
         p_0 = p[0];
         p_1 = p[1];
         p_2 = p[2];
         d = DistanceMath.pointLineDistance(p_0,p_1,p_2,
               v_00,v_01,v_02,
               v_10,v_11,v_12);
         if (d > maxDistance)
         {
            indexOfFarthestPoint = i;
            maxDistance = d;
         }
      }
      // Points at exactly the tolerance count as spurious and are dropped.
      if (maxDistance <= tolerance)
      { // spurious points; mark as not vertices
         for (int i = startIndex + 1; i < endIndex; i++)
            isVertex[i] = false;
         return;
      }
      // The farthest point becomes an end of both sub-spans, so it is never unmarked. Recursion
      // can go as deep as the number of points when each split peels off one point.
      markDouglasPeucker(requestablePoints, startIndex, indexOfFarthestPoint, isVertex, tolerance);
      markDouglasPeucker(requestablePoints, indexOfFarthestPoint, endIndex, isVertex, tolerance);
   }

   private static int[] marker;

   static
   {
      if (getMarker() != null)
         setMarker(new int[3]);
   }

}
