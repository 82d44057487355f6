package unnamed;

import app.effect.IsolationMode;
import app.effect.IsolationNode;

import annotations.NonNull;

import geometry.Axis;
import geometry.EqualityTarget;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TrimmerUtils {
   private static final String[] STRINGS;

   public static boolean canSplitSegment(Point3dExt ptStart, Point3dExt ptEnd, Vector3Ext vecStartDir, Vector3Ext vecEndDir, double dLength, double dDepth, double dSegHeight, double dLayerHeight, double dMinAngleRad, double dMaxAngleRad, double dIntersectLambda) {
      boolean canSplit = DoubleUtil.isGreater(dLength, dDepth, dMaxAngleRad);
      if (!canSplit) {
         return false;
      } else {
         boolean isStraight = VectorMath.areParallel(vecStartDir, vecEndDir, dMinAngleRad, false);
         if (isStraight) {
            return false;
         } else {
            Point3dExt ptIntersection = VectorMath.intersect(ptStart, vecStartDir, ptEnd, vecEndDir, false);
            double dStartSegSeparation = dIntersectLambda * dLength;
            double dStartIntersectDist = VectorMath.distance((Point2)ptIntersection, (Point2)ptStart, (Axis)vecStartDir);
            double dEndIntersectDist = VectorMath.distance((Point2)ptIntersection, (Point2)ptEnd, (Axis)vecEndDir);
            boolean isValidSplitPoint = dStartIntersectDist < dStartSegSeparation && dEndIntersectDist < dStartSegSeparation;
            if (!isValidSplitPoint) {
               return false;
            } else {
               double dToStart = VectorMath.dot((Axis)VectorMath.subtract(ptStart, ptIntersection), (Axis)vecStartDir);
               if (dToStart > 0.0 && dToStart < dSegHeight) {
                  return false;
               } else {
                  double dToEnd = VectorMath.dot((Axis)VectorMath.subtract(ptEnd, ptIntersection), (Axis)vecEndDir);
                  if (dToEnd > 0.0 && dToEnd < dLayerHeight) {
                     return false;
                  } else {
                     return true;
                  }
               }
            }
         }
      }
   }

   public static boolean canSplitEdge(Point2 ptStart, Point2 ptEnd, Axis axStartDir, Axis axEndDir, double dLength, double dDepth, double dMinAngleRad, double dMaxAngleRad, double dIntersectLambda) {
      boolean canSplit = DoubleUtil.isGreater(dLength, dDepth, dMaxAngleRad);
      if (!canSplit) {
         return false;
      } else {
         boolean isStraight = VectorMath.areParallel(axStartDir, axEndDir, dMinAngleRad, false);
         if (isStraight) {
            return false;
         } else {
            Point3dExt ptIntersection = VectorMath.intersect(ptStart, axStartDir, ptEnd, axEndDir, false);
            double dStartSegSeparation = dIntersectLambda * dLength;
            double dStartIntersectDist = VectorMath.distance(ptIntersection, ptStart, axStartDir);
            double dEndIntersectDist = VectorMath.distance(ptIntersection, ptEnd, axEndDir);
            boolean isValidSplitPoint = dStartIntersectDist < dStartSegSeparation && dEndIntersectDist < dStartSegSeparation;
            if (!isValidSplitPoint) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   public static int splitAtEnds(@NonNull Session job, @NonNull Surface2 arrSurfaces, List<SceneElement> lstItems, boolean bForceDetect, int iParallelTask, Map<DataNode2, DataNode2> mapOriginatorDataItems, boolean bRefreshParents, boolean bAllowStart, boolean bAllowEnd, @NonNull String indent) {
      String flag = RuntimeFlags.getFlag();
      Geometry2 geom = arrSurfaces.getGeometry();
      AppState context3 = arrSurfaces.getOwner() != null ? arrSurfaces.getOwner().getAppState() : null;
      boolean isFinished = false;
      float scale = arrSurfaces.getScale(false);
      List lstAllItems = new ArrayList();
      if (!CollectionUtil.isEmpty((Collection)lstItems)) {
         lstAllItems.addAll(lstItems);
      }

      Point3dExt seg1Start = new Point3dExt(arrSurfaces.getPoint(0, false));
      Point3dExt seg1End = new Point3dExt(arrSurfaces.getPoint(1, false));
      Point3dExt seg2Start = arrSurfaces.getPointCount() > 2 ? new Point3dExt(arrSurfaces.getPoint(arrSurfaces.getPointCount() - 2, false)) : null;
      Point3dExt seg2End = arrSurfaces.getPointCount() > 2 ? new Point3dExt(arrSurfaces.getPoint(arrSurfaces.getPointCount() - 1, false)) : null;
      Entity3 edgeStart = new Entity3(null, geom);
      double dEdgePrecision = Tolerances.EDGE_PRECISION * arrSurfaces.getScale(false);
      edgeStart.setSegment(seg1Start, seg1End, dEdgePrecision);
      edgeStart.refresh();
      lstAllItems.add(new IsolationNode(edgeStart, IsolationMode.EXCLUDE));
      if (seg2Start != null && seg2End != null) {
         Entity3 edgeEnd = new Entity3(null, geom);
         edgeEnd.setSegment(seg2Start, seg2End, dEdgePrecision);
         edgeEnd.refresh();
         lstAllItems.add(new IsolationNode(edgeEnd, IsolationMode.EXCLUDE));
      }

      int[] arrSplitCounts = new int[]{0, 0};
      int iTotalSplits = 0;
      Path pathAreaTemp = job.outputDir != null ? job.outputDir.resolve(STRINGS[15]) : null;
      int iIterations = 0;
      long lTotalSplittingTime = 0L;

      while (true) {
         if (isFinished) {
            job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[11] + iIterations + STRINGS[12] + Log.formatDuration(lTotalSplittingTime), true);
            return iTotalSplits;
         }

         if (job.isCancelled()) {
            return -1;
         }

         boolean bSplit = false;
         for (int l = 0; l < 2; ++l) {
            if (job.isCancelled()) {
               return -1;
            }

            // a set flag processes both ends regardless of the allow switches
            if ((l != 0 || bAllowStart || flag != null) && (l != 1 || bAllowEnd || flag != null)) {
               int iSegmentIndex = l == 0 ? 0 : arrSurfaces.getPointCount() - 1;
               int iOpposingIndex = l == 0 ? 1 : arrSurfaces.getPointCount() - 2;
               Point3dExt ptStartSegment = new Point3dExt(arrSurfaces.getPoint(iSegmentIndex, false));
               Point3dExt ptOpposingSegment = new Point3dExt(arrSurfaces.getPoint(iOpposingIndex, false));
               VectorMath.subtractInPlace(ptOpposingSegment, ptStartSegment);
               Stopwatch swSplit = new Stopwatch();
               int iThisSplit = arrSplitCounts[l] + 1;
               Path pathPointsTemp = pathAreaTemp != null ? pathAreaTemp.resolve(STRINGS[0] + l).resolve(STRINGS[5] + iThisSplit) : null;
               Entity3 arrThisSurface = ProfileBuilder.createSpanItem(ptStartSegment, ptOpposingSegment, scale, geom, context3, job, lstAllItems, bForceDetect, iParallelTask, mapOriginatorDataItems, l, pathPointsTemp, indent);
               long lThisSplittingTime = swSplit.elapsed();
               job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[6] + l + STRINGS[2] + Log.formatDuration(lThisSplittingTime), true);
               lTotalSplittingTime += lThisSplittingTime;
               ++iIterations;
               if (arrThisSurface != null) {
                  job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[3] + CollectionUtil.join(arrThisSurface.getCenter(false), " ") + STRINGS[14] + STRINGS[17] + l + STRINGS[18] + iThisSplit, true);
                  if (!trimEndpoint(job, arrSurfaces, arrThisSurface, l, lstAllItems, bForceDetect, iParallelTask, bRefreshParents, pathPointsTemp, indent)) {
                     job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[16], true);
                     if (flag == null) {
                        continue;
                     }
                  }

                  ++arrSplitCounts[l];
                  ++iTotalSplits;
                  bSplit = true;
                  if (flag == null) {
                     continue;
                  }
               }

               job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[9], true);
            }
         }

         if (!bSplit) {
            isFinished = true;
         }
      }
   }

   private static boolean trimEndpoint(@NonNull Session job, @NonNull Surface2 arrSurfaces, Entity3 surfaceToInject, int iEndpoint, List<SceneElement> lstItems, boolean bAllowSweepBackwards, int iParallelTask, boolean bRefreshParents, Path pathPointsTemp, @NonNull String indent) {
      List lstArrayPoints = Surface2.trimPoints(arrSurfaces.getPointList(false), iEndpoint, new Point3dExt(surfaceToInject.getPoint(0, false)), new Point3dExt(surfaceToInject.getPoint(1, false)), arrSurfaces.getScale(false), job != null ? job.stringStore : null, STRINGS[7], indent + "\t");
      if (lstArrayPoints == null) {
         return false;
      } else {
         Entity3 arrLimitedEdge = new Entity3(null, arrSurfaces.getGeometry());
         int iEndpointIndex = iEndpoint == 0 ? 0 : lstArrayPoints.size() - 1;
         Point3fExt newEndpoint = (Point3fExt)lstArrayPoints.get(iEndpoint == 0 ? 1 : lstArrayPoints.size() - 2);
         Point3fExt thisEndpoint = (Point3fExt)lstArrayPoints.get(iEndpointIndex);
         arrLimitedEdge.setSegment(new Point3dExt(newEndpoint), new Point3dExt(thisEndpoint), arrSurfaces.getScale(false));
         arrLimitedEdge.refresh();
         Stopwatch swExtend = new Stopwatch();
         Path pathFixTmp = pathPointsTemp != null ? pathPointsTemp.resolve(STRINGS[1]) : null;
         if (!ProfileBuilder.extendItem(1, arrLimitedEdge, lstItems, job.getItems(), job.handler, bAllowSweepBackwards, iParallelTask, false, pathFixTmp, job, indent + "\t")) {
            return false;
         } else {
            lstArrayPoints.set(iEndpointIndex, arrLimitedEdge.getPoint(1, false));
            if (job.stringStore != null) {
               job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[13] + CollectionUtil.join((EqualityTarget)lstArrayPoints.get(iEndpointIndex), " "), true);
               job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[4] + Log.formatDuration(swExtend.elapsed()), true);
            }

            Stopwatch swRegenerate = new Stopwatch();
            arrSurfaces.setPoints(lstArrayPoints, arrSurfaces.getScale(false));
            arrSurfaces.refresh();
            if (bRefreshParents) {
               arrSurfaces.notifyChanged(ChangeType.STRUCTURE_MODIFIED, !bRefreshParents);
            }

            int iLastSegmentIndex = iEndpoint == 0 ? 0 : arrSurfaces.getPointCount() - 1;
            int iOtherEndpointIndex = iEndpoint == 0 ? 1 : arrSurfaces.getPointCount() - 2;
            Point3dExt ptLastSegment = new Point3dExt(arrSurfaces.getPoint(iLastSegmentIndex, false));
            Point3dExt ptNewEdge = new Point3dExt(arrSurfaces.getPoint(iOtherEndpointIndex, false));
            Entity3 arrLastEdge = new Entity3(null, arrSurfaces.getGeometry());
            arrLastEdge.setSegment(ptLastSegment, ptNewEdge, Tolerances.EDGE_PRECISION * arrSurfaces.getScale(false));
            arrLastEdge.refresh();
            lstItems.add(new IsolationNode(arrLastEdge, IsolationMode.EXCLUDE));
            LevelDescriptor arrLevelDescriptor = new LevelDescriptor(job.eventSink);
            arrLevelDescriptor.setMode(Phase.DETECT);
            arrLevelDescriptor.setStatus(State.ONGOING);
            arrLevelDescriptor.setData(arrSurfaces);
            arrLevelDescriptor.setAmount(arrSurfaces.getAmount());
            arrLevelDescriptor.setLevel(arrSurfaces.getPointCount() - 1);
            JobScheduler.dispatchEvent(new ValueHolder2(arrLevelDescriptor));
            job.stringStore.addEntryLogged(STRINGS[10], indent + STRINGS[8] + (arrSurfaces.getPointCount() - 1) + STRINGS[19] + Log.formatDuration(swRegenerate.elapsed()), true);
            return true;
         }
      }
   }

   static {
      // decodes the string table from two length-prefixed blocks, each with its own key
      String[] strings = new String[20];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0005';
      int pos = -1;
      int key = 27;
      boolean secondBlock = false;

      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         for (int j = 0; j < chars.length; j++) {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 19;
                  break;
               case 1:
                  mask = 70;
                  break;
               case 2:
                  mask = 108;
                  break;
               case 3:
                  mask = 119;
                  break;
               case 4:
                  mask = 66;
                  break;
               case 5:
                  mask = 82;
                  break;
               default:
                  mask = 77;
                  break;
            }

            chars[j] = (char)(chars[j] ^ (key ^ mask));
         }

         strings[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }

         if (secondBlock) {
            break;
         }

         data = "";
         dataLength = "".length();
         chunkLength = '\f';
         pos = -1;
         key = 108;
         secondBlock = true;
      }

      STRINGS = strings;
   }
}
