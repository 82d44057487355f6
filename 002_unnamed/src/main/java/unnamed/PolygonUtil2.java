/*
 * Polygon utilities for vertex lists whose positions are read through the getter from
 * CollectionUtil.positionGetter, which fills a three-double array and returns false when a vertex
 * cannot be read. computeNormal (a Newell sum) and centroid feed a Material2 local frame that
 * projects vertices to 2D for PolygonUtil's convexity and area tests, and that frames the
 * bounding-box centre. Simplification fits a line, flattens the vertices into its frame, drops
 * collinear points, runs two Douglas-Peucker passes and lifts the result back. Failures return
 * null, false or 0 rather than throwing.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

public class PolygonUtil2 {
   /**
    * Distance limit that simplifyProjected passes to the 2D Douglas-Peucker passes, in the local
    * units of the fitted frame; simplifyPolyline's parameter of the same name shadows it.
    */
   public static final float tolerance = 0.05f;
   /**
    * Class-wide array shared by every caller: setScratch replaces the reference and getScratch
    * returns it as is, without copying.
    */
   private static Counter2[] scratch;

   /**
    * Copies every vertex position into one flat array and delegates to computeNormalFromCoords.
    * Returns null for null or under-3 lists, a missing getter, any failed read, or a zero-length
    * result, so the zero vector from a degenerate polygon never reaches callers.
    */
   public static Vector3dExt computeNormal(List<?> bR) {
      if (bR != null && bR.size() >= 3) {
         BiPredicate getPos = CollectionUtil.positionGetter(bR);
         if (getPos == null) {
            return null;
         }

         double[] pts = new double[bR.size() * 3];
         double[] vec = new double[3];
         // phase1 starts true, so the first pass only recomputes it from idx; after that the inner
         // loop reads one vertex per pass until phase2 turns true, and then the normal is computed
         // and the method returns.
         boolean phase1 = true;
         boolean phase2 = false;
         int idx = 0;

         while (true) {
            while (!phase1) {
               if (!phase2) {
                  if (!getPos.test(bR.get(idx), vec)) {
                     return null;
                  }

                  // Each vertex becomes the idx-th triple of pts, matching the length/3 point
                  // count that computeNormalFromCoords uses.
                  CoordArrays.setPoint(pts, idx, vec);
                  ++idx;
               } else {
                  Vector3dExt normal = computeNormalFromCoords(pts);
                  if (normal != null && normal.length() != 0.0D) {
                     return normal;
                  }

                  return null;
               }

               phase2 = idx >= bR.size();
            }

            phase1 = idx >= bR.size();
         }
      } else {
         return null;
      }
   }

   /**
    * Returns new Point3dExt copies in reversed cyclic order starting at startAt, e.g. four
    * vertices with startAt 1 give indices 1, 0, 3, 2. Returns null if the getter is missing or any
    * read fails.
    */
   public static List<Point3dExt> reverseRotate(List<?> bR, int startAt) {
      BiPredicate getPos;
      getPos = CollectionUtil.positionGetter(bR);
      if (getPos == null) {
         return null;
      } else {
         double[] pts = new double[3];
         List<Point3dExt> rotated = new ArrayList<>();

         for (int i = 0; i < bR.size(); ++i) {
            // Java's % keeps the dividend's sign, so (1 - 3) % 4 is -2 and becomes 2; because the
            // remainder's magnitude is below the size, one correction suffices for any startAt.
            int ii = (startAt - i) % bR.size();
            if (ii < 0) {
               ii += bR.size();
            }

            if (!getPos.test(bR.get(ii), pts)) {
               return null;
            }

            rotated.add(new Point3dExt(pts));
         }

         return rotated;
      }
   }

   /**
    * Same reversed cyclic order as reverseRotate, but it returns the original element objects
    * rather than copies; an empty list gives an empty result.
    */
   public static List<Point3fExt> rotateList(List<Point3fExt> verts, int startWith) {
      List<Point3fExt> rotated = new ArrayList<>();

      for (int i = 0; i < verts.size(); ++i) {
         int ii = (startWith - i) % verts.size();
         if (ii < 0) {
            ii += verts.size();
         }

         rotated.add(verts.get(ii));
      }

      return rotated;
   }

   /**
    * Newell sum over every edge i to (i + 1) % sz, including the closing edge, so any planar
    * polygon gives its unit normal. Leftover values after the last full triple are ignored. For
    * the square (0,0,0), (1,0,0), (1,1,0), (0,1,0) only the third edge adds to z, (1 - 0) * (1 +
    * 1) = 2, giving (0,0,1). Returns null for fewer than three points.
    */
   public static Vector3dExt computeNormalFromCoords(double[] points) {
      int sz = points != null ? points.length / 3 : 0;
      if (sz < 3) {
         return null;
      } else {
         Vector3dExt n = new Vector3dExt();
         double x = 0.0D;
         double y = 0.0D;
         double z = 0.0D;
         double[] a = new double[3];
         double[] b = new double[3];

         for (int i = 0; i < sz; ++i) {
            CoordArrays.getPoint(points, i, a);
            CoordArrays.getPoint(points, (i + 1) % sz, b);
            x += (a[1] - b[1]) * (a[2] + b[2]);
            y += (a[2] - b[2]) * (a[0] + b[0]);
            z += (a[0] - b[0]) * (a[1] + b[1]);
         }

         n.set(x, y, z);
         // Collinear or repeated points sum to zero, and normalizing would divide by zero, so the
         // zero vector is returned and callers test its length.
         if (n.length() != 0.0D) {
            n.normalize();
         } else {
            n.set(0.0F, 0.0F, 0.0F);
         }

         return n;
      }
   }

   /**
    * Plain mean of the vertex positions, not an area-weighted centre. The empty check comes first,
    * so the final division never sees i = 0; a missing getter or failed read gives null.
    */
   public static Point3dExt centroid(List<?> bR) {
      if (CollectionUtil.isEmpty(bR)) {
         return null;
      } else {
         BiPredicate getPos = CollectionUtil.positionGetter(bR);
         if (getPos == null) {
            return null;
         } else {
            double[] vec = new double[3];
            int i = 0;
            Point3dExt c = new Point3dExt();

            Object v;
            // z is added in the loop's update clause, after the body has added x and y, so each
            // vertex contributes all three; a failed read returns before that clause runs.
            for (Iterator it = bR.iterator(); it.hasNext(); c.z += vec[2]) {
               v = it.next();
               if (!getPos.test(v, vec)) {
                  return null;
               }

               c.x += vec[0];
               c.y += vec[1];
               ++i;
            }

            c.x /= i;
            c.y /= i;
            c.z /= i;
            return c;
         }
      }
   }

   /**
    * The box frame comes from computeNormal, so a degenerate or unreadable polygon gives null.
    */
   public static Point3dExt boundingBoxCenter(List<?> bR) {
      Point3dExt c = new Point3dExt();
      return !computeBoundingCenter(bR, (Vector3dExt)null, c) ? null : c;
   }

   /**
    * A non-null dir skips the normal computation; passing null behaves like boundingBoxCenter.
    */
   public static Point3dExt boundingBoxCenterAlongNormal(List<?> bR, Vector3dExt dir) {
      Point3dExt c = new Point3dExt();
      return !computeBoundingCenter(bR, dir, c) ? null : c;
   }

   /**
    * Maps each vertex into the local coordinates of a Material2 set from dir, tracks per-axis
    * minimum and maximum, then maps the box midpoint back to world space into c. c is zeroed
    * first, so it holds zeros whenever false is returned.
    */
   private static boolean computeBoundingCenter(List<?> bR, Vector3dExt dir, Point3dExt c) {
      c.set(0.0F, 0.0F, 0.0F);
      if (CollectionUtil.isEmpty(bR)) {
         return false;
      } else {
         if (dir == null) {
            dir = computeNormal(bR);
            if (dir == null) {
               return false;
            }
         }

         Material2 m = new Material2();
         m.setNormal(dir, false);
         Point3dExt local = new Point3dExt();
         // Infinite starting bounds let the first vertex set both the minimum and the maximum.
         double x = Double.POSITIVE_INFINITY;
         double y = Double.POSITIVE_INFINITY;
         double z = Double.POSITIVE_INFINITY;
         double X = Double.NEGATIVE_INFINITY;
         double Y = Double.NEGATIVE_INFINITY;
         double Z = Double.NEGATIVE_INFINITY;
         BiPredicate getPos = CollectionUtil.positionGetter(bR);
         if (getPos == null) {
            return false;
         } else {
            double[] pos = new double[3];
            Iterator it = bR.iterator();

            while (it.hasNext()) {
               Object v = it.next();
               if (!getPos.test(v, pos)) {
                  return false;
               }

               m.toLocal(pos[0], pos[1], pos[2], local);
               if (local.x < x) {
                  x = local.x;
               }

               if (local.y < y) {
                  y = local.y;
               }

               if (local.z < z) {
                  z = local.z;
               }

               if (local.x > X) {
                  X = local.x;
               }

               if (local.y > Y) {
                  Y = local.y;
               }

               if (local.z > Z) {
                  Z = local.z;
               }
            }

            // Midpoint per local axis, e.g. local x from -1 to 3 gives 1.
            m.toWorld(0.5D * (x + X), 0.5D * (y + Y), 0.5D * (z + Z), c);
            return true;
         }
      }
   }

   /**
    * A triangle returns true without reading any positions, and fewer than three vertices return
    * false. Otherwise vertices are projected into a 2D frame at the centroid with the computed
    * normal and PolygonUtil.isConvex decides.
    */
   public static boolean isConvex(List<?> bR) {
      if (bR != null && bR.size() >= 3) {
         if (bR.size() == 3) {
            return true;
         } else {
            Point3dExt c = centroid(bR);
            Vector3dExt n = computeNormal(bR);
            if (n == null) {
               return false;
            } else {
               BiPredicate getPos = CollectionUtil.positionGetter(bR);
               if (getPos == null) {
                  return false;
               } else {
                  double[] pos = new double[3];
                  Material2 local = new Material2();
                  local.setOrigin(c);
                  local.setNormal(n, false);
                  List<Point22> poly = new ArrayList<>();

                  Object v;
                  // The Point22 is added in the update clause, after the body has filled pos for
                  // the current vertex.
                  for (Iterator it = bR.iterator(); it.hasNext(); poly.add(new Point22(local.localX(pos), local.localY(pos)))) {
                     v = it.next();
                     if (!getPos.test(v, pos)) {
                        return false;
                     }
                  }

                  return PolygonUtil.isConvex(poly);
               }
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Projects the vertices as isConvex does and returns PolygonUtil.area of the 2D polygon. Every
    * failure case returns 0, which cannot be told apart from a true zero area.
    */
   public static double area(List<?> bR) {
      if (bR != null && bR.size() >= 3) {
         BiPredicate getPos = CollectionUtil.positionGetter(bR);
         if (getPos == null) {
            return 0.0D;
         } else {
            Vector3dExt normal = computeNormal(bR);
            if (normal != null && normal.length() != 0.0D) {
               Point3dExt c = centroid(bR);
               Material2 local = new Material2();
               local.setOrigin(c);
               local.setNormal(normal, false);
               List<Point22> poly = new ArrayList<>();
               double[] pos = new double[3];

               Object v;
               for (Iterator it = bR.iterator(); it.hasNext(); poly.add(new Point22(local.localX(pos), local.localY(pos)))) {
                  v = it.next();
                  if (!getPos.test(v, pos)) {
                     return 0.0D;
                  }
               }

               return PolygonUtil.area(poly);
            } else {
               return 0.0D;
            }
         }
      } else {
         return 0.0D;
      }
   }

   @Deprecated
   private static List<Point3fExt> transformVertices(List<Point3fExt> verts, Matrix4dExt mat) {
      if (CollectionUtil.isEmpty(verts)) {
         return null;
      } else {
         List<Point3fExt> rv = new ArrayList<>();

         for (int i = 0; i < verts.size(); ++i) {
            Point3fExt v = new Point3fExt(verts.get(i));
            if (mat != null) {
               mat.transform(v);
            }

            rv.add(v);
         }

         return rv;
      }
   }

   @Deprecated
   public static List<Point3fExt> rotateAroundEdge(List<Point3fExt> verts, int edgeStart, int edgeEnd, Vector3dExt faceNormal) {
      if (CollectionUtil.isEmpty(verts)) {
         return null;
      } else if (faceNormal == null) {
         return null;
      } else if (edgeEnd >= 0 && edgeEnd < verts.size()) {
         if (edgeStart >= 0 && edgeStart < verts.size()) {
            if (edgeStart == edgeEnd) {
               return null;
            } else {
               Point3dExt v0 = new Point3dExt(verts.get(edgeEnd));
               Point3dExt v1 = new Point3dExt(verts.get(edgeStart));
               Point3dExt proj = Geometry2.projectOntoPlane((Tuple3)v1, (Tuple)faceNormal);
               Vector3dExt up = Geometry2.vectorBetween(v0, v1);
               Vector3dExt faceUp = Geometry2.vectorBetween(v0, proj);
               if (up != null && faceUp != null) {
                  Matrix4dExt mat = CoordTransform.rotationMatrix(up, faceUp, v0);
                  return transformVertices(verts, mat);
               } else {
                  return null;
               }
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   @Deprecated
   public static List<Point3fExt> transformByMatrix(List<Point3fExt> verts, Vector3fExt translate) {
      if (CollectionUtil.isEmpty(verts)) {
         return null;
      } else {
         List<Point3fExt> rv = new ArrayList<>();

         for (int i = 0; i < verts.size(); ++i) {
            Point3fExt v = verts.get(i);
            v = Geometry2.translate(v, translate);
            rv.add(v);
         }

         return rv;
      }
   }

   @Deprecated
   public static List<Point3fExt> projectOntoPlane(List<Point3fExt> verts, Vector3dExt normal) {
      if (CollectionUtil.isEmpty(verts)) {
         return null;
      } else {
         List<Point3fExt> rv = new ArrayList<>();

         for (int i = 0; i < verts.size(); ++i) {
            Point3fExt v = verts.get(i);
            rv.add(new Point3fExt(Geometry2.projectOntoPlane((Tuple3)v, (Tuple)normal)));
         }

         return rv;
      }
   }

   /**
    * Builds a new VertexLoop from the simplified vertices; the result is produced by
    * simplifyProjected.
    */
   public static VertexLoop simplifyPolygon(VertexLoop poly, boolean extreme) {
      List<Point3fExt> vl = poly.vertices();
      vl = simplifyProjected(vl, extreme);
      VertexLoop rv = new VertexLoop();

      Point3fExt v;
      for (Iterator it = vl.iterator(); it.hasNext(); rv.addVertex(v)) {
         v = (Point3fExt)it.next();
      }

      return rv;
   }

   /**
    * A line fitted to the vertices sets the frame's origin and normal. Only each vertex's local x
    * and y are kept, simplified with the class tolerance, and lifted back at local z = 0, so the
    * output lies in that local plane even if the input did not.
    */
   public static List<Point3fExt> simplifyProjected(List<Point3fExt> vl, boolean extreme) {
      LineFit lf = LineFit.fromSamples(vl, vl.size(), extreme);
      Material2 m = new Material2();
      m.setOrigin(lf.origin);
      m.setNormal(lf.direction, false);
      List<Point3> project = new ArrayList<>();
      Point3dExt vp = new Point3dExt();

      Point3 v3;
      Point3fExt v;
      // Local coordinates are cast to float, and only x and y go into the Point3.
      for (Iterator it = vl.iterator(); it.hasNext(); project.add(new Point3((float)vp.x, (float)vp.y))) {
         v = (Point3fExt)it.next();
         m.toLocal(v.x, v.y, v.z, vp);
      }

      project = simplifyPolyline(project, tolerance);
      List<Point3fExt> rv = new ArrayList<>();

      // v3 is assigned in the body before the update clause converts it back to world space.
      for (Iterator it = project.iterator(); it.hasNext(); rv.add(m.toWorldPoint(v3.x, v3.y, 0.0F))) {
         v3 = (Point3)it.next();
      }

      return rv;
   }

   /**
    * Returns vl itself when its bounds are invalid or it has fewer than three points; otherwise
    * removeCollinearPoints edits vl in place before it is copied.
    */
   private static List<Point3> simplifyPolyline(List<Point3> vl, float tolerance) {
      Bounds b = new Bounds();
      b.include(vl);
      if (!b.isValid()) {
         return vl;
      } else if (vl.size() < 3) {
         return vl;
      } else {
         removeCollinearPoints(vl);
         Math.max(b.width(), b.height());
         List<Point3> tmp = new ArrayList<>();
         tmp.addAll(vl);
         douglasPeucker(tmp, tolerance);
         int n = tmp.size();
         // The first pass always keeps the list's two ends, so restarting halfway round lets the
         // second pass test those old ends as interior points. With n = 10, offs = 5 and rv runs
         // tmp[5..9] then tmp[0..4]; with n = 1, offs is forced to 1.
         int offs = n / 2;
         if (offs == 0) {
            offs = 1;
         }

         List<Point3> rv = new ArrayList<>();

         for (int i = 0; i < n; ++i) {
            rv.add(tmp.get((i + offs) % n));
         }

         douglasPeucker((ArrayList<Point3>)rv, tolerance);
         return rv;
      }
   }

   /**
    * Acts only on lists of more than three points, rebuilding vl from a copy. Neighbours are taken
    * from the copy in cyclic order, so each decision ignores earlier removals. A point is dropped
    * when either adjacent segment is shorter than Settings4.minLength or the two directions are
    * parallel, so fully collinear input can empty the list.
    */
   private static void removeCollinearPoints(List<Point3> vl) {
      if (vl != null && vl.size() > 3) {
         List<Point3> tmp = new ArrayList<>(vl.size());
         tmp.addAll(vl);
         vl.clear();

         int i;
         Point3 p2;
         for (i = 0; i < tmp.size(); ++i) {
            Point3 p1 = tmp.get((i + tmp.size() - 1) % tmp.size());
            p2 = tmp.get(i);
            Point3 p3 = tmp.get((i + 1) % tmp.size());
            float dx1 = p2.x - p1.x;
            float dy1 = p2.y - p1.y;
            float dx2 = p3.x - p2.x;
            float dy2 = p3.y - p2.y;
            // The squares are summed in float and widened only for the square root.
            double len1 = Math.sqrt((double)(dx1 * dx1 + dy1 * dy1));
            double len2 = Math.sqrt((double)(dx2 * dx2 + dy2 * dy2));
            if (!(len1 < (double)Settings4.minLength) && !(len2 < (double)Settings4.minLength)) {
               // keep the point only where the direction changes
               if (!Geometry2.isParallel((float)(dx1 / len1), (float)(dy1 / len1), 0.0D, (float)(dx2 / len2), (float)(dy2 / len2), 0.0D, Settings4.parallelTolerance, true)) {
                  vl.add(p2);
               }
            }
         }

      }
   }

   /**
    * In-place Douglas-Peucker over the whole list. Lists of three or fewer points stay unchanged,
    * the first and last points are always kept, and rv must support clear and add.
    */
   public static void simplifyPath(List<Point3fExt> rv, float tolerance) {
      if (rv != null && rv.size() > 3) {
         List<Point3fExt> tmp = new ArrayList<>();
         tmp.addAll(rv);
         int n = tmp.size();
         boolean[] use = new boolean[n];

         for (int i = 0; i < n; ++i) {
            use[i] = true;
         }

         markSimplifiedIndices((List<?>) tmp, 0, n - 1, use, tolerance);
         rv.clear();

         for (int i = 0; i < n; ++i) {
            if (use[i]) {
               rv.add(tmp.get(i));
            }
         }

      }
   }

   /**
    * Same in-place simplification as simplifyPath, for Point3dExt lists.
    */
   public static void simplifyPoints(List<Point3dExt> rv, float tolerance) {
      if (rv != null && rv.size() > 3) {
         List<Point3dExt> tmp = new ArrayList<>();
         tmp.addAll(rv);
         int n = tmp.size();
         boolean[] use = new boolean[n];

         for (int i = 0; i < n; ++i) {
            use[i] = true;
         }

         markSimplifiedIndices((List<?>) tmp, 0, n - 1, use, tolerance);
         rv.clear();

         for (int i = 0; i < n; ++i) {
            if (use[i]) {
               rv.add(tmp.get(i));
            }
         }

      }
   }

   /**
    * Same in-place simplification for 2D Point3 lists; simplifyPolyline calls it twice, once
    * before and once after shifting the start point.
    */
   private static void douglasPeucker(List<Point3> rv, float tolerance) {
      if (rv != null && rv.size() > 3) {
         List<Point3> tmp = new ArrayList<>();
         tmp.addAll(rv);
         int n = tmp.size();
         boolean[] use = new boolean[n];

         for (int i = 0; i < n; ++i) {
            use[i] = true;
         }

         markSimplifiedIndices((List<?>) tmp, 0, n - 1, use, tolerance);
         rv.clear();

         for (int i = 0; i < n; ++i) {
            if (use[i]) {
               rv.add(tmp.get(i));
            }
         }

      }
   }

   /**
    * Recursive Douglas-Peucker over the inclusive range s..e; it only clears flags in s+1..e-1 and
    * never sets them. The interior point farthest from the s-e line is found; if it is within
    * tolerance all interior points are dropped, otherwise the range splits at that point, which
    * stays. For (0,0), (1,0.01), (2,0) with tolerance 0.05 the middle point is dropped. A failed
    * read returns early, so those points stay kept. Recursion depth can reach the number of
    * points.
    */
   private static void markSimplifiedIndices(List<?> rv, int s, int e, boolean[] use, float tolerance) {
      if (s + 1 != e) {
         BiPredicate getPos = CollectionUtil.positionGetter(rv);
         if (getPos == null) {
            return;
         }

         double xs = 0.0D;
         double ys = 0.0D;
         double zs = 0.0D;
         double xe = 0.0D;
         double ye = 0.0D;
         double ze = 0.0D;
         double x0 = 0.0D;
         double y0 = 0.0D;
         double z0 = 0.0D;
         double[] pos = new double[3];
         double[] st = new double[3];
         double[] en = new double[3];
         if (!getPos.test(rv.get(s), st)) {
            return;
         }

         if (!getPos.test(rv.get(e), en)) {
            return;
         }

         xs = st[0];
         ys = st[1];
         zs = st[2];
         xe = en[0];
         ye = en[1];
         ze = en[2];
         double hiy = Double.NEGATIVE_INFINITY;
         int hi = s;

         for (int i = s + 1; i < e; ++i) {
            if (!getPos.test(rv.get(i), pos)) {
               return;
            }

            x0 = pos[0];
            y0 = pos[1];
            z0 = pos[2];
            double dy = DistanceUtil.pointLineDistance(x0, y0, z0, xs, ys, zs, xe, ye, ze);
            if (dy > hiy) {
               hiy = dy;
               hi = i;
            }
         }

         if (hiy <= (double)tolerance) {
            for (int i = s + 1; i < e; ++i) {
               use[i] = false;
            }

         } else {
            markSimplifiedIndices(rv, s, hi, use, tolerance);
            markSimplifiedIndices(rv, hi, e, use, tolerance);
         }
      }
   }

   /**
    * Replaces the shared reference without copying the array.
    */
   public static void setScratch(Counter2[] scratch) {
      PolygonUtil2.scratch = scratch;
   }

   public static Counter2[] getScratch() {
      return scratch;
   }

   static {
      if (getScratch() != null) {
         setScratch(new Counter2[4]);
      }

   }
}
