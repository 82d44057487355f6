package unnamed;

import annotations.NonNull;

import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Point2iExt;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jogamp.vecmath.Tuple3d;

// buckets scene points by cell and derives height histograms and fitted surfaces from them
public class ProbeGrid
{
   private List<Holder<Entity,Integer,Double>> weightedCells; // cells ranked by point count
   private Map<Store,Map<Integer,List<PositionedColor>>> pointBuckets;

   private Map<Store,Map<Integer,ConfigMap>> cellData;  // scene -> cell -> height data
   
   private HashMap<Entity,Integer> cellCounts;  // point counts by cell entity
   private Projector surface;

   private double[] heights; // heights of all points
   private Histogram primaryGrid, secondaryGrid;

   private int pointCount = 0;

   private Function<? super PositionedColor,PositionedColor> pointTransform;
   
   private static final String[] STRINGS;

   static
   {
      String[] decoded = new String[8];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0014';
      int pos = -1;
      int key = 126;
      boolean lastSegment = false;
      while (true)
      {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int n = 0;
         do
         {
            int mask;
            switch (n % 7)
            {
               case 0:
                  mask = 70;
                  break;
               case 1:
                  mask = 109;
                  break;
               case 2:
                  mask = 101;
                  break;
               case 3:
                  mask = 93;
                  break;
               case 4:
                  mask = 97;
                  break;
               case 5:
                  mask = 53;
                  break;
               default:
                  mask = 44;
                  break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
         }
         while (n < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < dataLength)
         {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (lastSegment)
            break;
         data = "";
         dataLength = data.length();
         chunkLength = '*';
         pos = -1;
         key = 86;
         lastSegment = true;
      }
      STRINGS = decoded;
   }

   public List<Holder<Entity,Integer,Double>> getWeightedCells()
   {
      return weightedCells;
   }
   
   public Histogram getPrimaryGrid()
   {
      return primaryGrid;
   }

   public Histogram getSecondaryGrid()
   {
      return secondaryGrid;
   }

   public int getPointCount()
   {
      return pointCount;
   }

   public ProbeGrid(List<AbstractStore> stores, List<SceneElement> geometries, Function<? super PositionedColor,PositionedColor> pointTransform)
   {
      this.pointTransform = pointTransform;
      buildBuckets(stores, geometries);
   }

   private void buildBuckets(List<AbstractStore> stores, List<SceneElement> geometries)
   {
      weightedCells = new ArrayList<>();
      pointBuckets = new HashMap<>();  // scene -> cell -> points
      cellCounts   = new HashMap<>();
      cellData     = new HashMap<>();
      surface = null;
      
      if (CollectionUtil.isEmpty(geometries) || CollectionUtil.isEmpty(stores))
         return;

      Map<AbstractStore,List<PositionedColor>> resultMap =
         SegmentTracer.buildResultMapOrdered(geometries, stores, null, 2, false,
         0, null, 0, pointTransform, null);

      pointBuckets = new HashMap<>();
      for (Entry<AbstractStore,List<PositionedColor>> stack : resultMap.entrySet())
      {
         Store scene = stack.getKey();
         Map<Integer,List<PositionedColor>> cellBuckets = pointBuckets.get(scene);
         if (cellBuckets==null)
         {
            cellBuckets = new HashMap<>();
            pointBuckets.put(scene, cellBuckets);
         }
         for (PositionedColor point : stack.getValue())
         {
            int i = point.getLayer();
            List<PositionedColor> bucket = cellBuckets.get(i);
            if (bucket==null)
            {
               bucket = new ArrayList<>();
               cellBuckets.put(i, bucket);
            }
            bucket.add(point);
         }
      }

      rebuildIndex();
   }

   private void rebuildIndex()
   {
      Counter2 counter = new Counter2();
      forEachPoint(null, null, (c,s) -> {
         if (c.getValue()!=null) counter.add(c.getValue().size());
         return true;}, null);
      pointCount = counter.get();
      
      cellCounts = countPointsByCell(pointBuckets);
      weightedCells = rankCells(cellCounts);
   }
   
   // projects all points onto the surface and builds per-cell and combined height histograms
   public void sampleHeights(Projector surface, double cellSide, int sampleMargin, int minSlice, double sliceWidth, double nominalWidth)
   {
      if (pointCount==0)
         return;
      
      this.surface = surface;

      int snx = 2*sampleMargin+1;
      double primaryBase = -snx*cellSide/2.0;

      heights = new double[pointCount];  // DSM: big!
      int idx = 0;
      cellData = new HashMap<>();
      for (Entry<Store,Map<Integer,List<PositionedColor>>> bucketStack : pointBuckets.entrySet())
      {
         Store scene = bucketStack.getKey();
         Map<Integer,List<PositionedColor>> cellBuckets = bucketStack.getValue();
         if (cellBuckets==null)
            continue;
         
         for (Entry<Integer,List<PositionedColor>> cell : cellBuckets.entrySet())
         {
            int i = cell.getKey();
            List<PositionedColor> points = cell.getValue();
            if (CollectionUtil.isEmpty(points))
               continue;

            Logs.LOGGER.debug(i + STRINGS[5] + points.size());
            double[] cellHeights = new double[points.size()];
            int cellIdx = 0;
            int cellColor = 0;
            int fitCount = 0; 
            for (PositionedColor point : points)
            {
               double x = point.getX(), y = point.getY(), z = point.getZ();
               double u = surface.projectU(x, y, z);
               double v = surface.projectV(x, y, z);
               double h = surface.projectHeight(x, y, z);

               if (Math.abs(u)<sliceWidth && Math.abs(v)<nominalWidth)
               {
                  cellColor += point.getArgb();
                  fitCount++;
               }
               cellHeights[cellIdx++] = h;

               heights[idx++] = h;
            }
            if (fitCount>0)
               cellColor /= fitCount;
            
            // cell store
            Histogram cellHistogram = new Histogram(cellHeights, null, snx, cellSide, primaryBase);
            ConfigMap cellValues = new ConfigMap();
            cellValues.put(STRINGS[7], cellHistogram);
            cellValues.put(STRINGS[2], cellHeights);
            cellValues.put(STRINGS[0], Integer.valueOf(cellColor));
            Map<Integer,ConfigMap> sceneData = cellData.get(scene);
            if (sceneData==null)
            {
               sceneData = new HashMap<>();
               cellData.put(scene, sceneData);
            }
            sceneData.put(i, cellValues);
         }
      }
      
      // combined histogram
      primaryGrid = new Histogram(heights, null, snx, cellSide, primaryBase);
      int[] count = primaryGrid.getBins();
      String S_COUNT = "";
      for (int i=0; i<count.length; i++)
      {
         S_COUNT += "\n" + count[i];
      }
      
      int splitThresh = minSlice/2;
      
      secondaryGrid = primaryGrid.extractPeaks(minSlice, false, 0.2);
      int[] count2 = secondaryGrid.getBins();
      String S_COUNT2 = "";
      for (int i=0; i<count2.length; i++)
      {
         S_COUNT2 += "\n" + count2[i];
      }
   }
   
   public Map<Store,Map<Integer,Integer>> getCellSizes()
   {
      if (cellData==null) return null;
      Map<Store,Map<Integer,Integer>> R = new HashMap<>();
      for (Entry<Store,Map<Integer,ConfigMap>> e  : cellData.entrySet())
      {
         Store scene = e.getKey();
         Map<Integer,ConfigMap> cells = e.getValue();
         if (cells==null) continue;
         Map<Integer,Integer> sizes = new HashMap<>();
         R.put(scene, sizes);
         for (Map.Entry<Integer,ConfigMap> f : cells.entrySet())
         {
            int i = f.getKey();
            ConfigMap cell = f.getValue();
            if (cell==null) continue;
            int size = cell.getInt(STRINGS[3], -1);
            if (size==-1) continue;
            sizes.put(i, size);
         }
      }
      return R;
   }
   
   // keeps only the points near the given bin of the primary histogram, then reindexes
   public void rebucket(int freezeI, double anchorThresh)
   {
      pointBuckets = filterBuckets(freezeI, anchorThresh);
      weightedCells = new ArrayList<>();
      cellCounts = new HashMap<>();
      cellData = new HashMap<>();
      surface = null;

      rebuildIndex();
   }

   private Map<Store,Map<Integer,List<PositionedColor>>> filterBuckets(int peakI, double anchorDelta)
   {
      Map<Store,Map<Integer,List<PositionedColor>>> filteredBuckets = new HashMap<>();
      
      double primaryMin = primaryGrid.getMin();
      double cellSide = primaryGrid.getBinWidth();

      double commonElev = primaryMin + (peakI + 0.5)*cellSide; // cell center

      for (Entry<Store,Map<Integer,ConfigMap>> stack : cellData.entrySet())
      {
         Store scene = stack.getKey();
         Map<Integer,ConfigMap> cells = stack.getValue();
         if (cells==null) continue;

         for (Entry<Integer,ConfigMap> e : cells.entrySet())
         {
            int i = e.getKey();
            ConfigMap data = e.getValue();
            if (data==null)
               continue;

            Map<Integer,List<PositionedColor>> bucketStack = pointBuckets.get(scene);
            
            Map<Integer,List<PositionedColor>> filteredBucketStack = filteredBuckets.get(scene);
            if (filteredBucketStack==null)
            {
               filteredBucketStack = new HashMap<>();
               filteredBuckets.put(scene, filteredBucketStack);
            }

            // keep each point whose height lies near the common elevation
            double[] heights = (double[]) data.get((Object) STRINGS[1]);
            for (int o=0; o<heights.length; o++)
            {
               double delta = Math.abs(heights[o] - commonElev);
               if (!(delta>anchorDelta))
               {
                  List<PositionedColor> filteredPoints = filteredBucketStack.get(i);
                  if (filteredPoints==null)
                  {
                     filteredPoints = new ArrayList<>();
                     filteredBucketStack.put(i, filteredPoints);
                  }
                  filteredPoints.add(bucketStack.get(i).get(o));
               }
            }
         }         
      }

      return filteredBuckets;
   }

   // collects the points, transformed into the overlay's frame where it differs from the scene's
   public List<PositionedColor> collectPoints(BiFunction<PositionedColor,Matrix4dExt,Boolean> filter, Projector3 overlay)
   {
      if (pointBuckets==null) return null;
      List<PositionedColor> R = new ArrayList<>();
      for (Entry<Store,Map<Integer,List<PositionedColor>>> stack : pointBuckets.entrySet())
      {
         Store scene = stack.getKey();
         Map<Integer,List<PositionedColor>> cells = stack.getValue();
         if (cells==null) continue;
         for (Entry<Integer,List<PositionedColor>> e : cells.entrySet())
         {
            List<PositionedColor> points = e.getValue();
            if (CollectionUtil.isEmpty(points))
               continue;

            Geometry2 sg = scene.getGeometry();
            Matrix4dExt m = App.getInstance().transformBetween(sg, overlay);

            for (PositionedColor p : points)
            {
               if (filter!=null && !filter.apply(p,m))
                  continue;
               if (overlay==sg)
                  R.add(p);
               else
               {
                  TransformedPoint sink = TransformedPoint.wrap(p);
                  sink.applyTransform(m);
                  R.add(sink);
               }
            }
         }
      }
      return R;
   }

   // visits every non-empty bucket that passes the filter, then its points
   public void forEachPoint(BiFunction<PositionedColor,Projector3,Boolean> pointOp, Projector3 overlay, BiFunction<Entry<Integer,List<PositionedColor>>,Projector3,Boolean> bucketFilter, BiFunction<Entry<Integer,List<PositionedColor>>,Projector3,Boolean> bucketOp)
   {
      if (pointBuckets==null) return;
      for (Entry<Store,Map<Integer,List<PositionedColor>>> stack : pointBuckets.entrySet())
      {
         Store scene = stack.getKey();
         Map<Integer,List<PositionedColor>> cells = stack.getValue();
         if (cells==null) continue;
         for (Entry<Integer,List<PositionedColor>> e : cells.entrySet())
         {
            List<PositionedColor> points = e.getValue();
            if (CollectionUtil.isEmpty(points))
               continue;

            Geometry2 sg = scene.getGeometry();
            if (bucketFilter!=null && !bucketFilter.apply(e,sg))
               continue;

            for (PositionedColor p : points)
            {
               if (pointOp!=null) pointOp.apply(p,overlay);
            }
            if (bucketOp!=null) bucketOp.apply(e,sg);
         }
      }
   }

   public boolean validateBuckets(@NonNull Heightmap hm, double anchorDelta, boolean rebuild, boolean singleHit, ProgressPanel panel)
   {
      if (!CollectionUtil.isEmpty(weightedCells)) // fast lookup
      {
         for (Holder<Entity,Integer,Double> risk : weightedCells)
         {
            if (ProgressPanel.isPanelDone(panel))
               return false;
            Entity probe = risk.getFirst();
            if (probe==null) continue;
            for (Entry<Store,Map<Integer,List<PositionedColor>>> stack : pointBuckets.entrySet())
            {
               Store scene = stack.getKey();
               Map<Integer,List<PositionedColor>> cells = stack.getValue();
               if (cells==null) continue;
               List<PositionedColor> keepers = cells.get(probe.getPageIndex());
               if (!CollectionUtil.isEmpty(keepers))
                  if (!hm.addPoints(keepers, scene.getGeometry(), anchorDelta, false, singleHit, panel))
                     return false;
               }
         }
      }
      else  // iterate
      {
         for (Entry<Store,Map<Integer,List<PositionedColor>>> stack : pointBuckets.entrySet())
         {
            Store scene = stack.getKey();
            Map<Integer,List<PositionedColor>> cells = stack.getValue();
            if (cells==null) continue;
            for (Map.Entry<Integer,List<PositionedColor>> e : cells.entrySet())
            {
               int probeId = e.getKey();
               List<PositionedColor> keepers = e.getValue();
               if (keepers!=null)
                  if (!hm.addPoints(keepers, scene.getGeometry(), anchorDelta, false, singleHit, panel))
                     return false;
            }
         }
      }
      // rebuild all in one pass at finish
      if (rebuild)
         rebuildIndex();
      
      return true;
   }

   public static HashMap<Entity,Integer> countByCell(Collection<CountDocument> dataStack)
   {
      HashMap<Entity,Integer> fillCounts = new HashMap<>();
      for (CountDocument doc : dataStack)
      {
         HashMap<Store,Map<Integer,Point2iExt>> mapStack = doc.getCounts();
         if (mapStack!=null && !mapStack.isEmpty())
            for (Entry<Store,Map<Integer,Point2iExt>> collCounts : mapStack.entrySet())
            {
               Store store = collCounts.getKey();
               Map<Integer,Point2iExt> groupCounts = collCounts.getValue();
               if (groupCounts!=null && !groupCounts.isEmpty())
               {
                  Geometry2 geo = store.getBaseGeometry();
                  if (geo==null || geo.getContext().getProject()==null) continue;
                  for (Entry<Integer,Point2iExt> cellCount : groupCounts.entrySet())
                  {
                     int i = cellCount.getKey();
                     Entity cell = geo.getContext().getProject().getEntity(i);
                     if (cell==null) continue;
                     Point2iExt count = cellCount.getValue();
                     Integer fill = fillCounts.get(cell);
                     if (fill==null)
                     {
                        fill = new Integer(0);
                        fillCounts.put(cell, fill);
                     }
                     fillCounts.put(cell, fill+count.y);
                  }
               }
            }
      }
      return fillCounts;
   }
   
   public static HashMap<Entity,Integer> countPointsByCell(Map<Store,Map<Integer,List<PositionedColor>>> pointBuckets)
   {
      HashMap<Entity,Integer> fillCounts = new HashMap<>();
      for (Entry<Store,Map<Integer,List<PositionedColor>>> stack : pointBuckets.entrySet())
      {
         Map<Integer,List<PositionedColor>> cellCounts = stack.getValue();
         if (cellCounts!=null && !cellCounts.isEmpty())
         {
            Geometry2 sg = stack.getKey().getBaseGeometry();
            if (sg==null || sg.getContext().getProject()==null) continue;
            for (Entry<Integer,List<PositionedColor>> cellPoints : cellCounts.entrySet())
            {
               int i = cellPoints.getKey();
               Entity cell = sg.getContext().getProject().getEntity(i);
               if (cell==null) continue;
               List<PositionedColor> points = cellPoints.getValue();
               if (CollectionUtil.isEmpty(points))
                  continue;
               Integer fill = fillCounts.get(cell);
               if (fill==null)
               {
                  fill = new Integer(0);
                  fillCounts.put(cell, fill);
               }
               fillCounts.put(cell, fill+points.size());
            }
         }
      }
      return fillCounts;
   }

   // rank cells by point count, highest first
   public static List<Holder<Entity,Integer,Double>> rankCells(Map<Entity,Integer> fillCounts)
   {
      int sum = 0;
      for (Map.Entry<Entity,Integer> cellCount : fillCounts.entrySet())
      {
         int count = cellCount.getValue();
         sum += count;
      }

      List<Holder<Entity,Integer,Double>> ranking = new ArrayList<>();
      for (Map.Entry<Entity,Integer> cellCount : fillCounts.entrySet())
      {
         int count = cellCount.getValue();
         if (!(count<Settings7.MIN_CELL_POINTS && count<Settings7.MIN_CELL_FRACTION*sum))
         {
            int found = -1;
            for (int pos=0; pos<ranking.size(); pos++)
            {
               Holder<Entity,Integer,Double> ranked = ranking.get(pos);
               if (ranked.getSecond()<count)
               {
                  found = pos;
                  break;
               }
            }
            Holder<Entity,Integer,Double> challenger = new Holder<>(cellCount.getKey(),count,count/(double)sum);
            if (found==-1)
               ranking.add(challenger);
            else
               ranking.add(found, challenger);
         }
      }
      return ranking;
   }

   // surface fitting --------------------------
   public Projector buildSurface(Projector surface, double w, double h, Geometry2 container, Point3dExt pivot,
      int minSlice, double focalAdjust, boolean updateHeight, boolean singleHit, boolean radical)
   {
      return radical ? buildCenterSurface(container, pivot, surface, w, h, updateHeight, singleHit, minSlice, focalAdjust) :
                       buildGridSurface(container, pivot, surface, w, h, updateHeight, singleHit, minSlice, focalAdjust);
   }
   
   private Projector buildGridSurface(Geometry2 container, Point3dExt pivot, Projector surface, double w, double h, boolean updateHeight, boolean singleHit, int minSlice, double focalAdjust)
   {
      double limX = 0.5*w, limY = 0.5*h;

      Counter2 count = new Counter2(0);
      List<PositionedColor> points = collectPoints((p,m) -> {
         count.increment(); double x=p.getX(),y=p.getY(),z=p.getZ();
         if (m!=null)
         {
            x = ArrayUtil.transformX(x,y,z,1.0,m);
            y = ArrayUtil.transformY(x,y,z,1.0,m);
            z = ArrayUtil.transformZ(x,y,z,1.0,m);
         }
         double u = surface.projectU(x,y,z);
         double v = surface.projectV(x,y,z);
         return Math.abs(u)<limX && Math.abs(v)<limY;
      }, container);

      int n = count.get();
      if (n==0)
         return null;
   
      List<BasePoint3D> surfacePoints = new ArrayList<>();

      double spacing = Math.min(limX,limY)/5.0;
   
      int m1x = Math.max((int)(limX/spacing),1), m1y = Math.max((int)(limY/spacing),1);
      int m2x = 2*m1x+1, m2y = 2*m1y+1;
      double bx = -m1x*spacing, by = -m1y*spacing;
      
      double[][] grid = new double[m2x][m2y];
      for (int x=0; x<m2x; x++)
         for (int y=0; y<m2y; y++)
            grid[x][y] = Double.NEGATIVE_INFINITY;
      
      PositionedColor[][] best = new PositionedColor[m2x][m2y];
      for (int x=0; x<m2x; x++)
         for (int y=0; y<m2y; y++)
            best[x][y] = null;
      
      double bestH = Double.NEGATIVE_INFINITY;

      for (PositionedColor p : points)
      {
         double x = p.getX(), y = p.getY(), z = p.getZ();
         double u = surface.projectU(x,y,z);
         double v = surface.projectV(x,y,z);
         double height = surface.projectHeight(x,y,z);
         surfacePoints.add(new BasePoint3D(u,v,height));
         
         int cx = (int)((u-bx)/spacing), cy = (int)((v-by)/spacing);
         if (0<=cx && cx<m2x && 0<=cy && cy<m2y && height>grid[cx][cy])  // find tallest stick
         {
            grid[cx][cy] = height;
            best[cx][cy] = p;
         }
         if (Math.abs(u)<0.02 && Math.abs(v)<0.02) // closest to axis
         {
            if (height>bestH)
            {
               bestH = height;
            }
         }
      }
      
      // highest point of each grid cell
      List<PositionedColor> bondHolders = new ArrayList<>();
      for (int x=0; x<m2x; x++)
         for (int y=0; y<m2y; y++)
            if (best[x][y]!=null)
            {
               bondHolders.add(best[x][y]);
            }

      Vector3Ext axis = null;
      if (!singleHit && points.size()>=minSlice && bondHolders.size()>=3)
      {
         PlaneFit plane = PlaneFit.fitFromPoints(bondHolders, 3, true);
         if (plane.normal!=null)
            axis = plane.normal;
      }
      else
         axis = new Vector3Ext(surface.getNormal());
      
      if (axis==null)
         return null;
         
      if (VectorMath.dot(axis,surface.getNormal())<0)
         axis.negate();

      Projector R = new Projector();
      R.setOrigin(
      (Tuple3d) VectorMath.intersectLinePlane(surface.unproject(0.0,0.0,focalAdjust),axis,pivot,axis)
      );
      R.setNormal((Axis) axis,true);
      Vector3Ext U = VectorMath.projectOntoPlane(surface.getReferenceDirection(),axis,false);
      U.normalize();
      Vector3Ext V = VectorMath.cross(axis,U);
      V.normalize();
      R.setAxes(U,V,false,false);

      if (updateHeight)
      {
         double offsetH = 0; int contactCount = 0;
         double hitTol = 0.005;
         double[] heights = new double[points.size()];
         int idx = 0;
         for (PositionedColor p : points)
         {
            double x = p.getX(), y = p.getY(), z = p.getZ();
            R.projectU(x,y,z);
            R.projectV(x,y,z);
            double height = R.projectHeight(x,y,z);
            heights[idx++] = height;
            if (Math.abs(height)<hitTol)
            {
               offsetH += height;
               contactCount++;
            }
         }
         if (contactCount!=0)
         {
            offsetH /= contactCount;
           
            Point3dExt refPt = R.unproject(0.0,0.0,offsetH);
            refPt = VectorMath.intersectLinePlane(refPt,axis,pivot,axis);
            if (Double.isNaN(refPt.x) || Double.isNaN(refPt.y) || Double.isNaN(refPt.z))
            {
               Logs.LOGGER.error(STRINGS[4]);
               return R;
            }
            R.setOrigin((Tuple3d) refPt);
         }
         else
            Logs.LOGGER.error(STRINGS[6]);

      }
      return R;
   }
   
   private Projector buildCenterSurface(Geometry2 container, Point3dExt pivot, Projector surface, double w, double h, boolean updateHeight, boolean singleHit, int minSlice, double focalAdjust)
   {
      double limX = 0.5*w, limY = 0.5*h;
      Counter2 count = new Counter2(0);
      List<PositionedColor> points = collectPoints((p,m) -> {
         count.increment(); double x=p.getX(),y=p.getY(),z=p.getZ();
         if (m!=null)
         {
            x = ArrayUtil.transformX(x,y,z,1.0,m);
            y = ArrayUtil.transformY(x,y,z,1.0,m);
            z = ArrayUtil.transformZ(x,y,z,1.0,m);
         }
         double u = surface.projectU(x,y,z);
         double v = surface.projectV(x,y,z);
         return Math.abs(u)<limX && Math.abs(v)<limY;
      }, container);

      int n = count.get();
      if (n==0)
         return null;

      double refH = focalAdjust;
      if (updateHeight)
      {
         List<PositionedColor> facets = points.size()>minSlice ? points : collectPoints(null, container);
         double sum = 0;
         for (PositionedColor c : facets)
         {
            sum += surface.projectHeight(c.getX(), c.getY(), c.getZ());
         }
         refH = sum/facets.size();
      }
      Point3dExt refPt = surface.unproject(0.0, 0.0, refH);

      int size = points.size();
      Vector3Ext vpAxis;
      if (!singleHit && size>=minSlice)
      {
         int m = Math.min(2*minSlice, size);
         List<PositionedColor> pc = new ArrayList<>();
         for (int idx = 0; idx<m; idx++)
            pc.add(points.get(idx));
         double[] axis = new double[3];
         double[] distances = new double[pc.size()];
         double[] eigenValues = new double[4];
         PlaneFitter.planeFitError(pc, null, distances, axis, eigenValues);
         vpAxis = new Vector3Ext(axis[0], axis[1], axis[2]);
         vpAxis.normalize();
      }
      else
         vpAxis = new Vector3Ext(surface.getNormal());

      if (VectorMath.dot(vpAxis,surface.getNormal())<0)
         vpAxis.negate();

      return surface.withNormal(VectorMath.intersectLinePlane(refPt,vpAxis,pivot,vpAxis),vpAxis);
   }
}
