/*
 * Builds, combines, analyses and renders histograms of counts in equal-width bins. Constructors
 * fill the bins array from raw counts, from masked double arrays through addValue, or from gray
 * levels of image pixels. Static helpers return bare 256-entry gray-level count arrays from
 * images, byte buffers and colour lists, which callers can pass to the counts constructor. Each
 * instance keeps bins together with min, max, binWidth, total, peak and weightedSum; addValue
 * updates these one value at a time, and recomputeStats rebuilds them after spliceFrom.
 * extractPeaks builds on smoothed to keep well-separated local maxima, findSpan and the find*
 * searches locate ranges and bins, renderChart writes a JPG chart, and describe and parseFields
 * write and read a labelled text form keyed by the static labels table.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Point2iExt;
import app.graphics.Grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One histogram. Bin i holds the values for which (value - min) / binWidth truncates to i. The
 * derived fields stay consistent only if bins are changed through addValue, spliceFrom or
 * appendAll.
 */
public class Histogram {
   /**
    * Strings filled in by the static block. parseFields compares line keys, and the separator it
    * splits each line on, against entries of this table, and describe uses entries as line
    * prefixes.
    */
   private static final String[] labels;
   private static final Color fillColor;
   private static final Color lineColor;
   private static final boolean enabled = false;
   /**
    * One-pixel stroke used by saveChart and saveMarkedChart.
    */
   private static final Stroke stroke;
   /**
    * Count per bin. It is null after reset and after the default constructor. The getters handle
    * null, but addValue, renderChart, describe, smoothed and extractPeaks dereference it.
    */
   private int[] bins;
   private double min;
   private double max;
   private double binWidth;
   /**
    * Number of counted values; when a histogram is built from a counts array, this is the sum of
    * all its entries.
    */
   private long total;
   /**
    * Largest single bin count. Most constructors start it at Integer.MIN_VALUE, so it stays at
    * that value until something is counted; reset sets it to 0.
    */
   private int peak;
   /**
    * Numerator of getMean. addValue adds each raw value, while the count-based constructors and
    * recomputeStats add count times the bin's lower edge, so the mean is exact or lower-edge
    * approximated depending on how the bins were filled.
    */
   private double weightedSum;

   /**
    * Returns the live array, not a copy, so writes by the caller change this histogram without
    * updating total, peak or weightedSum.
    */
   public int[] getBins() {
      return this.bins;
   }

   public double getMin() {
      return this.min;
   }

   public double getMax() {
      return this.max;
   }

   public double getBinWidth() {
      return this.binWidth;
   }

   public int getPeak() {
      return this.peak;
   }

   public long getTotal() {
      return this.total;
   }

   public int getBinCount() {
      return this.bins != null ? this.bins.length : 0;
   }

   /**
    * A missing bins array or an out-of-range index reads as 0 instead of throwing.
    */
   public int getBin(int index) {
      if (this.bins != null && index >= 0 && index < this.bins.length) {
         return this.bins[index];
      } else {
         return 0;
      }
   }

   /**
    * For example, weightedSum 30 and total 4 give 7.5. An empty histogram returns 0 instead of
    * dividing by zero.
    */
   public double getMean() {
      if (this.total == 0L) {
         return 0.0D;
      } else {
         return this.weightedSum / (double)this.total;
      }
   }

   public Histogram() {
      this.reset();
   }

   /**
    * Leaves the histogram with no bins, so getBinCount returns 0, and addValue cannot be used
    * until bins are assigned again.
    */
   public void reset() {
      this.max = this.min = this.binWidth = 0.0D;
      this.total = 0L;
      this.bins = null;
      this.peak = 0;
   }

   /**
    * Empty histogram on a fixed grid. For example, 4 bins of width 2.5 from min 10 give max 20.
    * Values outside [10, 20) are later rejected by addValue.
    */
   public Histogram(int binCount, double binWidth, double min) {
      this.binWidth = binWidth;
      this.min = min;
      this.max = this.min + this.binWidth * (double)binCount;
      this.total = 0L;
      this.bins = new int[binCount];
      this.peak = Integer.MIN_VALUE;
   }

   /**
    * Copies counts into a fresh array, so later changes to the argument do not reach this
    * histogram. For counts [2, 3], min 0 and width 10: total 5, peak 3, weightedSum 2*0 + 3*10 =
    * 30, mean 6. A null counts array leaves bins null after reset.
    */
   public Histogram(int[] counts, double binWidth, double min) {
      int flag = CollectionUtil.primaryFlag();
      this.reset();
      this.binWidth = binWidth;
      this.min = min;
      if (counts != null) {
         int length = counts.length;
         this.max = this.min + this.binWidth * (double)length;
         this.peak = Integer.MIN_VALUE;
         this.bins = new int[length];
         this.total = 0L;
         int index = 0;

         // The loop tests its bound only while checkBound is true. After each step it is set true,
         // so every later step is tested; whether the first step is tested depends on the
         // CollectionUtil flag. The same pattern drives most loops below.
         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            this.bins[index] = counts[index];
            if (this.bins[index] > this.peak) {
               this.peak = this.bins[index];
            }

            this.total += (long)counts[index];
            // Each count is weighted by its bin's lower edge, min + binWidth * index, not by a bin
            // centre.
            this.weightedSum += (double)counts[index] * (this.min + this.binWidth * (double)index);
            ++index;
            checkBound = true;
         }
      }

   }

   /**
    * Adopts the given array reference as is. total and peak are taken from the caller unchecked,
    * and only weightedSum is recomputed from the bins by lower edge. smoothed and extractPeaks
    * build their results through this constructor.
    */
   public Histogram(int[] bins, double min, double max, double binWidth, long total, int peak) {
      this.bins = bins;
      this.min = min;
      this.max = max;
      this.binWidth = binWidth;
      int flag = CollectionUtil.primaryFlag();
      this.total = total;
      this.peak = peak;
      this.weightedSum = 0.0D;
      if (bins != null) {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < bins.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            this.weightedSum += (double)bins[index] * (min + binWidth * (double)index);
            ++index;
            checkBound = true;
         }
      }

   }

   /**
    * 256-bin gray-level histogram of the pixels selected by a mask grid, with bins of width 1 from
    * 0 to 255. A null mask yields all-zero bins, total 0 and peak Integer.MIN_VALUE. weightedSum
    * is not accumulated here.
    */
   public Histogram(@Nullable2 Grid mask, BufferedImage image, int tileIndex) {
      this.bins = new int[256];
      this.min = 0.0D;
      int flag = CollectionUtil.primaryFlag();
      this.max = 255.0D;
      this.binWidth = 1.0D;
      this.total = 0L;
      this.peak = Integer.MIN_VALUE;
      if (mask != null) {
         int gridWidth = mask.getWidth();
         int gridHeight = mask.getHeight();
         int imageWidth = image.getWidth();
         image.getHeight();
         int x = 0;

         boolean checkX = flag != 0;
         while(true) {
            if (checkX) {
               if (x < gridWidth) {
                  checkX = false;
                  continue;
               }
               break;
            }

            int y = 0;

            boolean checkY = flag != 0;
            while(true) {
               if (checkY) {
                  if (y < gridHeight) {
                     checkY = false;
                     continue;
                  }
                  break;
               }

               // Only grid cells with a nonzero mask value are counted.
               // EquirectProjection.planeToTilePixel maps the cell (x, y) to a pixel of the chosen
               // tile, using the grid width and the image width.
               if (mask.getValue(x, y) != 0.0D) {
                  Point2iExt pixel = EquirectProjection.planeToTilePixel(x, y, 0, gridWidth, tileIndex, imageWidth);
                  int rgb = image.getRGB(pixel.x, pixel.y);
                  Color color = new Color(rgb);
                  int gray = ColorConverter.toGray(color.getRed(), color.getGreen(), color.getBlue());
                  // Gray levels of 256 or more are clamped into the top bin so they cannot index
                  // past the 256-entry array.
                  if (gray >= 256) {
                     gray = 255;
                  }

                  ++this.bins[gray];
                  if (this.bins[gray] > this.peak) {
                     this.peak = this.bins[gray];
                  }

                  ++this.total;
               }

               ++y;
               checkY = true;
            }

            ++x;
            checkX = true;
         }
      }

   }

   /**
    * Two passes over the selected values. The first finds min and max; the second counts through
    * addValue, with a width chosen so that max lands exactly in the last bin.
    */
   public Histogram(double[] values, short[] mask, int binCount) {
      this.min = Double.POSITIVE_INFINITY;
      this.max = Double.NEGATIVE_INFINITY;
      int flag = CollectionUtil.primaryFlag();
      this.peak = Integer.MIN_VALUE;
      this.total = 0L;
      this.bins = new int[binCount];
      // With no mask every value counts; otherwise only entries whose mask element equals 1 count.
      // The mask is read at the same index as values, so it must be at least as long.
      if (mask == null) {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (values[index] < this.min) {
               this.min = values[index];
            }

            if (values[index] > this.max) {
               this.max = values[index];
            }

            ++index;
            checkBound = true;
         }
      } else {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (mask[index] == 1) {
               if (values[index] < this.min) {
                  this.min = values[index];
               }

               if (values[index] > this.max) {
                  this.max = values[index];
               }
            }

            ++index;
            checkBound = true;
         }
      }

      // Dividing by binCount - 1 makes the largest value map to index binCount - 1. For example,
      // min 0, max 10 and 11 bins give width 1, and the value 10 goes to bin 10. binCount must be
      // above 1 for this width to be finite.
      this.binWidth = (this.max - this.min) / (double)(binCount - 1);
      if (mask == null) {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            // addValue also raises peak and total and adds the raw value to weightedSum.
            this.addValue(values[index]);
            ++index;
            checkBound = true;
         }
      } else {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (mask[index] == 1) {
               this.addValue(values[index]);
            }

            ++index;
            checkBound = true;
         }
      }

   }

   /**
    * Fixed bin width. The number of bins is derived from the spread of the selected values found
    * in the first pass.
    */
   public Histogram(double[] values, short[] mask, double binWidth) {
      this.binWidth = binWidth;
      int flag = CollectionUtil.primaryFlag();
      this.min = Double.POSITIVE_INFINITY;
      this.max = Double.NEGATIVE_INFINITY;
      this.peak = Integer.MIN_VALUE;
      this.total = 0L;
      if (mask == null) {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (values[index] < this.min) {
               this.min = values[index];
            }

            if (values[index] > this.max) {
               this.max = values[index];
            }

            ++index;
            checkBound = true;
         }
      } else {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (mask[index] == 1) {
               if (values[index] < this.min) {
                  this.min = values[index];
               }

               if (values[index] > this.max) {
                  this.max = values[index];
               }
            }

            ++index;
            checkBound = true;
         }
      }

      // One bin more than the whole widths that fit in the range. For min 2, max 7 and width 2: 1
      // + (int)2.5 = 3 bins covering [2,4), [4,6) and [6,8), and 7 falls in bin 2.
      this.bins = new int[1 + (int)((this.max - this.min) / this.binWidth)];
      if (mask == null) {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            this.addValue(values[index]);
            ++index;
            checkBound = true;
         }
      } else {
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (mask[index] == 1) {
               this.addValue(values[index]);
            }

            ++index;
            checkBound = true;
         }
      }

   }

   /**
    * Fixed grid of binCount bins from min. Values outside [min, max) are dropped by addValue, and
    * total counts only the accepted values.
    */
   public Histogram(double[] values, short[] mask, int binCount, double binWidth, double min) {
      int flag = CollectionUtil.secondaryFlag();
      this.binWidth = binWidth;
      this.min = min;
      this.max = this.min + this.binWidth * (double)binCount;
      this.total = 0L;
      this.bins = new int[binCount];
      this.peak = Integer.MIN_VALUE;
      if (mask == null) {
         int index = 0;

         boolean checkBound = flag == 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            this.addValue(values[index]);
            ++index;
            checkBound = true;
         }
      } else {
         int index = 0;

         boolean checkBound = flag == 0;
         while(true) {
            if (checkBound) {
               if (index < values.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (mask[index] == 1) {
               this.addValue(values[index]);
            }

            ++index;
            checkBound = true;
         }
      }

   }

   /**
    * Counts one value and returns the bin index it was mapped to.
    */
   public int addValue(double value) {
      // The cast truncates toward zero. With min 0 and width 0.5, the value 1.2 gives 2.4 and
      // lands in bin 2. The value -0.3 gives -0.6, which truncates to 0, so it is still counted in
      // bin 0.
      int index = (int)((value - this.min) / this.binWidth);
      if (index >= 0 && index < this.bins.length) {
         ++this.bins[index];
         if (this.bins[index] > this.peak) {
            this.peak = this.bins[index];
         }

         // Because the index is already in range, min only moves for values just below it (within
         // one binWidth) that truncate to 0. max moves only when it is below the values being
         // counted.
         if (value < this.min) {
            this.min = value;
         }

         if (value > this.max) {
            this.max = value;
         }

         this.weightedSum += value;
         ++this.total;
      }

      // Returns the computed index even when the value was rejected. Callers can compare it with
      // getBinCount to detect dropped values.
      return index;
   }

   /**
    * Inserts count bins from source, starting at sourceOffset, into this histogram at position
    * index. For example, bins [a,b,c], index 1 and source bins [x,y,z] with offset 1 and count 2
    * give [a,y,z,b,c]. It does nothing when count is 0 or source has no bins.
    */
   public void spliceFrom(int index, Histogram source, int sourceOffset, int count) {
      int flag = CollectionUtil.primaryFlag();
      if (count != 0 && source != null && source.bins != null && source.bins.length != 0) {
         int[] oldBins = this.bins;
         int[] sourceBins = source.bins;
         int oldLength = oldBins != null ? oldBins.length : 0;
         int insertAt = index;
         // An out-of-range insertion point is clamped to [0, oldLength], so a large index appends.
         if (insertAt < 0) {
            insertAt = 0;
         } else if (insertAt > oldLength) {
            insertAt = oldLength;
         }

         int newLength = oldLength + count;
         int headLength = insertAt;
         int tailLength = oldLength - headLength;
         this.bins = new int[newLength];
         int head = 0;

         boolean checkHead = flag != 0;
         while(true) {
            if (checkHead) {
               if (head < headLength) {
                  checkHead = false;
                  continue;
               }
               break;
            }

            this.bins[head] = oldBins[head];
            ++head;
            checkHead = true;
         }

         int tail = 0;

         boolean checkTail = flag != 0;
         while(true) {
            if (checkTail) {
               if (tail < tailLength) {
                  checkTail = false;
                  continue;
               }
               break;
            }

            // The part after the insertion point is copied from the end backward into the last
            // tailLength slots, which leaves exactly count free slots starting at insertAt.
            this.bins[newLength - 1 - tail] = oldBins[oldLength - 1 - tail];
            ++tail;
            checkTail = true;
         }

         int copied = 0;

         boolean checkCopied = flag != 0;
         while(true) {
            if (checkCopied) {
               if (copied < count) {
                  checkCopied = false;
                  continue;
               }
               break;
            }

            // sourceOffset + count must not exceed the length of source's bins.
            this.bins[insertAt + copied] = sourceBins[sourceOffset + copied];
            ++copied;
            checkCopied = true;
         }

         // Counts changed wholesale, so total, peak, weightedSum and max are rebuilt from the new
         // bins. min and binWidth are kept from this histogram, not from source.
         this.recomputeStats();
      }
   }

   /**
    * Appends all of other's bins after this histogram's bins. A null or empty other gives count 0,
    * so nothing changes.
    */
   public void appendAll(Histogram other) {
      int length = this.bins != null ? this.bins.length : 0;
      int otherLength = other != null && other.bins != null ? other.bins.length : 0;
      this.spliceFrom(length, other, 0, otherLength);
   }

   /**
    * Rebuilds total, peak and weightedSum from the bins, weighting each bin by its lower edge as
    * the counts constructor does.
    */
   private void recomputeStats() {
      int flag = CollectionUtil.primaryFlag();
      this.total = 0L;
      this.weightedSum = 0.0D;
      if (this.bins != null) {
         // max is reset to the grid's upper edge, replacing any data maximum recorded by addValue.
         this.max = this.min + this.binWidth * (double)this.bins.length;
         this.peak = Integer.MIN_VALUE;
         int index = 0;

         boolean checkBound = flag != 0;
         while(true) {
            if (checkBound) {
               if (index < this.bins.length) {
                  checkBound = false;
                  continue;
               }
               break;
            }

            if (this.bins[index] > this.peak) {
               this.peak = this.bins[index];
            }

            this.total += (long)this.bins[index];
            this.weightedSum += (double)this.bins[index] * (this.min + this.binWidth * (double)index);
            ++index;
            checkBound = true;
         }
      }

   }

   /**
    * Trims the thinly populated tails of counts. It returns {low, high}, where each side absorbs
    * leading or trailing bins while their running sum stays below fraction of the total.
    */
   public static int[] findSpan(int[] counts, double fraction, int minWidth) {
      int flag = CollectionUtil.secondaryFlag();
      int low = 0;
      int high = counts.length - 1;
      int sum = 0;
      int index = 0;

      boolean checkBound = flag == 0;
      while(true) {
         if (checkBound) {
            if (index < counts.length) {
               checkBound = false;
               continue;
            }
            break;
         }

         sum += counts[index];
         ++index;
         checkBound = true;
      }

      // For counts [1,1,4,1,1,2] and fraction 0.3, the sum is 10 and the threshold is 3.
      double threshold = fraction * (double)sum;
      int lowSum = 0;
      int forward = 0;

      boolean checkForward = flag == 0;
      while(true) {
         if (checkForward) {
            if (forward < counts.length) {
               checkForward = false;
               continue;
            }
         } else if (lowSum + counts[forward] < threshold) {
            lowSum += counts[forward];
            low = forward;
            ++forward;
            checkForward = true;
            continue;
         }
         break;
      }

      int highSum = 0;
      int backward = counts.length - 1;

      boolean checkBackward = flag == 0;
      while(true) {
         if (checkBackward) {
            if (backward >= 0) {
               checkBackward = false;
               continue;
            }
         } else if (highSum + counts[backward] < threshold) {
            highSum += counts[backward];
            high = backward;
            --backward;
            checkBackward = true;
            continue;
         }
         break;
      }

      // Widens a span narrower than minWidth by moving low down. If low would go negative, the
      // span becomes [0, minWidth], so high can then exceed counts.length - 1.
      if (high - low < minWidth) {
         low = high - minWidth;
         if (low < 0) {
            low = 0;
            high = minWidth;
         }
      }

      return new int[]{low, high};
   }

   /**
    * 256-entry gray-level counts over every pixel of the image, visited column by column and
    * clamped at 255.
    */
   public static int[] fromImage(BufferedImage image) {
      int[] counts = new int[256];
      int flag = CollectionUtil.secondaryFlag();
      int x = 0;

      boolean checkX = flag == 0;
      while(true) {
         if (checkX) {
            if (x < image.getWidth()) {
               checkX = false;
               continue;
            }
            break;
         }

         int y = 0;

         boolean checkY = flag == 0;
         while(true) {
            if (checkY) {
               if (y < image.getHeight()) {
                  checkY = false;
                  continue;
               }
               break;
            }

            // Color(int) takes only the red, green and blue bytes of the packed value, so alpha
            // does not affect the gray level.
            int rgb = image.getRGB(x, y);
            Color color = new Color(rgb);
            int gray = ColorConverter.toGray(color.getRed(), color.getGreen(), color.getBlue());
            if (gray >= 256) {
               gray = 255;
            }

            ++counts[gray];
            ++y;
            checkY = true;
         }

         ++x;
         checkX = true;
      }

      return counts;
   }

   /**
    * Gray-level counts over the rectangle at (left, top). Pixels of the rectangle that fall
    * outside the image are skipped, not clamped.
    */
   public static int[] fromImageRegion(BufferedImage image, int left, int top, int regionWidth, int regionHeight) {
      int flag = CollectionUtil.secondaryFlag();
      int[] counts = new int[256];
      int x = left;

      boolean checkX = flag == 0;
      while(true) {
         if (checkX) {
            if (x < left + regionWidth) {
               checkX = false;
               continue;
            }
            break;
         }

         // Columns outside the image are skipped as a whole; rows are checked separately below.
         if (x >= 0 && x < image.getWidth()) {
            int y = top;

            boolean checkY = flag == 0;
            while(true) {
               if (checkY) {
                  if (y < top + regionHeight) {
                     checkY = false;
                     continue;
                  }
                  break;
               }

               if (y >= 0 && y < image.getHeight()) {
                  int rgb = image.getRGB(x, y);
                  Color color = new Color(rgb);
                  int gray = ColorConverter.toGray(color.getRed(), color.getGreen(), color.getBlue());
                  if (gray >= 256) {
                     gray = 255;
                  }

                  ++counts[gray];
               }

               ++y;
               checkY = true;
            }
         }

         ++x;
         checkX = true;
      }

      return counts;
   }

   /**
    * Counts the first width * height bytes of data, which must hold at least that many.
    */
   public static int[] fromBytes(byte[] data, int width, int height, boolean includeZero) {
      int[] counts = new int[256];
      int flag = CollectionUtil.secondaryFlag();
      int index = 0;

      boolean checkBound;
      for(checkBound = flag == 0; !checkBound || index < width * height; ++index) {
         checkBound = false;
         // Shifts a signed byte from -128..127 into 0..255. For example, byte 0 counts in bin 128
         // and byte -128 counts in bin 0.
         int value = data[index] - -128;
         if (value >= 256) {
            value = 255;
         }

         // With includeZero false, bytes that map to 0 (byte -128) are left out of the counts.
         if (value != 0 || includeZero) {
            ++counts[value];
         }

         checkBound = true;
      }

      return counts;
   }

   /**
    * Gray-level counts of the packed colours of the given entries, one count per entry.
    */
   public static int[] fromColors(List<PositionedColor> colors) {
      int flag = CollectionUtil.secondaryFlag();
      int[] counts = new int[256];
      boolean checkNext = flag == 0;
      Iterator<PositionedColor> iterator = colors.iterator();

      while(true) {
         if (checkNext) {
            if (iterator.hasNext()) {
               checkNext = false;
               continue;
            }
            break;
         }

         PositionedColor entry = iterator.next();
         Color color = new Color(entry.getArgb());
         int gray = ColorConverter.toGray(color.getRed(), color.getGreen(), color.getBlue());
         if (gray >= 256) {
            gray = 255;
         }

         ++counts[gray];
         checkNext = true;
      }

      return counts;
   }

   /**
    * Gray-level counts of packed RGB integers, one count per list element.
    */
   public static int[] fromRgbList(List<Integer> rgbValues) {
      int flag = CollectionUtil.primaryFlag();
      int[] counts = new int[256];
      boolean checkNext = flag != 0;
      Iterator<Integer> iterator = rgbValues.iterator();

      while(true) {
         if (checkNext) {
            if (iterator.hasNext()) {
               checkNext = false;
               continue;
            }
            break;
         }

         Integer rgb = iterator.next();
         Color color = new Color(rgb);
         int gray = ColorConverter.toGray(color.getRed(), color.getGreen(), color.getBlue());
         if (gray >= 256) {
            gray = 255;
         }

         ++counts[gray];
         checkNext = true;
      }

      return counts;
   }

   /**
    * Uses each value directly as a bin index. Values must be non-negative.
    */
   public static int[] fromValues(List<Integer> values) {
      int flag = CollectionUtil.primaryFlag();
      int[] counts = new int[256];
      boolean checkNext = flag != 0;
      Iterator<Integer> iterator = values.iterator();

      while(true) {
         if (checkNext) {
            if (iterator.hasNext()) {
               checkNext = false;
               continue;
            }
            break;
         }

         Integer value = iterator.next();
         // Values of 255 or more are dropped, so bin 255 always ends at 0.
         if (value < 255) {
            ++counts[value];
            checkNext = true;
         } else {
            checkNext = true;
         }
      }

      return counts;
   }

   /**
    * Draws the bins as a chart spanning [rangeStart, rangeEnd] across width pixels and writes it
    * to path as JPG. Optional markers are drawn as vertical lines.
    */
   public void renderChart(double rangeStart, double rangeEnd, int width, int height, String path, Color background, Color foreground, boolean filled, Stroke lineStroke, @Nullable2 List<Integer> markers) {
      int flag = CollectionUtil.primaryFlag();
      double binWidth = this.binWidth;
      int maxCount = 0;
      int index = 0;

      boolean checkBound;
      if (flag == 0) {
         Diagnostics.report(new String[5]);
         checkBound = false;
      } else {
         checkBound = true;
      }

      while(true) {
         if (checkBound) {
            if (index < this.bins.length) {
               checkBound = false;
               continue;
            }
            break;
         }

         // The largest count scales every bar, so the tallest bar reaches chartHeight above the
         // bottom row.
         if (this.bins[index] > maxCount) {
            maxCount = this.bins[index];
         }

         ++index;
         checkBound = true;
      }

      // Bars use at most 80% of the image height. For height 100 that is 80 pixels, so the tallest
      // bar tops out at y = 19.
      int chartHeight = (int)(0.8F * (float)height);
      // Image type 1 is BufferedImage.TYPE_INT_RGB, an opaque RGB image.
      BufferedImage image = new BufferedImage(width, height, 1);
      Graphics2D graphics = image.createGraphics();
      graphics.setColor(background);
      graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
      if (markers != null) {
         graphics.setStroke(lineStroke);
         // Markers use the inverse of the foreground colour; for example, green (0,255,0) becomes
         // magenta (255,0,255).
         graphics.setColor(new Color(255 - foreground.getRed(), 255 - foreground.getGreen(), 255 - foreground.getBlue()));
         Iterator<Integer> iterator = markers.iterator();

         boolean checkNext = flag != 0;
         while(true) {
            if (checkNext) {
               if (iterator.hasNext()) {
                  checkNext = false;
                  continue;
               }
               break;
            }

            int marker = iterator.next();
            // Each marker is an x pixel coordinate and is drawn as a line over the full image
            // height.
            graphics.drawLine(marker, 0, marker, height);
            checkNext = true;
         }
      }

      // Polygon outline of bins.length + 2 points: a baseline point at min, one point per bin, and
      // a closing baseline point at the last x.
      int[] xs = new int[this.bins.length + 2];
      int[] ys = new int[this.bins.length + 2];
      double range = rangeEnd - rangeStart;
      double step = binWidth * (double)width / range;
      // Pixel position of min within the displayed range, scaled by width / range.
      double x = (this.min - rangeStart) * (double)width / range;
      xs[0] = (int)x;
      ys[0] = height - 1;
      int binIndex = 0;

      boolean checkBin = flag != 0;
      while(true) {
         if (checkBin) {
            if (binIndex < this.bins.length) {
               checkBin = false;
               continue;
            }
            break;
         }

         // x advances by width / range per bin, treating each bin as one unit of the range. With
         // range = bins.length and width = bins.length, as saveChart uses, every bin advances one
         // pixel.
         x += (double)width / range;
         xs[binIndex + 1] = (int)x;
         // Bar height is proportional to count / maxCount, measured up from the bottom row height
         // - 1.
         ys[binIndex + 1] = height - 1 - (int)((float)chartHeight * (float)this.bins[binIndex] / (float)maxCount);
         ++binIndex;
         checkBin = true;
      }

      // The closing point drops back to the baseline under the last bin so a filled polygon has a
      // flat bottom.
      xs[this.bins.length + 1] = (int)x;
      ys[this.bins.length + 1] = height - 1;
      graphics.setColor(foreground);
      if (!filled) {
         graphics.setStroke(lineStroke);
         int lineIndex = 0;

         boolean checkLine = flag != 0;
         while(true) {
            if (checkLine) {
               if (lineIndex < xs.length - 1) {
                  checkLine = false;
                  continue;
               }
               break;
            }

            // Unfilled mode draws a vertical line from the bottom edge up to each point except the
            // closing one, including the baseline start point.
            graphics.drawLine(xs[lineIndex], height, xs[lineIndex], ys[lineIndex]);
            ++lineIndex;
            checkLine = true;
         }
      } else {
         graphics.fillPolygon(new Polygon(xs, ys, xs.length));
      }

      graphics.dispose();
      // ColorConverter.writeImage stores the chart as JPG at path.
      ColorConverter.writeImage(image, path, ImageFormat.JPG);
   }

   /**
    * Chart of caller-chosen size with optional markers. It covers min to min + bins.length and
    * uses fillColor as the background, lineColor for the lines, and the shared stroke.
    */
   public void saveMarkedChart(int width, int height, String path, @Nullable2 List<Integer> markers) {
      this.renderChart(this.min, this.min + (double)this.bins.length, width, height, path, fillColor, lineColor, false, stroke, markers);
   }

   /**
    * Square chart whose side in pixels equals the number of bins, so each bin is one pixel wide;
    * there are no markers.
    */
   public void saveChart(String path) {
      int length = this.bins.length;
      this.renderChart(this.min, this.min + (double)this.bins.length, length, length, path, fillColor, lineColor, false, stroke, null);
   }

   /**
    * Box-sums each bin with its neighbours over windowSize bins. Neighbours beyond either end
    * count as 0, so edge sums cover fewer bins.
    */
   private Histogram smoothed(int windowSize) {
      int flag = CollectionUtil.secondaryFlag();
      int maxSum = Integer.MIN_VALUE;
      int totalSum = 0;
      int length = this.bins.length;
      int half = windowSize / 2;
      int[] sums = new int[length];
      int index = 0;

      boolean checkBound = flag == 0;
      while(true) {
         if (checkBound) {
            if (index < length) {
               checkBound = false;
               continue;
            }
            break;
         }

         int sum = 0;
         int offset = 0;

         boolean checkOffset = flag == 0;
         while(true) {
            if (checkOffset) {
               if (offset < windowSize) {
                  checkOffset = false;
                  continue;
               }
               break;
            }

            // Offsets run from -half to windowSize - 1 - half. For windowSize 3 and bins [1,4,2]
            // the sums are [5,7,6]. An even window, for example 4, covers two bins before the
            // centre and one after.
            int source = index - half + offset;
            if (source >= 0 && source < length) {
               sum += this.bins[source];
            }

            ++offset;
            checkOffset = true;
         }

         sums[index] = sum;
         if (sum > maxSum) {
            maxSum = sum;
         }

         totalSum += sum;
         ++index;
         checkBound = true;
      }

      // Keeps this histogram's min, max and binWidth. The result holds window sums, so its total
      // is the sum of those sums, not the raw count.
      return new Histogram(sums, this.min, this.max, this.binWidth, (long)totalSum, maxSum);
   }

   /**
    * Finds local maxima of the smoothed bins, optionally drops low ones, then keeps only the
    * highest peak within half a window. It returns a histogram holding the smoothed height at each
    * kept peak and 0 elsewhere.
    */
   public Histogram extractPeaks(int windowSize, boolean dropLowPeaks, double lowFraction) {
      Histogram smooth = this.smoothed(windowSize);
      int[] smoothBins = smooth.getBins();
      int smoothPeak = smooth.getPeak();
      int flag = CollectionUtil.secondaryFlag();
      int half = windowSize / 2;
      int highestPeak = Integer.MIN_VALUE;
      int peakCount = 0;
      int length = this.bins.length;
      int[] peaks = new int[length];
      boolean[] isPeak = new boolean[length];
      int index = 0;

      boolean checkBound = flag == 0;
      while(true) {
         if (checkBound) {
            if (index < length) {
               checkBound = false;
               continue;
            }
            break;
         }

         // A bin can be a peak only where the raw histogram has data, which stops empty bins
         // lifted by their neighbours' smoothing from becoming peaks. Whether this raw-data test
         // applies depends on the CollectionUtil flag.
         if (this.bins[index] > 0 || flag != 0) {
            boolean localMax = false;
            test: {
               // End bins have one neighbour. Index 0 is a peak unless bin 1 is higher; the last
               // bin is a peak only if it is strictly higher than the one before. The histogram
               // needs at least two bins.
               if (index == 0) {
                  if (smoothBins[1] > smoothBins[0]) {
                     break test;
                  }

                  localMax = true;
                  if (flag == 0) {
                     break test;
                  }
               }

               if (index == length - 1) {
                  if (smoothBins[index - 1] >= smoothBins[index]) {
                     break test;
                  }

                  localMax = true;
                  if (flag == 0) {
                     break test;
                  }
               }

               // Interior bins count as peaks when neither neighbour is higher, so every bin of a
               // flat plateau qualifies and is thinned out by the suppression below.
               if (smoothBins[index - 1] <= smoothBins[index] && smoothBins[index + 1] <= smoothBins[index]) {
                  localMax = true;
               }
            }

            if (localMax) {
               peaks[index] = smoothBins[index];
               isPeak[index] = true;
               if (peaks[index] > highestPeak) {
                  highestPeak = peaks[index];
               }

               ++peakCount;
            }
         }

         ++index;
         checkBound = true;
      }

      // Drops peaks at or below lowFraction of the smoothed maximum. For example, a maximum of 100
      // and a lowFraction of 0.1 give threshold 10, so a peak of 10 is dropped and one of 11 kept.
      if (dropLowPeaks) {
         int threshold = (int)(lowFraction * (double)smoothPeak);
         int candidate = 0;

         boolean checkCandidate = flag == 0;
         while(true) {
            if (checkCandidate) {
               if (candidate < peaks.length) {
                  checkCandidate = false;
                  continue;
               }
               break;
            }

            if (isPeak[candidate] && smoothBins[candidate] <= threshold) {
               peaks[candidate] = 0;
               isPeak[candidate] = false;
            }

            ++candidate;
            checkCandidate = true;
         }
      }

      // peak heights in descending order, with their bin indices alongside
      List<Integer> peakValues = new ArrayList<>();
      List<Integer> peakIndices = new ArrayList<>();
      int position = 0;

      boolean checkPosition = flag == 0;
      while(true) {
         if (checkPosition) {
            if (position < peaks.length) {
               checkPosition = false;
               continue;
            }
            break;
         }

         // Inserts this peak before the first listed value that is smaller. Because equal values
         // are passed over, ties keep ascending bin order.
         if (isPeak[position]) {
            int value = peaks[position];
            int insertAt = -1;
            int slot = 0;
            Iterator<Integer> iterator = peakValues.iterator();

            boolean checkNext = flag == 0;
            while(true) {
               if (!checkNext) {
                  if (value <= iterator.next()) {
                     ++slot;
                     checkNext = true;
                     continue;
                  }

                  insertAt = slot;
                  if (flag != 0) {
                     ++slot;
                     checkNext = true;
                     continue;
                  }
               } else if (iterator.hasNext()) {
                  checkNext = false;
                  continue;
               }

               // No smaller value was found, so the peak goes at the end.
               if (insertAt == -1) {
                  peakValues.add(value);
                  peakIndices.add(position);
                  if (flag == 0) {
                     break;
                  }
               }

               peakValues.add(insertAt, value);
               peakIndices.add(insertAt, position);
               break;
            }
         }

         ++position;
         checkPosition = true;
      }

      boolean[] kept = new boolean[length];
      int keptIndex = 0;

      boolean checkKept = flag == 0;
      while(true) {
         if (checkKept) {
            if (keptIndex < kept.length) {
               checkKept = false;
               continue;
            }
            break;
         }

         kept[keptIndex] = false;
         ++keptIndex;
         checkKept = true;
      }

      // higher peaks suppress the unkept peaks within half a window around them
      int order = 0;

      boolean checkOrder = flag == 0;
      while(true) {
         if (checkOrder) {
            if (order < peakValues.size()) {
               checkOrder = false;
               continue;
            }
            break;
         }

         // For example, with half 1 and equal peaks at bins 5 and 6, bin 5 comes first: it clears
         // bin 6 and is kept. Bin 6, now no longer a peak, then clears bin 7 but leaves the kept
         // bin 5.
         int peakValue = peakValues.get(order);
         int peakIndex = peakIndices.get(order);
         int offset = -half;

         boolean checkOffset = flag == 0;
         while(true) {
            if (checkOffset) {
               if (offset <= half) {
                  checkOffset = false;
                  continue;
               }
               break;
            }

            if (offset != 0) {
               int neighbour = peakIndex + offset;
               if (neighbour >= 0 && neighbour < peaks.length && !kept[neighbour]) {
                  isPeak[neighbour] = false;
               }
            }

            ++offset;
            checkOffset = true;
         }

         // A peak is kept only if no earlier, higher peak cleared it.
         if (isPeak[peakIndex]) {
            kept[peakIndex] = true;
         }

         ++order;
         checkOrder = true;
      }

      int resultPeak = Integer.MIN_VALUE;
      int resultTotal = 0;
      int[] result = new int[length];
      int resultIndex = 0;

      boolean checkResult = flag == 0;
      while(true) {
         if (checkResult) {
            if (resultIndex < peaks.length) {
               checkResult = false;
               continue;
            }
            break;
         }

         // Surviving peaks keep their smoothed heights, not their raw counts; all other bins
         // become 0.
         int value = isPeak[resultIndex] ? peaks[resultIndex] : 0;
         result[resultIndex] = value;
         resultTotal += value;
         if (value > resultPeak) {
            resultPeak = value;
         }

         ++resultIndex;
         checkResult = true;
      }

      return new Histogram(result, this.min, this.max, this.binWidth, (long)resultTotal, resultPeak);
   }

   /**
    * Builds a histogram from the text form read by parseFields.
    */
   public static Histogram fromText(String text) {
      Histogram histogram = new Histogram();
      histogram.parseFields(text);
      return histogram;
   }

   /**
    * Clears all fields, then reads one key and value per line; keys that are not recognised are
    * skipped. bins is allocated from the bin-count entry and filled from the data entry once all
    * lines have been read, so the order of lines does not matter.
    */
   public void parseFields(String text) {
      int flag = CollectionUtil.primaryFlag();
      this.max = this.min = this.binWidth = 0.0D;
      this.total = 0L;
      this.peak = 0;
      this.bins = null;
      this.weightedSum = 0.0D;
      int binCount = 0;
      String data = "";
      String[] lines = text.split("\n");

      for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
         // Each line is split on a separator taken from labels. A line that splits into anything
         // other than two parts gets an empty value, which the numeric fields then fail to parse.
         String[] parts = lines[lineIndex].split(labels[13]);
         String key = parts[0];
         String value = parts.length == 2 ? parts[1] : "";
         setData: {
            setPeak: {
               setWeightedSum: {
                  setTotal: {
                     setBinWidth: {
                        setMax: {
                           // Keys are matched by hash first and confirmed with equals against a
                           // labels entry. Each match breaks out of the labelled block just before
                           // the assignment for its field.
                           switch (key.hashCode()) {
                              case 492475886:
                                 if (!key.equals(labels[10])) {
                                    continue;
                                 }
                                 break setTotal;
                              case 727020260:
                                 if (!key.equals(labels[14])) {
                                    continue;
                                 }
                                 break setWeightedSum;
                              case 1724566318:
                                 if (!key.equals(labels[7])) {
                                    continue;
                                 }
                                 // The bin count is only recorded here; the array is created after
                                 // the loop.
                                 binCount = Integer.parseInt(value.trim());
                                 if (flag == 0) {
                                    break;
                                 }
                                 continue;
                              case 1724576249:
                                 if (!key.equals(labels[15])) {
                                    continue;
                                 }
                                 break setBinWidth;
                              case 1724687609:
                                 if (!key.equals(labels[16])) {
                                    continue;
                                 }
                                 break setMax;
                              case 1724687847:
                                 if (!key.equals(labels[4])) {
                                    continue;
                                 }
                                 break;
                              case 1724717400:
                                 if (!key.equals(labels[2])) {
                                    continue;
                                 }
                                 break setPeak;
                              case 1725170020:
                                 if (!key.equals(labels[12])) {
                                    continue;
                                 }
                                 break setData;
                              default:
                                 continue;
                           }

                           // A plain break from the switch runs this assignment. Each labelled
                           // break skips the assignments nested inside that label and resumes at
                           // the first one after it.
                           this.min = Double.parseDouble(value.trim());
                           if (flag != 0) {
                              continue;
                           }
                        }

                        this.max = Double.parseDouble(value.trim());
                        if (flag != 0) {
                           continue;
                        }
                     }

                     this.binWidth = Double.parseDouble(value.trim());
                     if (flag != 0) {
                        continue;
                     }
                  }

                  this.total = Long.parseLong(value.trim());
                  if (flag != 0) {
                     continue;
                  }
               }

               this.weightedSum = Double.parseDouble(value.trim());
               if (flag != 0) {
                  continue;
               }
            }

            this.peak = Integer.parseInt(value.trim());
            if (flag != 0) {
               continue;
            }
         }

         data = value.trim();
      }

      // Bins are created only for a positive count; otherwise bins stays null. The data entries
      // must not outnumber that count.
      if (binCount > 0) {
         this.bins = new int[binCount];
         if (!CollectionUtil.isBlank(data)) {
            String[] entries = data.split("");
            int index = 0;

            boolean checkBound = flag != 0;
            while(true) {
               if (checkBound) {
                  if (index < entries.length) {
                     checkBound = false;
                     continue;
                  }
                  break;
               }

               this.bins[index] = Integer.parseInt(entries[index].trim());
               ++index;
               checkBound = true;
            }
         }
      }
   }

   /**
    * Writes each field as a labelled line, ending with a line that joins all bins. bins must be
    * non-null.
    */
   public List<String> describe() {
      int length = this.bins.length;
      int flag = CollectionUtil.secondaryFlag();
      List<String> lines = new ArrayList<>();
      String[] fieldLabels = labels;
      lines.add(fieldLabels[11] + length);
      lines.add(fieldLabels[5] + this.min);
      lines.add(fieldLabels[0] + this.max);
      lines.add(fieldLabels[8] + this.binWidth);
      lines.add(fieldLabels[6] + this.total);
      lines.add(fieldLabels[1] + this.weightedSum);
      lines.add(fieldLabels[3] + this.peak);
      StringBuilder builder = new StringBuilder();
      int index = 0;

      boolean checkBound = flag == 0;
      while(true) {
         if (checkBound) {
            if (index < length) {
               checkBound = false;
               continue;
            }
            break;
         }

         builder.append(this.bins[index]);
         if (index < length - 1) {
            builder.append("");
         }

         ++index;
         checkBound = true;
      }

      // The bins line is written last, after the seven scalar fields.
      lines.add(labels[9] + builder.toString());
      return lines;
   }

   /**
    * Searches outward from the middle bin in both directions and returns whichever result is
    * nearer the middle; on equal distances the lower-side result wins. For example, with 10 bins
    * the centre is 5, and results 7 and 2 give 7. There must be at least one bin.
    */
   public int findClosestBin(int threshold) {
      int count = this.getBinCount();
      int center = count / 2;
      int upper = findPeakIndex(this.getBins(), center, count - 1, count, center, true, threshold);
      int lower = findPeakIndex(this.getBins(), center, 0, count, center, true, threshold);
      return Math.abs(upper - center) < Math.abs(lower - center) ? upper : lower;
   }

   /**
    * Returns the first index in [center - radius, center + radius], clipped to [0, length - 1],
    * whose count is positive and above threshold, or -1. For example, center 10 and radius 3 scan
    * bins 7 to 13.
    */
   public static int findFirstAbove(int[] counts, int center, int radius, int length, int threshold) {
      int flag = CollectionUtil.secondaryFlag();
      int from = Math.max(center - 1 * radius, 0);
      int to = Math.min(center + 1 * radius, length - 1);
      int index = from;

      boolean checkBound = flag == 0;
      while(true) {
         if (checkBound) {
            if (index <= to) {
               checkBound = false;
               continue;
            }
            return -1;
         }

         int value = counts[index];
         if (value > 0 && value > threshold) {
            return index;
         }

         ++index;
         checkBound = true;
      }
   }

   /**
    * Walks from start toward end inclusive, ignoring indices outside [0, length). With
    * stopAboveThreshold it returns the first positive count above threshold; otherwise, or when
    * none is found, it returns the index of the highest positive count that beats initialBest's
    * count, or initialBest itself.
    */
   public static int findPeakIndex(int[] counts, int start, int end, int length, int initialBest, boolean stopAboveThreshold, int threshold) {
      int flag = CollectionUtil.primaryFlag();
      int direction = end < start ? -1 : 1;
      int best = initialBest;
      // An initialBest of -1 starts with no baseline, so any positive count can win.
      int bestValue = best != -1 ? counts[best] : Integer.MIN_VALUE;
      int step = 0;

      boolean checkBound = flag != 0;
      while(true) {
         if (checkBound) {
            if (step <= Math.abs(end - start)) {
               checkBound = false;
               continue;
            }
            return best;
         }

         int index = start + direction * step;
         if (index >= 0 && index < length) {
            int value = counts[index];
            if (value > 0) {
               if (stopAboveThreshold && value > threshold) {
                  return index;
               }

               // Only a strictly higher count replaces the best, so among equal counts the one
               // nearer start is kept.
               if (value > bestValue) {
                  bestValue = value;
                  best = index;
               }
            }
         }

         ++step;
         checkBound = true;
      }
   }

   // decodes the label table from two length-prefixed packed strings
   static {
      String[] decoded = new String[17];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\f';
      int position = -1;
      int xorKey = 75;
      boolean lastPart = false;

      while(true) {
         ++position;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 106;
               break;
            case 1:
               key = 36;
               break;
            case 2:
               key = 77;
               break;
            case 3:
               key = 121;
               break;
            case 4:
               key = 29;
               break;
            case 5:
               key = 87;
               break;
            default:
               key = 41;
               break;
            }

            chars[index] = (char)(chars[index] ^ (xorKey ^ key));
            ++index;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if ((position += segmentLength) < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }

         if (lastPart) {
            break;
         }

         packed = "";
         packedLength = "".length();
         segmentLength = '\t';
         position = -1;
         xorKey = 112;
         lastPart = true;
      }

      // Chart defaults: fillColor black is used as the background and lineColor green for the
      // lines.
      labels = decoded;
      fillColor = Color.BLACK;
      lineColor = Color.GREEN;
      stroke = new BasicStroke(1.0F);
   }
}
