/*
 * Backs a histogram panel for a selected job: it exposes its settings as properties for UI
 * bindings and redraws a 300-pixel histogram icon whenever a display setting changes.
 * getProperties builds the bindings, getValue and setValue serve and change the property values,
 * and getNodes supplies the job choices from the application context and picks the first job as
 * the default. On first use, getHistogram walks the selected job's tile tree once into a cached
 * sample list and a histogram sized by the deepest tile level. Observers registered per property
 * key are told when the balance action runs.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HistogramTool implements Context3 {
   boolean histogramMode = true;
   boolean logScale = false;
   JLabel iconLabel = new JLabel("");
   /**
    * The selected job; getNodes sets it to the first job and setValue(SERIALIZER) replaces it.
    */
   protected Job<BaseTask> rootNode;
   protected List<Job<BaseTask>> nodeList = new ArrayList<>();
   /**
    * Cache filled by the first getNodes call; later changes to nodeList are not seen.
    */
   protected Job<BaseTask>[] nodeArray = null;
   // this list will be used by the histogram to process the input data
   private List<WeightedEntry2> samples;
   private final PropertyObservers observers = new PropertyObservers();
   private Histogram2 histogram;

   @Override
   public String getTitle() {
      return strings[3];
   }

   public HistogramTool() {
      this.nodeList = AppContext4.getInstance().getJobs();
   }

   /**
    * Observers of HISTO_BALANCE get an empty string as the new value before the icon is redrawn.
    */
   private void resetBalance() {
      observers.notifyObservers(HistogramProperty.HISTO_BALANCE, "");
      updateIcon();
   }

   /**
    * Returns a fixed value, which updateIcon passes as the upper end of the render range starting
    * at 0.
    */
   public long getLimit() {
      long exif = 100000000000L;
      return exif;
   }

   /**
    * Reads the two current display flags, so setValue must change a flag before it calls this.
    */
   private void updateIcon() {
      int size = 300;
      BufferedImage image = getHistogram().render(size, null, histogramMode, 3, 1.0, 0L, getLimit(), logScale);
      iconLabel.setIcon(new ImageIcon(image));
   }

   /**
    * rootNode must already be set, since its task is read without a null check. Each tile becomes
    * one entry holding its level and a weight of Double.MAX_VALUE. For tiles at levels 0, 2 and 1,
    * rootLevel ends at 2, and the histogram is made with 255 and 2.
    */
   protected void buildSamples() {
      BaseTask rootNode = this.rootNode.getTask();
      samples = new ArrayList<>();
      // this representation of long is mutable so we can change it while we are doing the iteration
      AtomicLong rootLevel = new AtomicLong(0);
      // The callback returns true for every node, so the whole tree is visited.
      rootNode.getRootNode().traverse(TraversalOrder.DEPTH_FIRST, node -> {
         TileNode tileNode = (TileNode) node;
         long level = tileNode.getLevel();
         if (level > rootLevel.get()) {
            rootLevel.set(level);
         }
         WeightedEntry2 entry = new WeightedEntry2(tileNode, level, Double.MAX_VALUE);
         samples.add(entry);
         return true;
      });
      // now that the deepest level is known, create the histogram with it
      histogram = new Histogram2(255, null, rootLevel.get());
   }

   /**
    * Samples and histogram are built only on the first call, so a later change of rootNode does
    * not rebuild them; addSamples still runs on every call with the same list.
    */
   public Histogram2 getHistogram() {
      if (samples == null) {
         buildSamples();
      }
      histogram.addSamples(samples);
      return histogram;
   }

   private static final String[] strings;

   static {
      String[] table = new String[10];
      int index = 0;
      String data = "";
      int dataLength = data.length();
      char partLength = '\r';
      int key = 18;
      boolean lastSection = false;
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + partLength).toCharArray();
         int k = 0;
         do {
            int mask;
            switch (k % 7) {
               case 0:
                  mask = 88;
                  break;
               case 1:
                  mask = 48;
                  break;
               case 2:
                  mask = 101;
                  break;
               case 3:
                  mask = 91;
                  break;
               case 4:
                  mask = 32;
                  break;
               case 5:
                  mask = 34;
                  break;
               default:
                  mask = 125;
                  break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
            k++;
         } while (k < chars.length);
         table[index++] = new String(chars).intern();
         pos += partLength;
         if (pos < dataLength) {
            partLength = data.charAt(pos);
            continue;
         }
         if (lastSection) {
            break;
         }
         // switch to the second section, which uses another key
         data = "";
         dataLength = data.length();
         partLength = '\f';
         pos = -1;
         key = 124;
         lastSection = true;
      }
      strings = table;
   }

   /**
    * Passing false does nothing; only true notifies observers and redraws.
    */
   public void setBalance(boolean balance) {
      if (balance) {
         resetBalance();
      }
   }

   @Override
   public void addObserver(PropertyKey property, Observer observer) {
      observers.addObserver(property, observer);
   }

   @Override
   public void removeObserver(PropertyKey property, Observer observer) {
      observers.removeObserver(property, observer);
   }

   /**
    * The loop alternates between a bounds check and copying one job, so a list of n jobs takes n
    * copies. When the copy ends, the first job becomes rootNode, which gives a default selection;
    * an empty list leaves rootNode unchanged.
    */
   Job<BaseTask>[] getNodes() {
      int[] flags = Stopwatch.getCachedMap();
      if (nodeArray == null) {
         nodeArray = new Job[nodeList.size()];
         int pos = 0;
         boolean checkBounds = flags == null;
         while (true) {
            if (checkBounds) {
               if (pos >= nodeArray.length) {
                  if (nodeArray.length > 0) {
                     rootNode = nodeArray[0];
                  }
                  break;
               }
               checkBounds = false;
            } else {
               nodeArray[pos] = nodeList.get(pos);
               ++pos;
               checkBounds = true;
            }
         }
      }
      return nodeArray;
   }

   @Override
   public ComponentProvider[] getProperties() {
      int[] flags = Stopwatch.getCachedMap();
      boolean nonZero = false;
      MigLayoutSpec layout = new MigLayoutSpec(strings[1], strings[7], strings[9]);
      ComponentProvider[] providers = new ComponentProvider[]{new ChoiceBinding<>(new LocalizedMessage(strings[2]), HistogramProperty.SERIALIZER, this, this::getNodes, Job::getDisplayName, null), new AxisBinding(new LocalizedMessage(strings[6]), HistogramProperty.HRH, this, layout), new AxisBinding(new LocalizedMessage(strings[4]), HistogramProperty.HISTO_MODE, this), new AxisBinding(new LocalizedMessage(strings[8]), HistogramProperty.LOG_SCALE, this), new ActionBinding(this, new LocalizedMessage(strings[5]), HistogramProperty.HISTO_BALANCE, this)};
      if (Counter2.getCount() != 0) {
         nonZero = true;
      }
      // When Counter2 reports zero, a new five-element map is stored, so getNodes sees a non-null
      // map from then on.
      if (!nonZero) {
         Stopwatch.setCachedMap(new int[5]);
      }
      return providers;
   }

   @Override
   public Stream<PropertyKey> getKeys() {
      return Stream.of(HistogramProperty.values());
   }

   @Override
   public Object getValue(PropertyKey key) {
      HistogramProperty hkey = HistogramProperty.fromKey(key);
      if (hkey != null) {
         switch (hkey) {
            case SERIALIZER: {
               return rootNode;
            }
            // Prints the selected job with an indent of 2 into a string; with no job selected, a
            // fixed string from the table is returned.
            case HRH: {
               if (rootNode == null) {
                  return strings[0];
               }
               StringWriter s = new StringWriter();
               PrintWriter p = new PrintWriter(s);
               rootNode.print(p, 2);
               return s.toString();
            }
            case HISTO_MODE: {
               return histogramMode;
            }
            case LOG_SCALE: {
               return logScale;
            }
            default:
               break;
         }
      }
      return Context3.super.getValue(key);
   }

   @Override
   public ComponentState2 getState(PropertyKey key, Object o) {
      // Every key is reported as enabled, whatever the key or object.
      return ComponentState2.ENABLED;
   }

   @Override
   public boolean setValue(PropertyKey key, Object value, boolean triggerObservers) {
      HistogramProperty hkey = HistogramProperty.fromKey(key);
      if (hkey != null) {
         switch (hkey) {
            case HISTO_MODE: {
               histogramMode = (Boolean) value;
               updateIcon();
               return true;
            }
            case LOG_SCALE: {
               logScale = (Boolean) value;
               updateIcon();
               return true;
            }
            case SERIALIZER: {
               // Replaces the job without redrawing the icon or rebuilding the cached samples.
               rootNode = (Job<BaseTask>) value;
               return true;
            }
            // HRH is read-only text, so writes are refused.
            case HRH: {
               return false;
            }
            default:
               return false;
         }
      }
      return Context3.super.setValue(key, value, triggerObservers);
   }
}
