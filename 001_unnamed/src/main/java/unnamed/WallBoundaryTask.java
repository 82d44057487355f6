package unnamed;

import app.effect.IsolationMode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import geometry.Point3dExt;
import geometry.Vector3Ext;

class WallBoundaryTask extends ProgressTask {
   private final FileNode surfaces;
   private final Palette2 source;
   private final Geometry2 project;
   private static final String[] strings8;

   WallBoundaryTask(ProgressPanel panel, Palette2 source, Geometry2 project, FileNode surfaces) {
      super(panel);
      this.source = source;
      this.project = project;
      this.surfaces = surfaces;
   }

   @Override
   public Integer doInBackground() {
      ZipUtil.getSessionKey();
      super.doInBackground();
      ProgressPanel progressPanel = this.getPanel();
      ProgressPanel.startTask(progressPanel, LocalizedString.format(strings8[1], new Object[0]), 0.0);
      if (progressPanel != null) {
         progressPanel.setIndeterminate(false);
      }

      this.reportProgress(0);
      FilterSource currentFilter = new FilterSource(this.source, null, true, strings8[0]);
      Path dir = Paths.get(this.project.getOutputDirectory(), strings8[3]);
      FileUtils2.ensureDirectory(dir);
      List iss = new ArrayList<>();
      this.surfaces.forEachEntity(node -> {
         if (node instanceof Entity3 || node instanceof Surface2) {
            iss.add(node);
         }

      });
      if (CollectionUtil.isEmpty(iss)) {
         this.reportProgress(Math.min(0, 100));
         ProgressPanel.hidePanel(progressPanel);
         return null;
      } else {
         double aw = 0.002;
         double errorTolerance = 0.02;
         int seedStep = 5;
         double backstepDistance = 1.2;
         Context3 capsuleContext = this.project.getContext().create(strings8[2], this.surfaces.getProps());

         for(Object item : iss) {
            Entity2 entity = (Entity2)item;
            Entity2 bufferFrom = null;
            if (entity instanceof Entity3) {
               double extensionLength = (backstepDistance - 1.0) * 0.5 * ((Entity3)entity).getLength(false);
               bufferFrom = ((Entity3)entity).extend(extensionLength);
            } else if (entity instanceof Surface2) {
               double surfaceExpansion = (backstepDistance - 1.0) * ((Surface2)entity).getWidth(false);
               bufferFrom = ((Surface2)entity).offset(surfaceExpansion);
            }

            if (bufferFrom != null) {
               currentFilter.addFilter(bufferFrom, this.project, IsolationMode.EXCLUDE, 0.0F);
            }
         }

         int idx = -1;
         int total = iss.size();

         for(Object item : iss) {
            Entity2 entity = (Entity2)item;
            ++idx;
            this.reportProgress((int)(100.0F * (float)idx / (float)total));
            Point3dExt seedA = null;
            Point3dExt seedB = null;
            double startOffset = 0.0;
            Vector3Ext dirA = null;
            Vector3Ext dirB = null;
            if (entity instanceof Entity3) {
               Entity3 edgeSeed = (Entity3)entity;
               seedA = edgeSeed.getPoint(0, false);
               seedB = edgeSeed.getPoint(1, false);
               startOffset = 0.5 * edgeSeed.getLength(false);
               Vector3Ext localAxis = edgeSeed.getDirection(false);
               dirA = new Vector3Ext(-localAxis.x, -localAxis.y, -localAxis.z);
               dirB = localAxis;
            } else if (entity instanceof Surface2) {
               Surface2 surfaceSeed = (Surface2)entity;
               seedA = new Point3dExt(surfaceSeed.getPoint(0, false));
               seedB = new Point3dExt(surfaceSeed.getPoint(surfaceSeed.getPointCount() - 1, false));
               startOffset = surfaceSeed.getWidth(false);
               Point3dExt surfaceAxis = new Point3dExt(surfaceSeed.getPoint(1, false));
               Point3dExt surfaceAxisSecond = new Point3dExt(surfaceSeed.getPoint(surfaceSeed.getPointCount() - 2, false));
               dirA = VectorMath.subtract(surfaceAxis, seedA);
               dirB = VectorMath.subtract(surfaceAxisSecond, seedB);
            }

            Map traceCache = new HashMap<>();
            boolean firstTrace = true;

            int side;
            for(side = 0; side < 2; ++side) {
               Surface2 streamline = PathTracer.traceStreamline(side == 0 ? seedA : seedB, side == 0 ? dirA : dirB, startOffset, currentFilter, seedStep, dir, entity.getId() + strings8[4] + (side + 1), traceCache, firstTrace, capsuleContext.getNode());
               if (streamline != null && !firstTrace) {
                  streamline.configure(capsuleContext.getNode(), "", true, true, false, true);
               }
            }

            for(Object value : traceCache.values()) {
               DataNode2 surfaceNode = (DataNode2)value;
               if (surfaceNode != null) {
                  surfaceNode.unload();
               }
            }
         }

         this.reportProgress(Math.min(0, 100));
         ProgressPanel.hidePanel(progressPanel);
         return null;
      }
   }

   static {
      String[] decoded = new String[5];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u001b';
      int position = -1;
      int seed = 44;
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
                  key = 68;
                  break;
               case 1:
                  key = 120;
                  break;
               case 2:
                  key = 110;
                  break;
               case 3:
                  key = 122;
                  break;
               case 4:
                  key = 100;
                  break;
               case 5:
                  key = 6;
                  break;
               default:
                  key = 87;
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
            chunkLength = '\u0004';
            position = -1;
            seed = 1;
            lastPart = true;
         }
      }

      strings8 = decoded;
   }
}
