package unnamed;

import geometry.Point2;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class SliceBuildTask extends ProgressTask {
   private final Projector settings2;
   private final boolean useCache;
   private final Point2 options2;
   private final double weightB;
   private final double voxelSize;
   private final double weightC;
   private final Path outputDir;
   private final int taskId;
   private final Map results;
   private final double weightA;
   private final String label;
   private final Map runningFlags;
   private final double drawRadius;
   private final List items;
   private static final String[] strings7;

   SliceBuildTask(ProgressPanel panel, Path outputDir, double voxelSize, Projector settings2, double radius,
           List items, String label, double weightA, double weightB, double weightC, Point2 options2,
           boolean useCache, Map runningFlags, int taskId, Map results) {
      super(panel);
      this.outputDir = outputDir;
      this.voxelSize = voxelSize;
      this.settings2 = settings2;
      this.drawRadius = radius;
      this.items = items;
      this.label = label;
      this.weightA = weightA;
      this.weightB = weightB;
      this.weightC = weightC;
      this.options2 = options2;
      this.useCache = useCache;
      this.runningFlags = runningFlags;
      this.taskId = taskId;
      this.results = results;
   }

   @Override
   public Integer doInBackground() {
      super.doInBackground();
      this.setDelegate(NullReporter.INSTANCE);
      Path dbPath = null;
      if (this.outputDir != null) {
         dbPath = this.outputDir.resolve(strings7[1] + (int)Math.round(1000.0 * this.voxelSize) + strings7[0]);
      }

      PointHistogram ph = ProfileBuilder.buildSection(this.settings2, this.drawRadius, this.drawRadius, this.items,
              this.label, this.weightA, this.weightB, this.weightC, this.options2, this.useCache, dbPath, this.voxelSize,
              Settings7.baseConfig);
      this.runningFlags.put(this.taskId, new AtomicBoolean(true));
      this.results.put(this.taskId, ph);
      return null;
   }

   static {
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u0002';
      int position = -1;

      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         // each character is XOR-ed with a fixed seed and a key that repeats every 7 characters
         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 90;
                  break;
               case 1:
                  key = 19;
                  break;
               case 2:
                  key = 106;
                  break;
               case 3:
                  key = 92;
                  break;
               case 4:
                  key = 67;
                  break;
               case 5:
                  key = 8;
                  break;
               default:
                  key = 55;
            }

            chars[index] = (char)(chars[index] ^ (105 ^ key));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) >= packedLength) {
            break;
         }

         chunkLength = packed.charAt(position);
      }

      strings7 = decoded;
   }
}
