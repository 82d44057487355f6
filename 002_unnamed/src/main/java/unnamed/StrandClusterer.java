/*
 * Groups beams into sets that share a half-width and lie along one fitted line, then splits each
 * set into connected runs along that line. addStrand compares a new strand with each existing
 * group, refits a line through all end points with AxisFitter, and either joins the first group
 * that fits or starts a new group keyed by a Material2 frame. buildClusters reads the shared
 * groups map: it orients every strand along its group axis, sorts the strands by position on that
 * axis, and breaks the sorted list wherever the axial gap reaches GAP_TOLERANCE. Each run becomes
 * a PropertyMap with its mean half-width and its first and last end points. All addStrand calls
 * should come before buildClusters, because buildClusters flips strands in place and only reads
 * groups that already exist.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class StrandClusterer {

   /**
    * Absolute axial gap: a next strand whose start lies less than this beyond the previous
    * strand's end stays in the same run.
    */
   private static final double GAP_TOLERANCE = 0.1;
   /**
    * Scaled by the group's stored average half-width; with an average of 2.0, no end point may lie
    * more than 0.2 from the fitted line.
    */
   private static final double SPACING_TOLERANCE = 0.1;

   /**
    * Keyed by each group's seed Material2; each value holds that group's strand list, its width
    * value and its axis frame under lookupKeys names.
    */
   private PropertyMap groups;

   /**
    * Eleven property names, filled once by the static initializer and shared by both building
    * methods.
    */
   private static final String[] lookupKeys;

   static {
      // Reads data in chunks: each decoded chunk becomes the next key, and the character after it
      // gives the next chunk's length; the first block is decoded with key 40 and the second with
      // key 121.
      String[] keys = new String[11];
      int count = 0;
      String data = "";
      int length = data.length();
      int chunk = 10;
      int pos = -1;
      outer:
      while (true) {
         int key = 40;
         String part = data.substring(++pos, pos + chunk);
         int mode = -1;
         while (true) {
            String value = decode(part, key);
            switch (mode) {
               case 0:
                  keys[count++] = value;
                  if ((pos += chunk) < length) {
                     chunk = data.charAt(pos);
                     break;
                  }
                  break outer;
               default:
                  keys[count++] = value;
                  if ((pos += chunk) < length) {
                     chunk = data.charAt(pos);
                     continue outer;
                  }
                  // switch to the second block of keys
                  data = "";
                  length = data.length();
                  chunk = 2;
                  pos = -1;
                  break;
            }
            key = 121;
            part = data.substring(++pos, pos + chunk);
            mode = 0;
         }
      }
      lookupKeys = keys;
   }

   /**
    * XORs each character with key XOR a mask chosen by position modulo 7, then interns the result;
    * part must be non-empty, because the do-while touches index 0 before any test.
    */
   private static String decode(String part, int key) {
      char[] chars = part.toCharArray();
      int i = 0;
      do {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 18;
               break;
            case 1:
               mask = 72;
               break;
            case 2:
               mask = 38;
               break;
            case 3:
               mask = 124;
               break;
            case 4:
               mask = 66;
               break;
            case 5:
               mask = 97;
               break;
            default:
               mask = 53;
               break;
         }
         chars[i] = (char) (chars[i] ^ (key ^ mask));
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }

   public StrandClusterer() {
      groups = new PropertyMap();
   }

   /**
    * Strands are added in list order, so earlier strands seed the groups that later strands may
    * join.
    */
   public StrandClusterer(List<Beam> strands) {
      groups = new PropertyMap();
      if (CollectionUtil.isEmpty(strands)) {
         return;
      }
      for (Beam j : strands) {
         addStrand(j);
      }
   }

   /**
    * Adds one strand to the first existing group that passes every test, or else makes it the seed
    * of a new group.
    */
   public void addStrand(Beam strand) {
      if (strand == null) {
         return;
      }

      Point3fExt center = strand.getCenter(false);
      Point3fExt a = strand.getVertex(0, false);
      Point3fExt b = strand.getVertex(1, false);
      Vector3fExt axis = strand.getAxis(false);
      // Half the strand width, e.g. a width of 4 gives 2, compared below with each group's stored
      // average.
      double width = strand.getWidth(false) / 2F;

      // A strand with any missing centre, end or axis is dropped without effect.
      if (center == null || a == null || b == null || axis == null) {
         return;
      }

      // Frame at the strand centre along its axis, used only if no group accepts the strand.
      Material2 material = new Material2();
      material.setOrigin(center);
      material.setAxisF(axis, false);
      boolean added = false;

      for (Object entry : groups.getEntries()) {
         Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
         PropertyMap g = (PropertyMap) e.getValue();
         List<Beam> list = (ArrayList<Beam>) g.get(lookupKeys[10]);
         double avg = g.getDouble(lookupKeys[1],0.0d);

         Material2 bounds = (Material2) g.get(lookupKeys[4]);
         bounds.normalize();
         Vector3fExt currentAxis = bounds.getAxis();


         // Skips groups with a different average half-width or an axis too far from this one; the
         // absolute value lets opposite directions pass.
         if (!MathUtil.approxEquals(avg, width) || (Math.abs(Geometry2.dot((Tuple) currentAxis,(Tuple) axis)) < 0.8)) {
            continue;
         }

         // Candidate ends plus every member's ends, so a group of three members gives eight points
         // to fit.
         List<Point3fExt> tempList = new ArrayList<Point3fExt>();
         tempList.add(a);
         tempList.add(b);

         for (Beam s : list) {
            tempList.add(s.getVertex(0, false));
            tempList.add(s.getVertex(1, false));
         }

         // The fit must yield segments, an index of 1 or 2 with a non-null segment there, and a
         // source point; otherwise this group is skipped.
         RootSearchState solution = AxisFitter.fit(tempList, null);

         if (solution == null || solution.segments == null) {
            continue;
         }

         if (solution.index <= 0 || solution.index >= 3) {
            continue;
         }

         Vector3dExt ee = solution.segments[solution.index];
         if (ee == null) {
            continue;
         }
         Point3dExt pp = solution.source;

         if (pp == null) {
            continue;
         }

         // every end point must lie close to the fitted line
         boolean valid = true;
         for (Point3fExt point : tempList) {
            if (Geometry2.distanceToLine(point, pp, ee) > SPACING_TOLERANCE * avg) {
               valid = false;
               break;
            }
         }

         if (!valid) {
            continue;
         }

         // The break below means only the first accepting group, in the map's iteration order,
         // takes the strand.
         list.add(strand);

         // Recomputes the mean half-width over all members, e.g. widths 4 and 6 give (2 + 3) / 2 =
         // 2.5.
         double B = 0.0d;

         for (Beam s : list) {
            B += 0.5d * s.getWidth(false);
         }

         double C = B / list.size();

         g.put(lookupKeys[6], C);

         // Replaces the group frame with the fitted line's point and direction, so later strands
         // are tested against the refit.
         bounds = new Material2();
         bounds.setOrigin((Tuple3d) pp);
         bounds.setAxis((Tuple) ee,false);
         g.put(lookupKeys[7], bounds);
         added = true;
         break;
      }

      if (!added) {
         PropertyMap g = new PropertyMap();
         List<Beam> list = new ArrayList<Beam>();

         list.add(strand);

         g.put(lookupKeys[2], list);
         g.getDouble(lookupKeys[6], width);
         g.put(lookupKeys[7], material);

         groups.put(material, g);
      }
   }

   /**
    * Turns every group into connected runs and returns all runs from all groups in one list.
    */
   public List<PropertyMap> buildClusters() {
      List<PropertyMap> clusters = new ArrayList<PropertyMap>();

      for (Object entry : groups.getEntries()) {
         Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
         PropertyMap g = (PropertyMap) e.getValue();
         List<Beam> list = (ArrayList<Beam>) g.get(lookupKeys[2]);
         g.getDouble(lookupKeys[6], 0.0d);

         Material2 bounds = (Material2) g.get(lookupKeys[7]);

         bounds.normalize();
         bounds.getAxis();

         List<Beam> members = new ArrayList<Beam>();
         List<Double> offsets = new ArrayList<Double>();

         for (Beam s : list) {

            Point3dExt a = s.getVertexPosition(0, false);
            Point3dExt b = s.getVertexPosition(1, false);

               // orient the strand along the group axis
               Vector3dExt ext = s.getDirection(false);
               // A negative dot means the strand points against the group axis; swapping its ends
               // and rebuilding makes all members run one way, and the ends and direction are read
               // again.
               if ( bounds.dotAxis(ext.x,ext.y,ext.z) < 0.0)
               {
                  s.setEndPoints(b,a,0.5*s.getWidth(false));
                  s.rebuild();
                  a = s.getVertexPosition(0, false);
                  b = s.getVertexPosition(1, false);
                  ext = s.getDirection(false);
               }

            // Sort key is the lower projection of the two ends; each strand goes in before the
            // first larger key, so equal keys stay in arrival order, e.g. keys 0 and 5 with 3 give
            // 0, 3, 5.
            double d = Math.min(bounds.project(a.x,a.y,a.z),bounds.project(b.x,b.y,b.z));
            int index = -1;
            for (int k = 0; k < offsets.size(); k++) {
               if (d < offsets.get(k)) {
                  index = k;
                  break;
               }
            }

            if (index == -1) {
               members.add(s);
               offsets.add(d);
            } else {
               members.add(index, s);
               offsets.add(index, d);
            }
         }

         // split into multiple groups by connectivity
         int memberCount = 1;

         // Runs are keyed by consecutive integers starting at 1, in the order they are found.
         PropertyMap contiguousGroups = new PropertyMap();

         // Each group is created holding one strand, so the first member exists.
         Beam prevMember = members.get(0);

         List<Beam> sublist = new ArrayList<Beam>();
         sublist.add(prevMember);

         contiguousGroups.put(memberCount++,sublist);

         for (int k = 1; k < members.size(); k++) {
             Beam nextMember = members.get(k);

            Point3dExt nextMemberStart = prevMember.getVertexPosition(1, false);
            Point3dExt nextMemberEnd = nextMember.getVertexPosition(0, false);

          // Axial distance from the previous strand's end to this strand's start; overlaps give a
          // negative gap and join, e.g. an end at 10.0 with a start at 10.05 joins, while a start
          // at 10.2 opens a new run.
          double gap = bounds.project(nextMemberEnd.x,nextMemberEnd.y,nextMemberEnd.z) - bounds.project(nextMemberStart.x,nextMemberStart.y,nextMemberStart.z);
            if (gap < GAP_TOLERANCE)
            {
               sublist.add(nextMember);
             }
            else
            {
               sublist = new ArrayList<Beam>();

               sublist.add(nextMember);

               contiguousGroups.put(memberCount++,sublist);
             }

             prevMember = nextMember;
         }

         List<PropertyMap> groupClusters = new ArrayList<PropertyMap>();
         // The runs list is also stored on the group, so each run map is reachable from both its
         // group and the returned list.
         g.put(lookupKeys[8], groupClusters);

         for (Object o : contiguousGroups.getEntries()) {
            Map.Entry<?, ?> ee = (Map.Entry<?, ?>) o;
            List<Beam> mems = (ArrayList<Beam>) ee.getValue();

            // Run extent is taken from the first member's start and the last member's end in
            // sorted order.
            Point3dExt p0 = mems.get(0).getVertexPosition(0, false);
            Point3dExt p1 = mems.get(mems.size() - 1).getVertexPosition(1, false);

            double B = 0;
            for (Beam s : mems) {
               B += 0.5 * s.getWidth(false);
            }

            // Mean half-width of the run, averaged the same way as in addStrand.
            double C = B / mems.size();

            PropertyMap g2 = new PropertyMap();
            g2.put(lookupKeys[0], C);
            g2.put(lookupKeys[5], p0);
            g2.put(lookupKeys[9], p1);
            g2.put(lookupKeys[3], mems);
            groupClusters.add(g2);
            clusters.add(g2);
         }
      }

      return clusters;
   }
}
