/*
 * Follows a tube-shaped structure through point data. runTracing first looks for a circular
 * cross-section near a start point: findBlob cuts a thin slab across each icosphere direction and
 * fits circles to the points in it. runTracing then follows the best blob's axis forward and
 * backward with traceStreamline. Each trace step isolates a box of points ahead, fits a direction
 * by least squares and moves along it; across gaps it moves straight, until the gap grows too
 * long. The FilterSource is shared state: every helper adds a filter, collects points and removes
 * the filter again. Loaded data nodes go into a cache shared by both traces and are unloaded when
 * runTracing ends.
 */
package unnamed;

import app.effect.IsolationMode;
import app.effect.IsolationNode;

import geometry.Normal;
import geometry.Point2;
import geometry.EqualityTarget;
import geometry.Vector3Ext;
import geometry.Point3dExt;
import geometry.Axis;
import geometry.Point3;
import geometry.Point3fExt;
import geometry.Vector4dExt;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

/**
 * All members are static; beyond the tables built when the class loads, no state survives between
 * calls.
 */
public class PathTracer {
   private static final int MAX_ITERATIONS = 50;
   private static final int ZERO_INDEX = 0;
   private static final int ONE = 1;
   private static final int TWO = 2;
   /**
    * Planar offsets that projectStep scales by the current scale and uses to probe grid cells
    * around the axis when clustering is on.
    */
   private static final List<Point3> OFFSETS;
   /**
    * Unit vectors, one per normal of a level-2 icosphere; findBlob tries each one as the axis of a
    * slab.
    */
   private static final List<Vector3Ext> SEED_DIRECTIONS;
   /**
    * Log texts, result keys and labels, looked up by index; filled once by the static block.
    */
   private static final String[] MESSAGES;

   static {
      // the message table is decoded chunk by chunk when the class is loaded
      String[] messages = new String[31];
      // Next free slot in messages; one entry is produced per chunk.
      int count = 0;
      String encoded = "";
      int length = ""
            .length();
      // The first block starts with this chunk length and key; the second block sets its own
      // values further down.
      int chunkLength = 5;
      int key = 19;
      boolean lastBlock = false;
      int position = -1;
      while (true) {
         position++;
         // position has already been moved past the length character, so the chunk starts right
         // after it.
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            // The mask cycles through seven values by character index and is XORed with the block
            // key before being applied.
            switch (index % 7) {
               case 0:
                  mask = 110;
                  break;
               case 1:
                  mask = 107;
                  break;
               case 2:
                  mask = 59;
                  break;
               case 3:
                  mask = 64;
                  break;
               case 4:
                  mask = 55;
                  break;
               case 5:
                  mask = 25;
                  break;
               default:
                  mask = 80;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         // Entries are interned, so equal texts share one String instance.
         messages[count++] = new String(chars).intern();
         position += chunkLength;
         // While the block has more data, the character right after a chunk gives the length of
         // the next chunk.
         if (position < length) {
            chunkLength = encoded.charAt(position);
            continue;
         }
         // lastBlock is set only when the second block begins, so the loop ends after exactly two
         // blocks.
         if (lastBlock) {
            break;
         }
         encoded = "";
         length = ""
               .length();
         chunkLength = 27;
         key = 100;
         position = -1;
         lastBlock = true;
      }
      MESSAGES = messages;
      OFFSETS = CircleTables.createCircle(360);
      SEED_DIRECTIONS = new ArrayList<>();
      Normal[] normals = IcosphereMesh.createIcosphere(2).normals;
      for (Normal normal : normals) {
         Vector3Ext seed = new Vector3Ext(normal);
         seed.normalize();
         SEED_DIRECTIONS.add(seed);
      }
   }

   /**
    * Prunes a path at its bends. The points are walked in reverse order, and consecutive segments
    * give one cross and one dot product per interior point. A bend is recorded where the absolute
    * dot falls below cos(maxAngle); each later bend is signed by whether its cross product agrees
    * with the previous bend's. Points whose bend is -1 (turning against the previous bend) are
    * dropped. Paths of three or fewer points, and empty paths, come back unchanged.
    */
   private static List<Pair<Point3dExt, Double>> reduceWeightedPath(List<Pair<Point3dExt, Double>> path, double maxAngle) {
      String flag = ColumnView.getMarker();
      // With four points there are three segments and two cross products, the fewest that let two
      // bends be compared.
      if (!CollectionUtil.isEmpty(path) && path.size() > 3) {
         int size = path.size();
         double cos = Math.cos(maxAngle);
         List<Point3dExt> points = new ArrayList<>();
         for (int i = 0; i < size; i++) {
            points.add(path.get(size - 1 - i).getKey());
         }

         List<Vector3Ext> segments = new ArrayList<>();
         for (int i = 0; i < points.size() - 1; i++) {
            segments.add(VectorMath.subtract(points.get(i + 1), points.get(i)));
         }

         List<Vector3Ext> crosses = new ArrayList<>();
         List<Double> dots = new ArrayList<>();
         for (int i = 0; i < segments.size() - 1; i++) {
            crosses.add(VectorMath.cross(segments.get(i + 1), segments.get(i)));
            dots.add(Double.valueOf(VectorMath.dot((Axis) segments.get(i + 1), (Axis) segments.get(i))));
         }

         List<Integer> turns = new ArrayList<>();
         Vector3Ext lastCross = null;
         for (int i = 0; i < crosses.size(); i++) {
            int turn = 0;
            // Near-straight pairs keep turn 0; only pairs with a clear angle become bends.
            if (Math.abs(dots.get(i).doubleValue()) < cos) {
               if (lastCross == null) {
                  turn = 2;
                  if (flag != null) {
                     turn = VectorMath.dot(lastCross, (Axis) crosses.get(i)) > 0.0 ? 1 : -1;
                  }
               } else {
                  // +1 means the same turning sense as the last bend and -1 the opposite sense,
                  // judged by the sign of the dot of the two cross products.
                  turn = VectorMath.dot(lastCross, (Axis) crosses.get(i)) > 0.0 ? 1 : -1;
               }
               // lastCross moves only at bends, so straight stretches between two bends do not
               // affect how they are compared.
               lastCross = crosses.get(i);
            }
            turns.add(Integer.valueOf(turn));
         }

         boolean[] removed = new boolean[size];
         for (int i = 0; i < crosses.size(); i++) {
            // Maps a reversed index back to the original one. For size 5 there are three bends: i
            // = 0, 1 and 2 map to path indices 4, 3 and 2.
            int index = size - 1 - i;
            if (turns.get(i).intValue() == -1) {
               removed[index] = true;
            }
         }

         List<Pair<Point3dExt, Double>> result = new ArrayList<>();
         // Kept entries stay in their original order and are the caller's own objects.
         for (int i = 0; i < removed.length; i++) {
            if (!removed[i]) {
               result.add(path.get(i));
            }
         }
         return result;
      }

      return path;
   }

   /**
    * Does the same bend pruning as reduceWeightedPath, but on the frame centers of blobs, and
    * returns the kept blobs.
    */
   private static List<Blob> reducePath(List<Blob> path, double maxAngle) {
      String flag = ColumnView.getMarker();
      if (!CollectionUtil.isEmpty(path) && path.size() > 3) {
         int size = path.size();
         double cos = Math.cos(maxAngle);
         List<Point3dExt> points = new ArrayList<>();
         for (int i = 0; i < size; i++) {
            points.add(path.get(size - 1 - i).getFrame().getCenter());
         }

         List<Vector3Ext> segments = new ArrayList<>();
         for (int i = 0; i < points.size() - 1; i++) {
            segments.add(VectorMath.subtract(points.get(i + 1), points.get(i)));
         }

         List<Vector3Ext> crosses = new ArrayList<>();
         List<Double> dots = new ArrayList<>();
         for (int i = 0; i < segments.size() - 1; i++) {
            crosses.add(VectorMath.cross(segments.get(i + 1), segments.get(i)));
            dots.add(Double.valueOf(VectorMath.dot((Axis) segments.get(i + 1), (Axis) segments.get(i))));
         }

         List<Integer> turns = new ArrayList<>();
         Vector3Ext lastCross = null;
         for (int i = 0; i < crosses.size(); i++) {
            int turn = 0;
            if (Math.abs(dots.get(i).doubleValue()) < cos) {
               if (lastCross == null) {
                  turn = 2;
                  if (flag != null) {
                     turn = VectorMath.dot(lastCross, (Axis) crosses.get(i)) > 0.0 ? 1 : -1;
                  }
               } else {
                  turn = VectorMath.dot(lastCross, (Axis) crosses.get(i)) > 0.0 ? 1 : -1;
               }
               lastCross = crosses.get(i);
            }
            turns.add(Integer.valueOf(turn));
         }

         boolean[] removed = new boolean[size];
         for (int i = 0; i < crosses.size(); i++) {
            int index = size - 1 - i;
            if (turns.get(i).intValue() == -1) {
               removed[index] = true;
            }
         }

         List<Blob> result = new ArrayList<>();
         for (int i = 0; i < removed.length; i++) {
            if (!removed[i]) {
               result.add(path.get(i));
            }
         }
         return result;
      }

      return path;
   }

   /**
    * Estimates a direction from a run of blobs. Lists of one to three blobs use simple rules.
    * Longer lists are handled in two stages. First, the centers of the last four blobs, newest
    * first, are checked for bends sharper than ten degrees. Then older centers are added one at a
    * time until a bend appears, the blobs run out, or the walked length passes ten times the mean
    * radius. Returns null for an empty or null list.
    */
   private static Vector3Ext estimateNormal(List<Blob> blobs) {
      String flag = ColumnView.getMarker();
      if (CollectionUtil.isEmpty(blobs)) {
         return null;
      }
      if (blobs.size() == 1) {
         return blobs.get(0).getFrame().getNormalVector();
      }
      if (blobs.size() == 2) {
         // With two blobs, the direction is the difference of their frame origins and is not
         // normalized.
         return VectorMath.subtract(blobs.get(0).getFrame().getOrigin(), blobs.get(1).getFrame().getOrigin());
      }
      if (blobs.size() == 3) {
         // With three blobs, the two step directions are added and the sum is normalized, which
         // averages the heading at the middle blob.
         Vector3Ext first = VectorMath.direction(blobs.get(0).getFrame().getCenter(), blobs.get(1).getFrame().getCenter());
         Vector3Ext second = VectorMath.direction(blobs.get(1).getFrame().getCenter(), blobs.get(2).getFrame().getCenter());
         Vector3Ext sum = new Vector3Ext(first.x + second.x, first.y + second.y, first.z + second.z);
         sum.normalize();
         return sum;
      }

      int size = blobs.size();
      int initialCount = 4;
      // 0.17453292519943295 rad is 10 degrees.
      double cos = Math.cos(0.17453292519943295);
      double radiusSum = 0.0;
      for (Blob blob : blobs) {
         radiusSum += blob.radius;
      }

      // For example, a mean radius of 0.01 allows about 0.1 of walked length before giving up.
      double maxLength = 10.0 * (radiusSum / blobs.size());
      double length = 0.0;
      List<Point3dExt> points = new ArrayList<>();
      int index = size - 1;
      // Collects four centers starting from the newest blob and adds up the distances between
      // them.
      for (int i = 0; i < initialCount; i++) {
         points.add(blobs.get(index).getFrame().getCenter());
         if (i > 0) {
            length += VectorMath.distance((Point2) points.get(i - 1), (Point2) points.get(i));
         }
         index--;
      }

      List<Vector3Ext> segments = new ArrayList<>();
      for (int i = 0; i < points.size() - 1; i++) {
         segments.add(VectorMath.subtract(points.get(i + 1), points.get(i)));
      }

      List<Vector3Ext> crosses = new ArrayList<>();
      List<Double> dots = new ArrayList<>();
      for (int i = 0; i < segments.size() - 1; i++) {
         crosses.add(VectorMath.cross(segments.get(i + 1), segments.get(i)));
         dots.add(Double.valueOf(VectorMath.dot((Axis) segments.get(i + 1), (Axis) segments.get(i))));
      }

      List<Integer> turns = new ArrayList<>();
      Vector3Ext lastCross = null;
      for (int i = 0; i < crosses.size(); i++) {
         int turn = 0;
         if (Math.abs(dots.get(i).doubleValue()) < cos) {
            if (lastCross == null) {
               turn = 2;
               if (flag != null) {
                  turn = VectorMath.dot(lastCross, (Axis) crosses.get(i)) > 0.0 ? 1 : -1;
               }
            } else {
               turn = VectorMath.dot(lastCross, (Axis) crosses.get(i)) > 0.0 ? 1 : -1;
            }
            lastCross = crosses.get(i);
         }
         turns.add(Integer.valueOf(turn));
      }

      // Turns here are 0, 2 or ±1; a +1 among the first four centers makes the first blob's frame
      // normal the answer.
      for (int i = 0; i < turns.size(); i++) {
         if (turns.get(i).intValue() == 1) {
            return blobs.get(0).getFrame().getNormalVector();
         }
      }

      // walk further back along the blobs until the path turns or gets too long
      while (true) {
         // Out of blobs or over the length limit: the direction is the difference between the
         // oldest and newest collected centers.
         if (--index < 0 || length > maxLength) {
            return VectorMath.subtract(points.get(points.size() - 1), points.get(0));
         }

         points.add(blobs.get(index).getFrame().getCenter());
         length += VectorMath.distance((Point2) points.get(points.size() - 1), (Point2) points.get(points.size() - 2));
         segments.add(VectorMath.subtract(points.get(points.size() - 1), points.get(points.size() - 2)));
         crosses.add(VectorMath.cross(segments.get(segments.size() - 1), segments.get(segments.size() - 2)));
         dots.add(Double.valueOf(VectorMath.dot((Axis) segments.get(segments.size() - 1), (Axis) segments.get(segments.size() - 2))));
         int turn = 0;
         // Only the newest segment pair is tested, since the earlier pairs were already handled.
         if (Math.abs(dots.get(crosses.size() - 1).doubleValue()) < cos) {
            Vector3Ext cross = crosses.get(crosses.size() - 1);
            if (lastCross == null) {
               // Unlike the first stage, the first bend found while walking back counts as +1, so
               // it ends the search at once.
               turn = 1;
               if (flag != null) {
                  turn = VectorMath.dot((Axis) lastCross, (Axis) cross) > 0.0 ? 1 : -1;
               }
            } else {
               turn = VectorMath.dot((Axis) lastCross, (Axis) cross) > 0.0 ? 1 : -1;
            }
            lastCross = cross;
         }
         turns.add(Integer.valueOf(turn));
         if (turns.get(turns.size() - 1).intValue() == 1) {
            // points.size()-2 leaves out the center just added, so the direction stops before the
            // bend.
            return VectorMath.subtract(points.get(points.size() - 2), points.get(0));
         }
      }
   }

   /**
    * Delegates with alternate set to false.
    */
   public static Surface2 traceStreamline(Point3dExt start, Vector3Ext direction, double radius, FilterSource source, int count, Path path, String name, Map<DataNode2, DataNode2> cache, boolean display, FileNode fileNode) {
      return traceStreamline(start, direction, radius, source, count, path, name, cache, display, fileNode, false);
   }

   /**
    * Builds a projector to seed a trace. With no blobs it starts from start and uses direction as
    * its axis. Otherwise it uses the last blob's position and the axis from estimateNormal. That
    * position is moved by step along the axis, then by count*step more; with count 8 that is nine
    * steps ahead.
    */
   private static Projector buildSeedFrame(List<Blob> blobs, Point3dExt start, Vector3Ext direction, double step, int count) {
      Blob last = CollectionUtil.isEmpty(blobs) ? null : blobs.get(blobs.size() - 1);
      Vector3Ext axis = last == null ? direction : estimateNormal(blobs);
      Point3dExt position = last == null ? null : last.getPosition();
      Point3dExt origin = VectorMath.offset(position == null ? start : VectorMath.offset(position, axis, step), axis, count * step);
      Projector projector = new Projector();
      projector.setPoint((Tuple3d) origin);
      projector.setAxis((Axis) axis, false);
      return projector;
   }

   /**
    * Traces one direction of a tube and returns its centerline as a Surface2. Each iteration looks
    * at a box three scales wide in front of the current point and tries candidate directions. A
    * direction fitted to the points there is accepted as a step, and a failed fit gives a straight
    * step of three scales. Once straight steps add up to more than six scales, those points are
    * dropped and the trace restarts once from the last fitted segment. A second such gap ends the
    * trace. The start is tagged 0, fitted steps 1 and straight steps 2.
    */
   public static Surface2 traceStreamline(Point3dExt start, Vector3Ext direction, double radius, FilterSource source, int count, Path path, String name, Map<DataNode2, DataNode2> cache, boolean display, FileNode fileNode, boolean alternate) {
      try {
         double simplifyFactor = 0.1;
         double maxStepFactor = 3.0;
         double minStepFactor = 0.8;
         String flag = ColumnView.getMarker();
         int stepCount = 8;
         // Accepted steps may differ from the candidate direction by at most 45 degrees.
         double cos = Math.cos(VectorMath.toRadians(45.0F));
         double minTurn = VectorMath.toRadians(5.0F);
         double turnStep = VectorMath.toRadians(5.0F);
         // (3.0 - 0.8) / 8 = 0.275, so findBestStep tries lengths from 3.0 down to 1.075 times
         // scale.
         double stepDecrement = (maxStepFactor - minStepFactor) / stepCount;
         Geometry2 geometry = source.getGeometry();
         int iteration = 0;
         boolean finished = false;
         Vector3Ext currentDirection = direction;
         Point3dExt current = start;
         double scale = radius;
         double maxGap = 6.0;
         double gap = 0.0;
         // Holds the whole path from before the single restart, so a shorter retry cannot replace
         // a longer result.
         List<Holder<Point3dExt, Double, Integer>> backup = null;
         List<Holder<Point3dExt, Double, Integer>> points = new ArrayList<>();
         points.add(new Holder<>(current, Double.valueOf(scale), Integer.valueOf(0)));
         Surface2 preview = null;
         Surface2 line = null;
         while (true) {
            // The only way out of the loop: the trace finishes only after a gap ends it.
            if (finished) {
               // The preview filter is removed so that it no longer excludes points from the
               // shared source.
               if (preview != null) {
                  source.removeFilter(preview);
               }

               Log.Logs.debug(MESSAGES[28] + name + MESSAGES[13] + (!CollectionUtil.isEmpty(points) ? MESSAGES[6] + points.size() : ""));
               List result = new ArrayList<>();
               double scaleSum = 0.0;
               for (Holder<Point3dExt, Double, Integer> point : points) {
                  result.add(point.first());
                  scaleSum += point.second().doubleValue();
               }

               double averageScale = scaleSum / points.size();
               // When the line has been shown and kept up to date during tracing, that same
               // surface is returned instead of a new one.
               if (display && line != null) {
                  return line;
               }

               Surface2 surface = new Surface2(null, geometry);
               surface.setEditable(false);
               surface.setPoints(result);
               surface.setScale(averageScale, false);
               surface.setName(name, false);
               surface.rebuild();
               return surface;
            }

            iteration++;
            Log.Logs.debug(MESSAGES[15] + iteration);
            // The step length follows the scale: with scale 0.01 each try reaches 0.03 ahead.
            double stepLength = maxStepFactor * scale;
            List<PositionedColor> nearby = buildCurve(current, currentDirection, source, scale, stepLength, cache);
            advance: {
               // No points ahead: a straight step of full length is taken and counts toward the
               // gap.
               if (CollectionUtil.isEmpty(nearby)) {
                  current = VectorMath.offset(current, currentDirection, stepLength);
                  points.add(new Holder<>(current, Double.valueOf(scale), Integer.valueOf(2)));
                  gap += stepLength;
                  Log.Logs.debug(MESSAGES[7] + currentDirection + MESSAGES[18] + gap + "");
                  if (flag == null) {
                     break advance;
                  }
               }

               Holder<Vector3Ext, Double, Double> step = null;
               try {
                  List<Vector3Ext> candidates = new ArrayList<>();
                  candidates.add(currentDirection);
                  boolean clustered = false;
                  // A turn axis needs three earlier points; the first steps only try the current
                  // direction.
                  if (points.size() > 3) {
                     Holder<Point3dExt, Double, Integer> last = points.get(points.size() - 1);
                     Holder<Point3dExt, Double, Integer> previous = points.get(points.size() - 2);
                     Holder<Point3dExt, Double, Integer> beforePrevious = points.get(points.size() - 3);
                     Point3dExt lastPoint = last.first();
                     Point3dExt previousPoint = previous.first();
                     Point3dExt beforePreviousPoint = beforePrevious.first();
                     Vector3Ext lastSegment = VectorMath.subtract(previousPoint, lastPoint);
                     // circumcircle returns the rotation axis in x, y and z and the turn angle in
                     // w.
                     Vector4dExt rotation = ArrayUtil.circumcircle(VectorMath.subtract(beforePreviousPoint, previousPoint), lastSegment);
                     if (rotation != null) {
                        double angle = rotation.w;
                        Vector3Ext axis = new Vector3Ext(rotation.x, rotation.y, rotation.z);
                        if (Math.abs(angle) > minTurn) {
                           // For example, a turn of 12 degrees gives 24/5 = 4, so rotations of ±5
                           // and ±10 degrees about the axis are added: five candidates in total.
                           int turnCount = (int) (Math.abs(2.0 * angle) / turnStep);
                           if (turnCount > 0) {
                              // try directions rotated both ways around the recent turn axis
                              int turn = 1;
                              for (boolean skipCheck = flag != null; skipCheck || turn < turnCount; skipCheck = false) {
                                 candidates.add(ArrayUtil.rotate(lastSegment, axis, turn * turnStep));
                                 candidates.add(ArrayUtil.rotate(lastSegment, axis, -turn * turnStep));
                                 turn++;
                              }
                           }
                        }
                     }
                  }

                  // Candidates are tried in order; when the marker is null, the first one that
                  // succeeds ends the search.
                  for (Vector3Ext candidate : candidates) {
                     step = findBestStep(current, candidate, nearby, scale, maxStepFactor, stepDecrement, stepCount, cos, clustered);
                     if (step != null) {
                        currentDirection = step.first();
                        // The third value of the step is the extent of the fitted points along the
                        // new direction, used as the step length.
                        current = VectorMath.offset(current, currentDirection, step.third().doubleValue());
                        points.add(new Holder<>(current, Double.valueOf(scale), Integer.valueOf(1)));
                        // A fitted step clears the gap, so only unbroken runs of straight steps
                        // can end the trace.
                        gap = 0.0;
                        if (flag == null) {
                           break;
                        }
                     }
                  }
               } catch (Exception e) {
                  // Errors while fitting are logged and not rethrown; step then stays null and a
                  // straight step follows.
                  Log.Logs.error(MESSAGES[10]);
                  Log.Logs.error(Log.formatStackTrace(e));
               }

               if (step == null) {
                  current = VectorMath.offset(current, currentDirection, stepLength);
                  points.add(new Holder<>(current, Double.valueOf(scale), Integer.valueOf(2)));
                  gap += stepLength;
                  Log.Logs.debug(MESSAGES[11] + currentDirection + MESSAGES[24] + gap + "");
               }
            }

            // Each straight step adds 3×scale, so two in a row reach 6×scale, which is not yet
            // over the limit; the third ends up at 9×scale and triggers this branch.
            if (gap > maxGap * scale) {
               Log.Logs.debug(MESSAGES[16]);
               List<Holder<Point3dExt, Double, Integer>> kept = new ArrayList<>();
               for (Holder<Point3dExt, Double, Integer> point : points) {
                  // Straight (tag 2) points are removed, so the path keeps only fitted points and
                  // the start.
                  if (point.third().intValue() != 2 || flag != null) {
                     kept.add(point);
                  }
               }

               points = kept;
               // The restart happens only once and needs at least three kept points, since two are
               // needed to rebuild the direction after removing the last one.
               if (backup == null && points.size() > 2) {
                  // restart once from the last fitted segment, keeping the current path as a fallback
                  Log.Logs.debug(MESSAGES[12]);
                  backup = new ArrayList<>();
                  backup.addAll(points);
                  Point3dExt lastPoint = points.get(points.size() - 1).first();
                  points.remove(points.size() - 1);
                  double restartGap = 0.0;
                  Holder<Point3dExt, Double, Integer> previous = points.get(points.size() - 1);
                  Holder<Point3dExt, Double, Integer> beforePrevious = points.get(points.size() - 2);
                  currentDirection = VectorMath.subtract(beforePrevious.first(), previous.first());
                  // The new current point lies on the line through the last two fitted points, at
                  // the spot closest to the dropped point.
                  current = VectorMath.closestPoint(lastPoint, currentDirection, (Point2) beforePrevious.first(), currentDirection);
                  points.add(new Holder<>(current, Double.valueOf(scale), Integer.valueOf(2)));
                  // Gap starts at one step, so after a restart two more straight steps are allowed
                  // before the limit is passed.
                  gap = restartGap + stepLength;
               } else {
                  // The earlier path is restored only when it has more points than the retry.
                  if (backup != null && backup.size() > points.size()) {
                     points = backup;
                  }
                  finished = true;
               }
            }

            Log.Logs.debug(MESSAGES[1] + points.size() + MESSAGES[27] + currentDirection);
            // Updates the live display each iteration, simplifying with a tolerance of 0.1×scale
            // and no preview. The returned surfaces are passed back in on the next call so they
            // are reused rather than created again.
            Surface2[] surfaces = updateStreamlines(points, line, preview, name, source, display, fileNode, true, simplifyFactor, false);
            if (surfaces != null) {
               line = surfaces[0];
               preview = surfaces[1];
               Log.Logs.debug(MESSAGES[22] + surfaces[0].getPointCount() + MESSAGES[21]);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Looks for the cross-section of a tube at start: for each seed direction a slab of the given depth across that
    * direction is cut from the data set, circles are fitted to the slab's points, and the blob with the smallest
    * fit residual among those within searchRadius of start is kept. Its frame's normal is the seed direction.
    */
   private static Blob findBlob(Point3dExt start, double searchRadius, double minRadius, double depth, SearchOptions options, Geometry2 geometry, Palette2 root, Path outputPath, boolean outputAll, int minPointCount) {
      // Returns null for a missing start, geometry or root; it also returns null when no seed
      // direction yields a blob.
      if (start == null || geometry == null || root == null) {
         return null;
      }
      FilterSource source = new FilterSource(root, null, true, "");
      Blob best = null;
      int seedIndex = 0;
      for (Vector3Ext seed : SEED_DIRECTIONS) {
         seedIndex++;
         Projector projector = new Projector();
         projector.setPoint((Tuple3d) start);
         projector.setAxis(seed, false);
         // The slab spans searchRadius in both directions across the seed axis and half of depth
         // on each side along it.
         Handles slab = Handles.create(projector, geometry, searchRadius, searchRadius, 0.5 * depth);
         // The slab filter is removed before the next seed, so each collection sees only its own
         // slab.
         source.addFilter(slab, geometry, IsolationMode.ISOLATE, 0.0F);
         List<PositionedColor> points = SegmentTracer.collectShape(source, geometry, 2, null, 0, AttributedVertex::new, null);
         source.removeFilter(slab);
         if (CollectionUtil.isEmpty(points)) {
            continue;
         }
         // Debug output is written under the seed's index only when outputPath is set; when the
         // options ask for it, start is passed so blobs near it are favored.
         BlobSet blobSet = BlobSet.detect(projector, 2.0 * searchRadius, 2.0 * searchRadius, geometry, points, options.getTolerance(), options.getMaxRadius(), outputPath, outputPath == null ? null : String.valueOf(seedIndex), outputAll, options.isNearStart() ? start : null, depth, depth, minRadius, searchRadius, minPointCount);
         if (blobSet == null || CollectionUtil.isEmpty(blobSet.getBlobs())) {
            continue;
         }
         for (Blob blob : blobSet.getBlobs()) {
            // Blobs without a fit or centered farther than searchRadius from start are skipped.
            if (blob.fit == null || VectorMath.distance((Point2) blob.getPosition(), (Point2) start) > searchRadius) {
               continue;
            }
            // A lower residual wins; on a tie, the blob found first is kept.
            if (best == null || blob.fit.getResidual() < best.fit.getResidual()) {
               best = blob;
            }
         }
      }
      return best;
   }

   /**
    * Collects the points in a box ahead of position, three scales wide and depth deep along
    * direction. Returns null when the source, position or direction is missing.
    */
   private static List<PositionedColor> buildCurve(Point3dExt position, Vector3Ext direction, FilterSource source, double scale, double depth, Map<DataNode2, DataNode2> cache) {
      double size = 3.0 * scale;
      if (source != null && position != null && direction != null) {
         Geometry2 geometry = source.getGeometry();
         Projector projector = new Projector();
         projector.setPoint((Tuple3d) position);
         projector.setAxis((Axis) direction, false);
         // The box runs from 0 to depth along the axis, so points behind position are never
         // collected.
         Handles box = Handles.create(projector, geometry, -size / 2.0, -size / 2.0, 0.0, size / 2.0, size / 2.0, depth, "", 0.0F, false, false, false, false, false);
         new ArrayList<>().add(new IsolationNode(box, geometry));
         // The filter is added and then removed around the collection so the shared source is left
         // as it was; cache lets later calls reuse loaded nodes.
         source.addFilter(box, geometry, IsolationMode.ISOLATE, 0.0F);
         List found = SegmentTracer.collectShape(source, geometry, 2, null, 0, AttributedVertex::new, cache);
         source.removeFilter(box);
         return found;
      }
      return null;
   }

   /**
    * Tries eight step lengths, from longest to shortest, and returns the first fitted step that
    * stays within the angle limit of direction. Returns null if none does.
    */
   private static Holder<Vector3Ext, Double, Double> findBestStep(Point3dExt position, Vector3Ext direction, List<PositionedColor> nearby, double scale, double maxStepFactor, double stepDecrement, int stepCount, double cos, boolean clustered) {
      for (int i = 0; i < stepCount; i++) {
         // With the defaults, try i covers (3.0 − 0.275·i)·scale; for example i = 2 covers
         // 2.45·scale.
         Holder<Vector3Ext, Double, Double> step = projectStep(position, direction, nearby, scale, (maxStepFactor - i * stepDecrement) * scale, clustered);
         if (step != null) {
            if (VectorMath.withinTolerance((EqualityTarget) step.first(), direction, cos, false)) {
               return step;
            }

            Log.Logs.debug(MESSAGES[4]);
         }
      }

      return null;
   }

   /**
    * Fits a direction to the points ahead of position. The points are moved into a local frame
    * whose first axis is direction, and a least-squares fit is run over them. The fitted direction
    * is returned in world coordinates, with scale and the farthest extent of the points along it.
    * Returns null for empty input or a fit whose residual is above 1e-5.
    */
   private static Holder<Vector3Ext, Double, Double> projectStep(Point3dExt position, Vector3Ext direction, List<PositionedColor> nearby, double scale, double range, boolean clustered) {
      String flag = ColumnView.getMarker();
      double tolerance = 1e-05;
      if (!CollectionUtil.isEmpty(nearby) && position != null && direction != null) {
         Vector3Ext[] basis = Projector.basisOf(direction, false);
         Vector3Ext normal = direction;
         Vector3Ext tangent = basis[0];
         Vector3Ext binormal = basis[1];
         Projector projector = new Projector();
         projector.setPoint((Tuple3d) position);
         projector.setAxes(normal, tangent, false, false);
         List projected = new ArrayList<>();
         double minDepth = Double.POSITIVE_INFINITY;
         double maxDepth = Double.NEGATIVE_INFINITY;
         for (PositionedColor point : nearby) {
            Point3dExt location = point.getPosition();
            // Local coordinates: depth along direction, then u and v across it.
            double depth = projector.projectU((Point2) location);
            double u = projector.projectV(location);
            double v = projector.projectW(location);
            // Points behind position or deeper than range are skipped, so a smaller range fits a
            // shorter stretch.
            if (!(depth < 0.0) && (!(depth > range) || flag != null)) {
               if (depth < minDepth) {
                  minDepth = depth;
               }

               if (depth > maxDepth) {
                  maxDepth = depth;
               }

               projected.add(new BasePoint3D(depth, u, v));
            }
         }

         List candidates = projected;
         if (clustered) {
            VoxelGrid grid = new VoxelGrid(100, scale / 10.0, projected, null);
            grid.rebuildGroups();
            Set cells = new HashSet<>();
            for (Point3 offset : OFFSETS) {
               // Grid cells are probed at depth 0 around the axis, at distances scaled by scale,
               // and each cell's group id is collected once.
               Cell cell = grid.getCellAt(0.0, scale * offset.x, scale * offset.y);
               if (cell != null) {
                  cells.add(cell.getGroupId());
               }
            }

            Iterator iterator = cells.iterator();
            for (boolean skipCheck = flag != null; skipCheck || iterator.hasNext(); skipCheck = false) {
               ItemGroup2 group = grid.getGroup(((Integer) iterator.next()).intValue());
               if (group != null && (!CollectionUtil.isEmpty(group.collectEntries()) || flag != null)) {
                  candidates.addAll(group.collectEntries());
               }
            }
         }

         // The fitter starts from π/2 and 0.
         double[] initial = new double[2];
         initial[0] = 1.5707963267948966;
         initial[1] = 0.0;
         double[] weights = new double[candidates.size()];
         LeastSquaresFitter fitter = new LeastSquaresFitter(scale);
         fitter.setInitial(initial);
         fitter.solve(candidates, null, weights);
         double[] solution = fitter.getSolution();
         if (solution != null && !(fitter.getResidual() > tolerance)) {
            Vector3Ext fitted = LeastSquaresFitter.normalFromSolution(solution);
            // Projected points store depth first, so a non-negative first component keeps the
            // fitted direction pointing ahead rather than back.
            if (fitted.x < 0.0) {
               fitted.negate();
            }

            double maxDistance = Double.NEGATIVE_INFINITY;
            Iterator iterator = candidates.iterator();
            for (boolean skipCheck = flag != null; skipCheck || iterator.hasNext(); skipCheck = false) {
               PositionedColor point = (PositionedColor) iterator.next();
               // Each point's projection on the fitted direction; the largest one becomes the step
               // length.
               double distance = VectorMath.dotAt(point.getX(), point.getY(), point.getZ(), fitted.x, fitted.y, fitted.z);
               if (distance > maxDistance) {
                  maxDistance = distance;
               }
            }

            // The fit was done in local coordinates, so it is mapped back to world space before
            // returning.
            Vector3Ext result = projector.unprojectVector(fitted.x, fitted.y, fitted.z);
            return new Holder<>(result, scale, maxDistance);
         }
         return null;
      }
      return null;
   }

   /**
    * Rebuilds the display of a path in progress. Returns the line and preview surfaces as a
    * two-element array for the caller to pass back next time, or null when there are fewer than
    * two points or no source.
    */
   private static Surface2[] updateStreamlines(List<Holder<Point3dExt, Double, Integer>> points, Surface2 line, Surface2 preview, String name, FilterSource source, boolean display, FileNode fileNode, boolean simplify, double tolerance, boolean showPreview) {
      if (points != null && points.size() >= 2 && source != null) {
         int minSimplifyCount = 5;
         double previewScale = 1.2;
         Geometry2 geometry = source.getGeometry();
         double scaleSum = 0.0;
         List positions = new ArrayList<>();
         for (Holder<Point3dExt, Double, Integer> point : points) {
            positions.add(point.first());
            scaleSum += point.second().doubleValue();
         }

         double averageScale = scaleSum / points.size();
         ArrayList pathPoints = (ArrayList) positions;
         // Paths of five or fewer points are not simplified; above that the tolerance follows the
         // mean scale, for example 0.1 × 0.01 = 0.001.
         if (simplify && points.size() > minSimplifyCount) {
            PathGeometry.simplifyPoints(pathPoints, (float) (tolerance * averageScale));
         }

         Surface2 lineSurface = line;
         Surface2 previewSurface = preview;
         // The line surface is created and attached to fileNode on the first call only; later
         // calls just replace its points and signal a structure change.
         if (display && fileNode != null) {
            boolean existed = true;
            if (lineSurface == null) {
               existed = false;
               lineSurface = new Surface2(null, geometry);
               lineSurface.setEditable(false);
               lineSurface.setName(name, false);
            }

            lineSurface.setPoints(pathPoints);
            lineSurface.setScale(averageScale, false);
            lineSurface.prepare();
            lineSurface.notifyChange(ChangeType.STRUCTURE_MODIFIED, true);
            if (!existed) {
               lineSurface.applyTo(fileNode, null, true, true, false, true);
            }
         }

         // The preview is added as an EXCLUDE filter at 1.2 times the mean scale, so points it
         // covers are left out of later collections from the same source.
         if (showPreview) {
            if (previewSurface == null) {
               previewSurface = new Surface2(null, geometry);
               previewSurface.setEditable(false);
               source.addFilter(previewSurface, geometry, IsolationMode.EXCLUDE, 0.0F);
            }

            previewSurface.setPoints(pathPoints);
            previewSurface.setScale(previewScale * averageScale, false);
            previewSurface.rebuild();
         }

         Surface2[] surfaces = new Surface2[2];
         surfaces[0] = lineSurface;
         surfaces[1] = previewSurface;
         return surfaces;
      }

      return null;
   }

   /**
    * Finds a tube cross-section near start and traces it both ways with fixed settings. Returns a
    * map holding a success flag and a summary text, plus the merged surface when tracing produced
    * anything. Returns null when the geometry, document or root node is missing.
    */
   @Deprecated
   public static ConfigMap runTracing(Point3dExt start, Geometry2 geometry) {
      String flag = ColumnView.getMarker();
      double stepSize = 0.03;
      double innerRadius = 0.002;
      int count = 8;
      double optionTolerance = 0.005;
      double optionRatio = 0.8;
      // 1.5 × 0.8 gives a search radius of 1.2 around start.
      double outerRadius = 1.5 * optionRatio;
      if (geometry == null) {
         return null;
      }

      ModelDocument document = geometry.getDocument();
      if (document == null) {
         return null;
      }

      Palette2 root = document.getRootNode();
      if (root == null) {
         return null;
      }

      List models = new ArrayList<>();
      models.add(document.getModel());
      FileNode fileNode = geometry.getProject().getFileNode(true);
      boolean display = true;
      Path path = Paths.get(String.valueOf(geometry.getProject().getDirectory()) + MESSAGES[23]);
      FileUtils2.createDirectories(path);
      // Seeds with search radius 1.2, minimum radius 0.002, slab depth 0.03 and at least two
      // points.
      Blob blob = findBlob(start, outerRadius, innerRadius, stepSize, new SearchOptions(true, optionTolerance, optionRatio), geometry, root, null, false, 2);
      boolean success = false;
      ConfigMap result = new ConfigMap();
      String summary;
      if (blob != null) {
         Vector3Ext normal = blob.getFrame().getNormalVector();
         summary = MESSAGES[14] + CollectionUtil.format(Double.valueOf(blob.radius)) + MESSAGES[2]
               + CollectionUtil.formatVector(blob.getX(), blob.getY(), blob.getZ(), " ") + MESSAGES[3]
               + CollectionUtil.formatVector(normal.x, normal.y, normal.z, " ");
         FilterSource source = new FilterSource(root, null, true, MESSAGES[29]);
         Map<DataNode2, DataNode2> cache = new HashMap<>();
         Point3dExt center = new Point3dExt(blob.getX(), blob.getY(), blob.getZ());
         Vector3Ext axis = blob.getFrame().getNormalVector();
         Surface2 forward = traceStreamline(center, axis, blob.radius, source, count, path, MESSAGES[19], cache, display, fileNode);
         // The axis is negated in place after the forward trace, which has already used it, so the
         // backward trace starts at the same center in the opposite direction.
         axis.negate();
         // Only the forward trace gets the output path and a name.
         Surface2 backward = traceStreamline(center, axis, blob.radius, source, count, null, null, cache, display, fileNode);
         combine: {
            if (forward != null || backward != null) {
               List forwardPoints = forward != null ? forward.getPointList(false) : null;
               List backwardPoints = backward != null ? backward.getPointList(false) : null;
               List joined = new ArrayList<>();
               merge: {
                  if (forward == null) {
                     // With only one trace, its points are used as they are.
                     joined.addAll(backwardPoints);
                     if (flag == null) {
                        break merge;
                     }
                  }

                  if (backward == null) {
                     joined.addAll(forwardPoints);
                     if (flag == null) {
                        break merge;
                     }
                  }

                  // backward points reversed, then forward points without the shared start
                  int index = backwardPoints.size() - 1;
                  for (boolean skipCheck = flag != null; skipCheck || index >= 0; skipCheck = false) {
                     joined.add((Point3fExt) backwardPoints.get(index));
                     index--;
                  }

                  // Starting at 1 skips the forward trace's first point, which is the shared
                  // center already added from the backward trace.
                  index = 1;
                  for (boolean skipCheck = flag != null; skipCheck || index < forwardPoints.size(); skipCheck = false) {
                     joined.add((Point3fExt) forwardPoints.get(index));
                     index++;
                  }
               }

               double weightedExtent = 0.0;
               int pointCount = 0;
               if (forward != null) {
                  weightedExtent += forward.getPointCount() * forward.getExtent(false);
                  pointCount += forward.getPointCount();
               }

               if (backward != null) {
                  weightedExtent += backward.getPointCount() * backward.getExtent(false);
                  pointCount += backward.getPointCount();
               }

               // The thickness is the point-weighted mean of the two extents: 10 points at 0.02
               // and 5 at 0.03 give (0.2 + 0.15) / 15 ≈ 0.0233.
               double thickness = weightedExtent / pointCount;
               Surface2 merged = new Surface2(null, geometry);
               merged.setEditable(false);
               merged.setPoints(joined);
               merged.setThickness(thickness);
               merged.setLabel(MESSAGES[8], false);
               merged.applyTo(fileNode, "", true, true, false, true);
               if (display) {
                  List surfaces = new ArrayList<>();
                  if (forward != null) {
                     surfaces.add(forward);
                  }

                  if (backward != null) {
                     surfaces.add(backward);
                  }

                  // When displayed, the two separate traces are also sent in a registry event.
                  ConfigMap event = new ConfigMap();
                  event.put(MESSAGES[0], surfaces);
                  event.put(MESSAGES[5], Boolean.valueOf(true));
                  AppContext3.getRegistry().register(event);
               }

               result.put(MESSAGES[30], merged);
               summary = summary + MESSAGES[17];
               success = true;
               if (flag == null) {
                  break combine;
               }
            }

            // Reached when both traces returned null; the result is recorded as a failure.
            summary = summary + MESSAGES[20];
            success = false;
         }

         // Every data node loaded through the shared cache during both traces is unloaded here.
         Iterator iterator = cache.entrySet().iterator();
         for (boolean skipCheck = flag != null; skipCheck || iterator.hasNext(); skipCheck = false) {
            DataNode2 value = (DataNode2) ((Map.Entry) iterator.next()).getValue();
            if (value != null) {
               value.unload();
            }
         }
      } else {
         summary = MESSAGES[9];
      }

      // Both keys are set on every path that reaches here, including when no blob was found.
      result.put(MESSAGES[26], Boolean.valueOf(success));
      result.put((Object) MESSAGES[25], (Object) summary);
      return result;
   }

   /**
    * Returns the given exception as it is.
    */
   private static Exception wrapException(Exception exception) {
      return exception;
   }

   /**
    * The unchecked cast to T lets any Throwable, checked or not, be thrown without declaring it;
    * the RuntimeException return type only lets callers write "throw rethrow(...)".
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
