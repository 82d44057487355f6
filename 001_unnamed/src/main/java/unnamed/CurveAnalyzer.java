/*
 * Analyses an ordered 3D point sequence in three passes that run from the constructor.
 * computeCurvature projects the points onto a plane and derives cumulative arc length, unit
 * tangents, tangent derivatives and signed curvature. groupPoints labels runs of consecutive
 * points that stay within tolerance of a refitted straight line. fitArcs fits circles to sliding
 * windows of eight points and merges neighbouring windows whose centres cluster, refitting each
 * merged set. The passes read only points and tolerance, and results are left in public fields
 * that stay null when a pass does not run.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector2Ext;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

public class CurveAnalyzer
   {
   /**
    * compute skips all three passes below this count, so every result field keeps its default
    * null.
    */
   public static final int MIN_POINTS = 10;

   private static final int WINDOW_SIZE = 8;
   /**
    * Serves twice: grouping drops runs of at most this many points, and arc merging refits only
    * sequences of at least this many window fits.
    */
   private static final int MIN_PAIR_SIZE = 2;

   /**
    * Five degrees as the smallest half-angle an accepted arc may subtend over its window chord.
    */
   private static final double SCALE = VectorMath.toRadians((float) 5.0);
   private static final double SCALE_SINE = Math.sin(SCALE);

   /**
    * A window is rejected when the minor extent of its projected points exceeds this fraction of
    * the extent.
    */
   private static final double TOLERANCE_RATIO = 0.1;                 // minor extent / extent

   public List<Point3dExt> points;                                    // original data
   public List<Point3dExt> projectedPoints;

   public Projector frame;
   public List<Double> arcLengths;
   public List<Vector2Ext> tangents;
   public List<Vector2Ext> tangentDerivatives;
   public List<Double> curvatures;

   public double tolerance;

   /**
    * Group ids rise along the sequence, so each group occupies one contiguous run of indices.
    */
   public int[] groupIds;                                // -1 = ungrouped; (batches collinear points)

   /**
    * Indexed by window start; null where the window was skipped or its fit rejected, including the
    * last WINDOW_SIZE - 1 slots, which start no window.
    */
   public Blob[] fits;
   public List<Blob> fitList;

   public CurveAnalyzer(List<Point3dExt> points, double tolerance)
      {
      this.points = points;
      this.tolerance = tolerance;
      // Analysis runs during construction, so callers read the public fields straight afterwards.
      compute();
      }

   private void compute()
      {
      // Pass return values are ignored; a pass that returns false leaves its own fields null while
      // later passes still run.
      if (points == null || points.size() < MIN_POINTS)
         return;

      computeCurvature();

      groupPoints();

      fitArcs();
      }

   private boolean computeCurvature()
      {
      // Cleared first so that an early return cannot leave results from an earlier run.
      frame = null;
      projectedPoints = null;
      arcLengths = null;
      tangents = null;
      tangentDerivatives = null;
      curvatures = null;

      /////////////////////////////////////////////////////////////////////////
      //
      //    Find initial segment orientation.
      //
      //////////////////////////////////////////////////////////////////////////

      Vector3Ext normal = PathGeometry.computeNormal(points);            // of pts

      // Without a normal no projection plane exists, so every curvature field stays null.
      if (normal == null)
         return false;

      /////////////////////////////////////////////////////////////////////////
      //
      //    Create initial segment-aligned planar projection.
      //
      //////////////////////////////////////////////////////////////////////////

      frame = new Projector();

      frame.setAxis(normal, false);

      frame.setOrigin((Tuple3d) points.get(0));        // start of segment

      projectedPoints = new ArrayList<>();

      for (Point3dExt pt : points)
         projectedPoints.add(frame.project(pt));

      /////////////////////////////////////////////////////////////////////////
      //
      //    Find segment length.
      //
      //////////////////////////////////////////////////////////////////////////

      arcLengths = new ArrayList<>();

      // One entry per point, starting at 0 and using projected x and y only; for projected points
      // (0,0), (3,4), (3,10) the list is 0, 5, 11.
      double arcLength = 0.0;
      Point3dExt prePoint = null, postPoint = null;

      for (Point3dExt ppt : projectedPoints)
         {
         if (prePoint != null)
            {
            double dx = ppt.x - prePoint.x;
            double dy = ppt.y - prePoint.y;

            arcLength += Math.sqrt(dx * dx + dy * dy);
            }

         arcLengths.add(arcLength);

         prePoint = ppt;
         }

      /////////////////////////////////////////////////////////////////////////
      //
      //    Compute tangent to curve.
      //
      //////////////////////////////////////////////////////////////////////////

      tangents = new ArrayList<>();

      // Dividing each step by its own length gives unit tangents, n - 1 of them; a repeated point
      // makes delta zero and the components NaN or infinite.
      for (int i = 0; i < projectedPoints.size() - 1; i++)
         {
         Point3dExt p0 = projectedPoints.get(i);
         Point3dExt p1 = projectedPoints.get(i+1);

         double dx = p1.x - p0.x;
         double dy = p1.y - p0.y;

         double delta = arcLengths.get(i+1) - arcLengths.get(i);

         tangents.add(new Vector2Ext(dx / delta, dy / delta));
         }

      /////////////////////////////////////////////////////////////////////////
      //
      //    Compute derivative of tangent.
      //
      //////////////////////////////////////////////////////////////////////////

      tangentDerivatives = new ArrayList<>();

      // Differences tangent i+1 minus tangent i and divides by the length of segment i, giving n -
      // 2 entries.
      for (int i = 0; i < projectedPoints.size() - 2; i++)
         {
         Vector2Ext v0 = tangents.get(i);
         Vector2Ext v1 = tangents.get(i+1);

         double dx = v1.x - v0.x;
         double dy = v1.y - v0.y;

         double delta = arcLengths.get(i+1) - arcLengths.get(i);

         tangentDerivatives.add(new Vector2Ext(dx / delta, dy / delta));
         }

      /////////////////////////////////////////////////////////////////////////
      //
      //    Compute curvature.
      //
      //////////////////////////////////////////////////////////////////////////

      curvatures = new ArrayList<>();

      for (int i = 0; i < projectedPoints.size() - 2; i++)
         {
         Vector2Ext v = tangents.get(i);
         Vector2Ext w = tangentDerivatives.get(i);

         // Example: tangent (1,0), next tangent (0,1), segment length 2 gives derivative
         // (-0.5,0.5), det 0.5, curvature 0.5; left turns in the projected plane are positive.
         double det = v.x * w.y - v.y * w.x;                         // v × w

         // The tangents are unit length, so this is normally 1, but the general |v|^3 form is
         // kept.
         double denom = Math.pow(v.x * v.x + v.y * v.y, 3.0 / 2.0);

         double curvature = det / denom;

         curvatures.add(curvature);
         }

      return true;
      }

   private boolean groupPoints()
      {
      groupIds = null;

      if (points == null || points.size() < 2)
         return false;

      /////////////////////////////////////////////////////////////////////////
      //
      //    Initialize grouping line to be connection of first two points.
      //
      //////////////////////////////////////////////////////////////////////////

      int groupCount = 0;

      // The first two points always seed group 0.
      Point3dExt ppt = points.get(0);
      Point3dExt pt = points.get(1);

      List<Point3dExt> group = new ArrayList<>();

      group.add(ppt);
      group.add(pt);

      //////////////////////////////////////////////////////////////////////////

      Vector3Ext normal = VectorMath.lineNormal(ppt, pt);

      if (normal == null)
         return false;

      /////////////////////////////////////////////////////////////////////////
      //
      //    Segment the data points; build segment indices table.
      //
      /////////////////////////////////////////////////////////////////////////

      groupIds = new int[points.size()];

      // -1 marks a point as belonging to no group.
      for (int i = 0; i < groupIds.length; i++)
         groupIds[i] = -1;

      groupIds[0] = groupCount;
      groupIds[1] = groupCount;

      int batchSize = 2;

      ppt = points.get(0);

      for (int i = 2; i < points.size(); i++)
         {
         pt = points.get(i);

         // A cheap distance test against the current line comes before the costlier principal-axes
         // refit.
         double distance = VectorMath.distanceToLine(pt, ppt, normal);

         boolean inlier = distance < tolerance;

         if (inlier)                                 // fit line to batch plus new point
            {
            List<Point3dExt> mxGroup = new ArrayList<>();

            mxGroup.addAll(group);
            mxGroup.add(pt);

            Surface mxAxes = PlaneFitter.principalAxes(mxGroup, null);

            // The line direction is taken from faces[level] of the principal axes and flipped when
            // it opposes the previous direction, keeping the orientation consistent from step to
            // step.
            Vector3Ext mxNormal = mxAxes.faces[mxAxes.level];

            if (VectorMath.dot(mxNormal, normal) < 0.0)
               {
               mxNormal = new Vector3Ext(mxNormal);

               mxNormal.negate();
               }

            Point3dExt mxCenter = mxAxes.bounds;

            // The enlarged group is accepted only if every one of its points, not just the new
            // one, lies within tolerance of the refitted line.
            inlier = true;                                                   // until a point falls outside the fitted line

            for (Point3dExt pti : mxGroup)
               {
               double dist = VectorMath.distanceToLine(pti, mxCenter, mxNormal);

               if (dist > tolerance)
                  {
                  inlier = false;
                  break;
                  }
               }

            if (inlier)
               {
               group = mxGroup;
               normal = mxNormal;
               ppt = mxCenter;

               groupIds[i] = groupCount;
               batchSize++;
               }
            }

         // Reached both when the distance prefilter fails and when the refit leaves some point too
         // far away.
         if (!inlier)                                 // start a new group
            {
            groupCount++;

            // The new group starts from the last accepted point and the rejected one; point i-1 is
            // moved out of the previous group into the new one.
            Point3dExt start = points.get(i - 1);
            pt = points.get(i);

            group = new ArrayList<>();

            group.add(start);
            group.add(pt);

            normal = VectorMath.lineNormal(start, pt);

            ppt = start;

            // When the previous batch had at most three points, slots i-3 and i-2 are cleared;
            // with i-1 reassigned, a three-point batch at i-3..i-1 loses every member.
            if (batchSize - 1 <= 2)       // discard short previous batch
               {
               if (i - 3 >= 0)
                  groupIds[i - 3] = -1;

               if (i - 2 >= 0)
                  groupIds[i - 2] = -1;
               }

            groupIds[i - 1] = groupCount;       // include latest pair
            groupIds[i] = groupCount;

            batchSize = 2;
            }
         }

      /////////////////////////////////////////////////////////////////////////
      //
      //    Eliminate short groups.
      //
      //////////////////////////////////////////////////////////////////////////

      for (int i = 0; i < groupIds.length-1; i++)
         {
         // Counts the contiguous run that shares this id.
         if (groupIds[i] != -1)
            {
            int groupId = groupIds[i];

            int count = 1;

            for (int j = i + 1; j < groupIds.length; j++)
               {
               if (groupIds[j] != groupId)
                  break;

               count++;
               }

            // Example: ids 0,0,1,1,1 give a run of two that is cleared to -1 and a run of three
            // that is kept.
            if (count <= MIN_PAIR_SIZE)
               {
               for (int j = 0; j < count; j++)
                  groupIds[i + j] = -1;
               }

            i += count - 1;                   // skip the rest of this group
            }
         }

      return true;
      }

   private boolean fitArcs()
      {
      fits = null;
      fitList = null;

      if (points == null || points.size() < WINDOW_SIZE)
         return false;

      fits = new Blob[points.size()];

      // Each window is eight consecutive points; ten points give windows starting at 0, 1 and 2.
      for (int i = 0; i < points.size() - WINDOW_SIZE + 1; i++)
         {
         List<Point3dExt> mxGroup = new ArrayList<>();

         for (int j = 0; j < WINDOW_SIZE; j++)
            mxGroup.add(points.get(i + j));

         ///////////////////////////////////////////////////////////////////////

         Projector frame = Projector.create(mxGroup, false);

         if (frame == null)
            continue;

         ///////////////////////////////////////////////////////////////////////

         List<PositionedColor> proj = new ArrayList<>();
         List<Integer> indices = new ArrayList<>();

         Box bounds = new Box();

         for (int j = 0; j < mxGroup.size(); j++)
            {
            Point3dExt ppt = frame.project(mxGroup.get(j));

            bounds.add(ppt);

            proj.add(new BasePoint(ppt.x, ppt.y));

            // Indices are absolute positions in points, so fits from different windows can be
            // merged later.
            indices.add(i + j);
            }

         ///////////////////////////////////////////////////////////////////////

         PositionedColor first = proj.get(0);
         PositionedColor last = proj.get(proj.size() - 1);

         double r0 = 0.5 * VectorMath.distance(first.getPosition(), last.getPosition());

         // Limits the radius so that the arc spans at least 5 degrees each side of the chord
         // midpoint; a chord of 2 gives r0 1 and maxRadius of about 11.47.
         double maxRadius = r0 / SCALE_SINE;

         double minExtent = TOLERANCE_RATIO * bounds.getExtent();

         // Example: extent 20 rejects windows whose minor extent exceeds 2.
         if (bounds.getMinorExtent() > minExtent)      // minor extent too large
            continue;

         Blob fit = BlobSet.fitBlob(proj, indices, frame, Tolerances.blobFit, 0.0,
            maxRadius);

         if (fit == null)
            continue;

         // Rechecked after the fit because the returned radius is compared against the same cap
         // passed in.
         if (fit.radius > maxRadius)
            continue;

         fits[i] = fit;
         }

      ///////////////////////////////////////////////////////////////////////////
      //
      //    Group neighbouring fits whose centres lie close together and
      //    refit each group on the union of its point indices.
      //
      ///////////////////////////////////////////////////////////////////////////

      fitList = new ArrayList<>();

      List<Blob> group = null;

      int i = 0;

      boolean done = false;

      // Walks the window fits in order, growing a sequence while fit centres stay clustered and
      // refitting it once a gap, a distant centre or the last window closes it.
      while (!done)
         {
         boolean newFit = false, lastFit = false;

         Blob nxFit = fits[i];

         // A missing fit closes the current sequence without starting a new one.
         if (nxFit == null)                        // missing fit ends the sequence
            lastFit = true;

         else
            {
            if (group == null)
               group = new ArrayList<>();

            if (group.size() == 0)                    // new sequence
               group.add(nxFit);

            else                                      // check fit inclusion
               {
               Box box = new Box();      // extent of fit centres

               for (Blob grFit : group)
                  box.extend(grFit.x(), grFit.y(), grFit.z());

               //////////////////////////////////////////////////////////////

               box.extend(nxFit.x(), nxFit.y(), nxFit.z());

               // Accepted only while the bounding box of all centres in the sequence, including
               // the new one, stays smaller than tolerance.
               if (box.getExtent() < tolerance)
                  group.add(nxFit);

               else                                     // new sequence required
                  newFit = lastFit = true;
               }
            }

         i++;

         // Keeps the sequence being closed, because newFit replaces group below.
         List<Blob> closed = group;         // sequence ended by this fit, if any

         if (newFit)
            {
            group = new ArrayList<>();   // start new sequence

            group.add(nxFit);
            }

         // The last window has been consumed, so whatever sequence is open must be closed now.
         if (i >= points.size() - WINDOW_SIZE + 1)
            {
            done = true;
            lastFit = true;
            }

         if (lastFit)
            {
            // Example: windows 0 to 3 clustered, then window 4 missing, closes four fits whose
            // index union is 0 through 10, refitted on those eleven points.
            if (closed != null && closed.size() >= MIN_PAIR_SIZE)
               {
               List<Integer> mxBlob = new ArrayList<>();

               for (Blob gfit : closed)
                  {
                  for (int j : gfit.indices)
                     {
                     // Overlapping windows share points, so each index enters once, in order of
                     // first appearance.
                     if (!mxBlob.contains(j))
                        mxBlob.add(j);
                     }
                  }

               /////////////////////////////////////////////////////////
               //
               //    Compute fit on new blob indices.
               //
               //////////////////////////////////////////////////////////

               List<Point3dExt> mxPts = new ArrayList<>();

               for (int j : mxBlob)
                  mxPts.add(points.get(j));

               Projector frame = Projector.create(mxPts, false);

               List<PositionedColor> proj = new ArrayList<>();
               List<Integer> indices = new ArrayList<>();

               for (int j = 0; j < mxPts.size(); j++)
                  {
                  Point3dExt ppt = frame.project(mxPts.get(j));

                  proj.add(new BasePoint(ppt.x, ppt.y));

                  indices.add(mxBlob.get(j));
                  }

               // The merged fit has no radius cap, unlike the per-window fits.
               Blob blob = BlobSet.fitBlob(proj, indices, frame, Tolerances.blobFit, 0.0, Double.POSITIVE_INFINITY);

               fitList.add(blob);
               }

            // The sequence just started with the rejecting fit survives; otherwise group is reset
            // so the next fit begins afresh.
            if (newFit)
               continue;                // new sequence is kept after a refit

            group = null;
            }
         }

      return true;
      }

   }
