package unnamed;

import app.effect.IsolationMode;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

import geometry.Point3dExt;
import geometry.Vector3Ext;

class ShapeGenerationTask extends ProgressTask {
   private final double edgeB;
   private final double edgeA;
   private final int countC;
   private final Geometry2 project;
   private final int[] counts;
   private final double spacing;
   private final Path outputDir;
   private final double limitB;
   private final Palette2 source;
   private final Color[] colors;
   private final double limitD;
   private final Vector3Ext[] sizes;
   private final Vector3Ext[] starts;
   private final BoundingBox2 config;
   private final boolean refine;
   private final Point3dExt[] points;
   private final String[] names;
   private final double limitC;
   private final int countB;
   private final FileNode surfaces;
   private final int countA;
   private final double limitA;
   private final Vector3Ext[] centers;
   private final Vector3Ext[] ends;
   private static final String[] strings9;

   ShapeGenerationTask(ProgressPanel panel, Palette2 source, double edgeA, double edgeB, boolean refine,
           BoundingBox2 config, int countA, int countB, int countC, Geometry2 project, String[] names,
           FileNode surfaces, Color[] colors, Vector3Ext[] centers, int[] counts, Point3dExt[] points,
           double spacing, Vector3Ext[] starts, Vector3Ext[] ends, Vector3Ext[] sizes, Path outputDir, double limitA,
           double limitB, double limitC, double limitD) {
      super(panel);
      this.source = source;
      this.edgeA = edgeA;
      this.edgeB = edgeB;
      this.refine = refine;
      this.config = config;
      this.countA = countA;
      this.countB = countB;
      this.countC = countC;
      this.project = project;
      this.names = names;
      this.surfaces = surfaces;
      this.colors = colors;
      this.centers = centers;
      this.counts = counts;
      this.points = points;
      this.spacing = spacing;
      this.starts = starts;
      this.ends = ends;
      this.sizes = sizes;
      this.outputDir = outputDir;
      this.limitA = limitA;
      this.limitB = limitB;
      this.limitC = limitC;
      this.limitD = limitD;
   }

   @Override
   public Integer doInBackground() {
      super.doInBackground();
      ProgressPanel progressPanel = this.getPanel();
      String sk = Runtime.getSessionKey();
      ProgressPanel.startTask(progressPanel, LocalizedString.format(strings9[3], new Object[0]), 0.0);
      if (progressPanel != null) {
         progressPanel.setIndeterminate(false);
      }

      this.setProgressValue(0);
      FilterSource currentFilter = new FilterSource(this.source, null, true, strings9[5]);
      Session bundle = new Session(null, true, this.edgeA, this.edgeB);
      double ot = Settings7.stepSize;
      int mp = Settings7.seedStep;
      double md = Settings7.tolerance;
      double mn = Settings7.growthFactor;
      if (this.refine) {
         Settings7.stepSize = 0.002;
         Settings7.seedStep = 5;
         Settings7.tolerance = 0.2;
         Settings7.growthFactor = 1.2;
         Settings7.refresh();
      }

      this.config.prepare();
      new Point3dExt();
      Log.Logs.debug(strings9[11]);
      Map chainCache = new HashMap<>();
      Map shellMap = new HashMap<>();
      int loopCounter = -1;
      int total = this.countA + this.countB + this.countC;

      for(int idx = 0; idx < 3; ++idx) {
         Log.Logs.debug(strings9[13] + (idx + 1));
         Context3 canvas = this.project.getContext().create(strings9[1] + this.names[idx], this.surfaces.getBuildOptions());
         canvas.getStyle().setColor(this.colors[idx]);
         Context3 mesh = this.project.getContext().create(strings9[8], canvas);
         mesh.getStyle().setColor(this.colors[idx]);
         Context3 origins = this.project.getContext().create(strings9[2], canvas);
         origins.getStyle().setColor(this.colors[idx]);
         new ArrayList<>();
         List enclosures = new ArrayList<>();
         chainCache.put(idx, enclosures);
         Vector3Ext shift = this.centers[idx];
         List bodies = new ArrayList<>();
         Log.Logs.debug(strings9[0] + this.counts[idx] + strings9[12]);

         for(int c = 0; c < this.counts[idx]; ++c) {
            int progressValue = (int)(100.0F * (float)(++loopCounter) / (float)total);
            this.setProgressValue(progressValue);
            Log.Logs.debug(strings9[7] + (c + 1));
            Point3dExt anchor = VectorMath.offsetAlong(this.points[idx], shift, (double)c * this.spacing);
            Projector axis = new Projector();
            axis.setCenter((Tuple3d)anchor);
            axis.setAxes(this.starts[idx], this.ends[idx], false, false);
            double radius = 0.6 * this.sizes[idx].x;
            double depth = 0.6 * this.sizes[idx].y;
            double height = 0.5 * this.sizes[idx].z;
            Handles marker = Handles.create(axis, this.project, radius, depth, height);
            currentFilter.add(marker, this.project, IsolationMode.ISOLATE, 0.0F);
            List seeds = SegmentTracer.collectShape(currentFilter, this.project, 2, null, 0, AttributedVertex::new, null);
            currentFilter.remove(marker);
            if (!CollectionUtil.isEmpty(seeds) || sk != null) {
               String name = this.names[idx] + (c + 1);
               BlobSet bs = BlobSet.detect(axis, 2.0 * radius, 2.0 * depth, this.project, seeds, Settings7.baseConfig, 0.0, this.outputDir, name, true, null, this.limitA, this.limitB, this.edgeA, this.edgeB, Settings7.detectConfig);
               if (bs != null && !CollectionUtil.isEmpty(bs.getBlobs())) {
                  bodies.add(bs.getBlobs());
               }
            }
         }

         List groups = PointHistogram.buildGroups(bodies, this.limitC, this.limitD, false, true);
         if (!CollectionUtil.isEmpty(groups)) {
            Log.Logs.debug(strings9[4] + this.names[idx] + strings9[6] + groups.size() + strings9[10]);
            int populationIndex = 0;

            for(Object group : groups) {
               List cluster = (List)group;
               ++populationIndex;
               Pair extent = PointHistogram.computeExtent(cluster);
               Point3dExt[] ends = extent != null ? (Point3dExt[])extent.getKey() : null;
               if (ends == null) {
                  continue;
               }
               double avgRadius = 0.0;

               for(Object member : cluster) {
                  avgRadius += ((Blob)member).radius;
               }

               avgRadius /= (double)cluster.size();
               Entity3 particle = new Entity3(null, this.project);
               particle.setName(this.names[idx] + populationIndex, false);
               particle.placeAt(ends[0], ends[1], avgRadius);
               particle.commit();
               if (this.refine && ProfileBuilder.canRefine(particle, currentFilter, bundle.options, false, null, 2, null, "")) {
                  List domains = new ArrayList<>();
                  domains.add(currentFilter.getRoot().getBounds());
                  List targets = currentFilter.getEntries();
                  particle.buildFrom(domains, targets, false, 0);
               }

               particle.applyStyle(origins.getStyle(), "", true, true, false, true);
               enclosures.add(particle);
               Entity3 boundary = new Entity3(null, this.project);
               boundary.placeAt(ends[0], ends[1], 1.2 * avgRadius);
               boundary.commit();
               shellMap.put(particle, boundary);
            }
         }
      }

      if (this.refine) {
         Settings7.stepSize = ot;
         Settings7.seedStep = mp;
         Settings7.tolerance = md;
         Settings7.growthFactor = mn;
         Settings7.refresh();
      }

      Log.Logs.debug(strings9[9]);
      this.setProgressValue(Math.min(100, 100));
      ProgressPanel.hidePanel(progressPanel);
      return null;
   }

   static {
      String[] decoded = new String[14];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0018';
      int position = -1;
      int seed = 42;
      boolean lastPart = false;

      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         // each character is XOR-ed with the part's seed and a key that repeats every 7 characters
         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 58;
                  break;
               case 1:
                  key = 39;
                  break;
               case 2:
                  key = 60;
                  break;
               case 3:
                  key = 95;
                  break;
               case 4:
                  key = 105;
                  break;
               case 5:
                  key = 124;
                  break;
               default:
                  key = 122;
            }

            chars[index] = (char)(chars[index] ^ (seed ^ key));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < packedLength) {
            chunkLength = packed.charAt(position);
         } else if (lastPart) {
            break;
         } else {
            // the remaining strings come from a second packed string with its own seed
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0007';
            position = -1;
            seed = 73;
            lastPart = true;
         }
      }

      strings9 = decoded;
   }
}
