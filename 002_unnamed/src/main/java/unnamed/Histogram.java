package unnamed;

import annotations.Nullable2;
import app.core.Grid;
import geometry.IntPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** A histogram over doubles. It stores the binned counts together with the value range ({@link #min}–{@link #max}),
 *  the bin width, the peak bin count {@link #maxCount}, the {@link #total} count and a weighted sum used by
 *  {@link #getMean}. It is built from explicit bin arrays ({@code Histogram(int[],…)}, {@code fromText}), from a
 *  grid and image ({@code Histogram(Grid,…)}), or from raw values bucketed into {@code binCount} or {@code binWidth}
 *  bins ({@code Histogram(double[],…)}) via {@link #add}. Static helpers compute 256-bin brightness histograms from
 *  images, bytes and color lists. */
public class Histogram {
    private int[] bins;
    private double min;
    private double max;
    private double binWidth;
    private int maxCount;
    private long total;
    private double weightedSum;



    /**
     * Gets the bin count array.
     * @return the bins
     */
    public int[] getBins()
    {
        return bins;
    }



    /**
     * Gets the minimum value.
     * @return the min
     */
    public double getMin()
    {
        return min;
    }



    /**
     * Gets the maximum value.
     * @return the max
     */
    public double getMax()
    {
        return max;
    }



    /**
     * Gets the bin width.
     * @return the binWidth
     */
    public double getBinWidth()
    {
        return binWidth;
    }



    /**
     * Gets the maximum bin count.
     * @return the maxCount
     */
    public int getMaxCount()
    {
        return maxCount;
    }



    /**
     * Gets the total number of counted values.
     * @return the total
     */
    public long getTotal()
    {
        return total;
    }



    /**
     * Gets the number of bins.
     * @return 0 when empty; otherwise {@code bins.length}.
     */
    public int getBinCount()
    {
        return bins == null ? 0 : bins.length;
    }



    /**
     * Gets the count at a bin index.
     * @param index the bin index
     * @return 0 when out of range; otherwise {@code bins[index]}.
     */
    public int countAt(int index)
    {
        return (bins == null || index < 0 || index >= bins.length) ? 0 : bins[index];
    }



    /**
     * Gets the histogram mean.
     * @return 0 for an empty histogram; otherwise {@code weightedSum / total}.
     */
    public double getMean()
    {
        return (total == 0) ? 0.0 : weightedSum / total;
    }



    /**
     * Initialises an empty histogram.
     */
    public Histogram()
    {
        reset();
    }



    /**
     * Resets the bins, the range and the counts.
     */
    public void reset()
    {
        this.binWidth = 0;
        this.min = 0;
        this.max = 0;
        this.total = 0;
        this.bins = null;
        this.maxCount = 0;
    }



    /**
     * Initialises an empty histogram with a fixed number of bins over a range.
     * @param size the bin count
     * @param binWidth the bin width
     * @param min the minimum value
     */
    public Histogram(int size, double binWidth, double min)
    {
        this.binWidth = binWidth;
        this.min = min;
        this.max = this.min + (this.binWidth * size);
        this.total = 0;
        this.bins = new int[size];
        this.maxCount = Integer.MIN_VALUE;
    }


    /**
     * Initialises a histogram from precomputed counts.
     * @param bins the bin counts
     * @param binWidth the bin width
     * @param min the minimum value
     */
    public Histogram(int[] bins, double binWidth, double min)
    {
        reset();
        this.binWidth = binWidth;
        this.min = min;
        if(bins != null)
        {
            this.max = this.min + (this.binWidth * bins.length);
            this.maxCount = Integer.MIN_VALUE;
            this.bins = new int[bins.length];
            this.total = 0;
            for (int index = 0; index < bins.length; index++)
            {
                this.bins[index] = bins[index];

                if(this.bins[index] > this.maxCount)
                {
                    this.maxCount = this.bins[index];
                }

                this.total += bins[index];
                this.weightedSum += bins[index] * (this.min + this.binWidth * index);
            }
        }
    }



    /**
     * Initialises a histogram from precomputed counts and statistics.
     * @param bins the bin counts
     * @param min the minimum value
     * @param max the maximum value
     * @param binWidth the bin width
     * @param total the total count
     * @param maxCount the maximum bin count
     */
    public Histogram(int[] bins, double min, double max, double binWidth, long total, int maxCount)
    {
        this.bins = bins;
        this.min = min;
        this.max = max;
        this.binWidth = binWidth;
        this.total = total;
        this.maxCount = maxCount;

        this.weightedSum = 0;
        if (bins != null)
        {
            for (int index = 0; index < bins.length; index++)
            {
                this.weightedSum += bins[index] * (min + binWidth * index);
            }
        }
    }



    /**
     * Initialises a luminance histogram from a grid and image.
     * @param grid the grid
     * @param image the image
     * @param spacing the spacing
     */
    public Histogram(@Nullable2 Grid grid, BufferedImage image, int spacing)
    {
        this.bins = new int[256];
        this.min = 0;
        this.max = 255;
        this.binWidth = 1;
        this.total = 0;
        this.maxCount = Integer.MIN_VALUE;

        if(grid == null)
        {
            return;
        }

        int width = grid.getWidth();
        int height = grid.getHeight();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                if(grid.valueAt(x, y) != 0)
                {
                    IntPoint pixel = NormalSampler.toWrappedPixel(x, y, 0, width, spacing, imageWidth);
                    int rgb = image.getRGB(pixel.x, pixel.y);
                    Color color = new Color(rgb);
                    int intensity = ImageUtils.brightness(color.getRed(), color.getGreen(), color.getBlue());
                    if(intensity >= 256)
                    {
                        intensity = 255;
                    }
                    this.bins[intensity]++;
                    if(this.bins[intensity] > this.maxCount)
                    {
                        this.maxCount = this.bins[intensity];
                    }
                    this.total++;
                }
            }
        }
    }



    /**
     * Initialises a histogram from values.
     * @param values the input values
     * @param mask the mask
     * @param size the bin count
     */
    public Histogram(double[] values, short[] mask, int size)
    {
        this.bins = new int[size];
        this.min = Double.POSITIVE_INFINITY;
        this.max = Double.NEGATIVE_INFINITY;
        this.maxCount = Integer.MIN_VALUE;
        this.total = 0;

        // calc extremas
        if(mask == null)
        {
            for (int index = 0; index < values.length; index++)
            {
                if(values[index] < this.min)
                {
                    this.min = values[index];
                }

                if(values[index] > this.max)
                {
                    this.max = values[index];
                }
            }
        }
        else
        {
            for (int index = 0; index < values.length; index++)
            {
                if(mask[index] == 1)
                {
                    if(values[index] < this.min)
                    {
                        this.min = values[index];
                    }

                    if(values[index] > this.max)
                    {
                        this.max = values[index];
                    }
                }
            }
        }

        this.binWidth = (this.max - this.min) / (size - 1);

        if(mask == null)
        {
            for (int index = 0; index < values.length; index++)
            {
               add(values[index]);
            }

            return;
        }

        for (int index = 0; index < values.length; index++)
        {
            if(mask[index] == 1)
            {
               add(values[index]);
            }
        }
    }



    /**
     * Initialises a histogram from values and a bin width.
     * @param values the input values
     * @param mask the mask
     * @param binWidth the bin width
     */
    public Histogram(double[] values, short[] mask, double binWidth)
    {
        this.binWidth = binWidth;

        this.min = Double.POSITIVE_INFINITY;
        this.max = Double.NEGATIVE_INFINITY;
        this.maxCount = Integer.MIN_VALUE;

        // calc extremas
        if(mask == null)
        {
            for (int index = 0; index < values.length; index++)
            {
                if(values[index] < this.min)
                {
                    this.min = values[index];
                }

                if(values[index] > this.max)
                {
                    this.max = values[index];
                }
            }
        }
        else
        {
            for (int index = 0; index < values.length; index++)
            {
                if(mask[index] == 1)
                {
                    if(values[index] < this.min)
                    {
                        this.min = values[index];
                    }

                    if(values[index] > this.max)
                    {
                        this.max = values[index];
                    }
                }
            }
        }

        this.bins = new int[1 + (int)((this.max - this.min) / this.binWidth)];

        this.total = 0;
        if(mask == null)
        {
            for (int index = 0; index < values.length; index++)
            {
               this.add(values[index]);
            }

            return;
        }

        for (int index = 0; index < values.length; index++)
        {
            if(mask[index] == 1)
            {
               this.add(values[index]);
            }
        }
    }



    /**
     * Initialises a histogram from values and explicit bin layout.
     * @param values the input values
     * @param mask the mask
     * @param size the bin count
     * @param binWidth the bin width
     * @param min the minimum value
     */
    public Histogram(double[] values, short[] mask, int size, double binWidth, double min)
    {
        this.binWidth = binWidth;
        this.min = min;
        this.max = this.min + (this.binWidth * size);
        this.total = 0;
        this.bins = new int[size];
        this.maxCount = Integer.MIN_VALUE;

        if(mask == null)
        {
            for (int index = 0; index < values.length; index++)
            {
               add(values[index]);
            }

            return;
        }

        for (int index = 0; index < values.length; index++)
        {
            if(mask[index] == 1)
            {
               add(values[index]);
            }
        }
    }



    /**
     * Adds a value to the histogram.
     * @param value the input value
     * @return the computed result.
     */
    public int add(double value)
    {
        int bin = (int)((value - this.min) / this.binWidth);

        if(bin >= 0 && bin < this.bins.length)
        {
            this.bins[bin]++;
            if(this.bins[bin] > this.maxCount)
            {
                this.maxCount = this.bins[bin];
            }

            if(value < this.min)
            {
                this.min = value;
            }

            if(value > this.max)
            {
                this.max = value;
            }

            this.weightedSum += value;
            this.total++;
        }

        return bin;
    }

    /**
     * Inserts {@code count} bins of {@code other} (starting at {@code otherStart}) at bin position {@code at},
     * shifting the existing bins right, then recomputes the statistics. No-op for a zero count or an empty/null
     * operand.
     */
    public void splice(int at, Histogram other, int otherStart, int count)
    {
        if(count == 0 || other == null || other.bins == null || other.bins.length == 0)
        {
            return;
        }
        int[] old = this.bins;
        int[] src = other.bins;
        int oldLen = (old == null) ? 0 : old.length;
        int p = (at < 0) ? 0 : (at > oldLen ? oldLen : at);
        int newLen = oldLen + count;
        int[] grown = new int[newLen];
        for(int a=0; a<p; a++)            grown[a] = old[a];
        for(int b2=0; b2<(oldLen-p); b2++) grown[newLen-1-b2] = old[oldLen-1-b2];
        for(int c=0; c<count; c++)         grown[p + c] = src[otherStart + c];
        this.bins = grown;
        recomputeStats();
    }

    /**
     * Appends all bins of {@code other} to the end of this histogram.
     */
    public void append2(Histogram other)
    {
        splice(this.bins == null ? 0 : this.bins.length, other, 0,
            (other == null || other.bins == null) ? 0 : other.bins.length);
    }

    /** Recompute total/weightedSum/maxCount/max from the bins (after a bin-count change). */
    private void recomputeStats()
    {
        this.total = 0;
        this.weightedSum = 0;
        if(this.bins == null) return;
        this.max = this.min + (this.binWidth * this.bins.length);
        this.maxCount = Integer.MIN_VALUE;
        for(int w=0; w<this.bins.length; w++)
        {
            if(this.bins[w] > this.maxCount) this.maxCount = this.bins[w];
            this.total += this.bins[w];
            this.weightedSum += this.bins[w] * (this.min + (this.binWidth * w));
        }
    }



    /**
     * Computes trim bound indexes.
     * @param read the bin counts
     * @param pct the fraction of the total count to trim at each end
     * @param defaultWidth the minimum distance between the bounds
     * @return the head and tail indexes.
     */
    public static int[] computeTrimBounds(int[] read, double pct, int defaultWidth)
    {
        int head = 0;
        int tail = read.length-1;
        int total = 0;
        for(int t=0; t<read.length; t++)
        {
            total += read[t];
        }
        double trimAmount = total * pct;
        int trimTotal = 0;
        for(int t=0; t<read.length; t++)
        {
            if(trimTotal + read[t] < trimAmount)
            {
                trimTotal += read[t];
                head = t;
            }
            else
            {
                break;
            }
        }
        trimTotal = 0;
        for(int t=read.length-1; t>=0; t--)
        {
            if(trimTotal + read[t] < trimAmount)
            {
                trimTotal += read[t];
                tail = t;
            }
            else
            {
                break;
            }
        }

        if(tail - head < defaultWidth)
        {
            head = tail - defaultWidth;
            if(head < 0)
            {
                head = 0;
                tail = defaultWidth;
            }
        }

        int[] retVal = new int[2];
        retVal[0] = head;
        retVal[1] = tail;
        return retVal;
    }



    /**
     * Computes the histogram for an image.
     * @param bi the input bi
     * @return the resulting histogram.
     */
    public static int[] fromImage(BufferedImage bi)
    {
        return histogramOf(bi);
    }

    /**
     * Computes a level-stretching lookup table: the brightness levels between the trim bounds of the
     * histogram (see {@link #computeTrimBounds}) are spread over 0 to 255, those outside are clipped.
     * @param histogram the 256 bin counts
     * @param pct the fraction of the total count to trim at each end
     * @param minWidth the minimum distance between the bounds
     * @return the 256 entry lookup table.
     */
    public static int[] computeLevels(int[] histogram, double pct, int minWidth)
    {
        int[] bounds = computeTrimBounds(histogram, pct, minWidth);
        int low = bounds[0];
        int high = Math.max(bounds[1], low + 1);
        int[] lookup = new int[256];
        for (int v = 0; v < lookup.length; v++)
        {
            int level = (int) Math.round((v - low) * 255.0 / (high - low));
            lookup[v] = Math.max(0, Math.min(255, level));
        }
        return lookup;
    }

    /**
     * Computes the histogram for an image: same as {@link #histogramOf(BufferedImage)}.
     * @param bi the input bi
     * @return the resulting histogram.
     */
    public static int[] histogramOf(BufferedImage bi)
    {
        int[] h = new int[256];

        for (int x = 0; x < bi.getWidth(); x++) // 0 --> width
        {
            for (int y = 0; y < bi.getHeight(); y++) // 0 --> height
            {
                int pixel = bi.getRGB(x, y); // this will return ARGB
                Color c = new Color(pixel);
                int avg = ImageUtils.brightness(c.getRed(), c.getGreen(), c.getBlue());
                if(avg >= 256)
                {
                    avg = 255;
                }

                h[avg]++;
            }
        }

        return h;
    }



    /**
     * Computes the histogram for an image region.
     * @param bi the input bi
     * @param x the X coordinate
     * @param y the Y coordinate
     * @param width the width
     * @param height the height
     * @return the resulting histogram.
     */
    public static int[] histogramOfRegion(BufferedImage bi, int x, int y, int width, int height)
    {
        int[] h = new int[256];

        for (int x1 = x; x1 < x + width; x1++) // 0 --> width
        {
            if(x1 < 0 || x1 >= bi.getWidth())
            {
                continue;
            }
            for (int y1 = y; y1 < y + height; y1++) // 0 --> height
            {
                if(y1 < 0 || y1 >= bi.getHeight())
                {
                    continue;
                }
                int pixel = bi.getRGB(x1, y1); // this will return ARGB
                Color c = new Color(pixel);
                int avg = ImageUtils.brightness(c.getRed(), c.getGreen(), c.getBlue());
                if(avg >= 256)
                {
                    avg = 255;
                }

                h[avg]++;
            }
        }

        return h;
    }



    /**
     * Computes the histogram for bytes.
     * @param bytes the input bytes
     * @param width the width
     * @param height the height
     * @param includeZeros whether zero values are counted
     * @return the resulting histogram.
     */
    public static int[] fromBytes(byte[] bytes, int width, int height, boolean includeZeros)
    {
        int[] rawHist = new int[256];

        for (int index = 0; index < width*height; index++)
        {
            int value = bytes[index] - Byte.MIN_VALUE; // normalizing byte into a value between 0 and 255
            if(value >= 256)
            {
                value = 255;
            }

            if(value != 0 || includeZeros)
            {
                rawHist[value]++;
            }
        }

        return rawHist;
    }



    /**
     * Computes a histogram from sampled colors.
     * @param colors the input colors
     * @return the resulting histogram.
     */
    public static int[] fromColors(List<Sample> colors)
    {
        int[] h = new int[256];

        for (Sample sample : colors)
        {
            Color c = new Color(sample.rgb());
            int avg = ImageUtils.brightness(c.getRed(), c.getGreen(), c.getBlue());
            if(avg >= 256)
            {
                avg = 255;
            }

            h[avg]++;
        }

        return h;
    }



    /**
     * Computes a histogram from RGB values.
     * @param colors the input colors
     * @return the resulting histogram.
     */
    public static int[] fromRgbList(List<Integer> colors)
    {
        int[] h = new int[256];

        for (Integer rgbInt : colors)
        {
            Color c = new Color(rgbInt);
            int avg = ImageUtils.brightness(c.getRed(), c.getGreen(), c.getBlue());
            if(avg >= 256)
            {
                avg = 255;
            }

            h[avg]++;
        }

        return h;
    }



    /**
     * Computes a histogram from bin indices.
     * @param indexes the indices
     * @return the resulting histogram.
     */
    public static int[] fromIndices(List<Integer> indexes)
    {
        int[] h = new int[256];

        for (Integer index : indexes)
        {
            if(index < 255)
            {
                h[index]++;
            }
        }

        return h;
    }



    /**
     * Renders a histogram chart to file.
     * @param xStart the chart start X coordinate
     * @param xEnd the chart end X coordinate
     * @param chartWidth the chart width
     * @param chartHeight the chart height
     * @param path the output path
     * @param backgroundColor the background color
     * @param lineColor the line color
     * @param fill the fill flag
     * @param stroke the stroke
     * @param verticalLines the vertical lines
     */
    public void saveChart(double xStart, double xEnd, int chartWidth, int chartHeight, String path, Color backgroundColor, Color lineColor, boolean fill, Stroke stroke, @Nullable2 List<Integer> verticalLines)
    {
        double bw = this.binWidth;

        int globalMax = 0;

        for (int index = 0; index < bins.length; index++)
        {
            if(bins[index] > globalMax)
            {
                globalMax = bins[index];
            }
        }

        int drawHeight = (int) (0.8f * chartHeight);
        BufferedImage img = new BufferedImage(chartWidth, chartHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D ig = img.createGraphics();

        // background
        ig.setColor(backgroundColor);
        ig.fillRect(0, 0, img.getWidth(), img.getHeight()); // fill entire image

        if(verticalLines != null)
        {
            ig.setStroke(stroke);

            ig.setColor(new Color(255 - lineColor.getRed(), 255 - lineColor.getGreen(), 255 - lineColor.getBlue()));
            for (int iX : verticalLines)
            {
                ig.drawLine(iX, 0, iX, chartHeight);
            }
        }

        // outline points
        int[] xs = new int[bins.length + 2];
        int[] ys = new int[bins.length + 2];

        double graphWidth = xEnd - xStart;
        double xOffset = bw * chartWidth / graphWidth;
        double shiftedXStart = (this.min - xStart) * chartWidth / graphWidth;
        xs[0] = (int)(shiftedXStart);
        ys[0] = chartHeight-1;

        for (int index = 0; index < bins.length; index++)
        {
            shiftedXStart += chartWidth / graphWidth;
            int iX = (int)(shiftedXStart);
            int iY = chartHeight - 1 - (int)((float) drawHeight * bins[index] / globalMax);
            xs[index+1] = iX;
            ys[index+1] = iY;
        }

        xs[bins.length + 1] = (int)shiftedXStart;
        ys[bins.length + 1] = chartHeight-1;

        ig.setColor(lineColor);

        if(!fill)
        {
            ig.setStroke(stroke);
            for (int iX = 0; iX < xs.length-1; iX++)
            {
                ig.drawLine(xs[iX], chartHeight, xs[iX], ys[iX]);
            }
        }
        else
        {
            ig.fillPolygon(new Polygon(xs, ys, xs.length));
        }


        ig.dispose();

        ImageUtils.saveImage(img, path, ImageFormat.JPG);
    }



    /**
     * Renders a histogram chart to file.
     * @param width the width
     * @param height the height
     * @param path the output path
     * @param verticalLines the vertical lines
     */
    public void saveChartSized(int width, int height, String path, @Nullable2 List<Integer> verticalLines)
    {
        saveChart(min, min + bins.length, width, height, path, backgroundColor, lineColor, false, lineStroke, verticalLines);
    }



    /**
     * Renders a histogram chart to file.
     * @param path the output path
     */
    public void saveChartDefault(String path)
    {
        int size = bins.length;
        saveChart(min, min + bins.length, size, size, path, backgroundColor, lineColor, false, lineStroke, null);
    }



    /**
     * Computes a moving sum over {@code n} neighbouring bins.
     * @param n the window width
     * @return the summed histogram.
     */
    private Histogram movingSum(int n)
    {
        int maxCount = Integer.MIN_VALUE;
        int totalCount = 0;
        int length = bins.length;
        int offset = n / 2;
        int[] summed = new int[length];

        for (int a1 = 0; a1 < length; a1++)
        {
            int aSum = 0;
            for (int a2 = 0; a2 < n; a2++)
            {
                int index = a1 - offset + a2;
                if(index >= 0 && index < length)
                {
                    aSum += bins[index];
                }
            }

            summed[a1] = aSum;

            if(aSum > maxCount)
            {
                maxCount = aSum;
            }

            totalCount += aSum;
        }

        return new Histogram(summed, this.min, this.max, this.binWidth, totalCount, maxCount);
    }



    /**
     * Extracts local peaks from the histogram.
     * @param averagingWidth the averaging width
     * @param applyThreshold the apply threshold
     * @param threshold the threshold
     * @return the computed result.
     */
    public Histogram extractPeaks(int averagingWidth, boolean applyThreshold, double threshold)
    {
        //remove false peaks
        Histogram summedHist = movingSum(averagingWidth);
        int[] summedBins = summedHist.getBins();
        int maxCount = summedHist.getMaxCount();

        int mid = averagingWidth / 2;
        //find peaks
        int globalMax = Integer.MIN_VALUE;
        int totalCount = 0;
        int arrLength = bins.length;
        int[] oscCounts = new int[arrLength];
        boolean[] peaks = new boolean[arrLength];

        for (int i = 0; i < arrLength; i++)
        {
            if(bins[i] > 0)
            {
                boolean isPeak = (i == 0 ? summedBins[1] <= summedBins[0] : (i == arrLength - 1 ? summedBins[i-1] < summedBins[i] : summedBins[i-1] <= summedBins[i] && summedBins[i+1] <= summedBins[i]));
                if(isPeak)
                {
                    oscCounts[i] = summedBins[i];
                    peaks[i] = true;

                    if(oscCounts[i] > globalMax)
                    {
                        globalMax = oscCounts[i];
                    }

                    totalCount++;
                }
            }
        }

        //remove tiny peaks
        if(applyThreshold)
        {
            int thresh = (int)(threshold * maxCount);
            for (int a1 = 0; a1 < oscCounts.length; a1++)
            {
                if(!peaks[a1])
                {
                    continue;
                }

                if(summedBins[a1] <= thresh)
                {
                    oscCounts[a1] = 0;
                    peaks[a1] = false;
                }
            }
        }

        //sort peaks by height, highest first
        List<Integer> peakHeights = new ArrayList<>();
        List<Integer> peakIndexes = new ArrayList<>();
        for (int a1 = 0; a1 < oscCounts.length; a1++)
        {
            if(!peaks[a1])
            {
                continue;
            }

            int value = oscCounts[a1];
            int insertIndex = -1;
            int a2 = 0;
            for (Integer currentVal : peakHeights)
            {
                if(value > currentVal)
                {
                    insertIndex = a2;
                    break;
                }
                a2++;
            }

            if(insertIndex == -1)
            {
                peakHeights.add(value);
                peakIndexes.add(a1);
                continue;
            }

            peakHeights.add(insertIndex, value);
            peakIndexes.add(insertIndex, a1);
        }

        //perform non-maxima suppression
        boolean[] isValidPeak = new boolean[arrLength];
        for (int a1 = 0; a1 < isValidPeak.length; a1++)
        {
            isValidPeak[a1] = false;
        }

        for (int a1 = 0; a1 < peakHeights.size(); a1++)
        {
            int aOriginalIndex = peakIndexes.get(a1);

            for(int a2 = -mid; a2 <= mid; a2++)
            {
                int indexToSuppress = aOriginalIndex + a2;
                if(indexToSuppress < 0 || indexToSuppress >= arrLength || a2 == 0 || isValidPeak[indexToSuppress])
                {
                    continue;
                }

                peaks[indexToSuppress] = false;
            }

            if(peaks[aOriginalIndex])
            {
                isValidPeak[aOriginalIndex] = true;
            }
        }

        //peak output histogram
        int[] peakHeightsList = new int[arrLength];
        globalMax = Integer.MIN_VALUE;
        totalCount = 0;
        for (int arrIndex = 0; arrIndex < peakHeightsList.length; arrIndex++)
        {
            int val = 0;
            if(peaks[arrIndex])
            {
                val = oscCounts[arrIndex];
            }
            peakHeightsList[arrIndex] = val;
            totalCount += val;

            if(val > globalMax)
            {
                globalMax = val;
            }
        }

        return new Histogram(peakHeightsList, this.min, this.max, this.binWidth, totalCount, globalMax);
    }



    /**
     * Parses text into a histogram.
     * @param data the text
     * @return a histogram.
     */
    public static Histogram fromText(String data)
    {
        Histogram histogram = new Histogram();
        histogram.parseText(data);

        return histogram;
    }



    /**
     * Updates this instance from text.
     * @param data the text
     */
    public void parseText(String data)
    {
        this.binWidth = 0;
        this.min = 0;
        this.max = 0;
        this.total = 0;
        this.maxCount = 0;
        this.bins = null;
        this.weightedSum = 0;

        int size = 0;
        String binData = "";

        String[] lines = data.split("\n");
        for (String line : lines)
        {
            String[] parts = line.split(labels[16]);
            String initialPart = parts[0];
            String secondPart = "";
            if(parts.length == 2)
            {
                secondPart = parts[1];
            }

            if (initialPart.equals(labels[5]))
            {
                this.min = Double.parseDouble(secondPart.trim());
            }
            else if (initialPart.equals(labels[11]))
            {
                this.max = Double.parseDouble(secondPart.trim());
            }
            else if (initialPart.equals(labels[8]))
            {
                this.binWidth = Double.parseDouble(secondPart.trim());
            }
            else if (initialPart.equals(labels[15]))
            {
                size = Integer.parseInt(secondPart.trim());
            }
            else if (initialPart.equals(labels[1]))
            {
                this.total = Long.parseLong(secondPart.trim());
            }
            else if (initialPart.equals(labels[14]))
            {
                this.maxCount = Integer.parseInt(secondPart.trim());
            }
            else if (initialPart.equals(labels[12]))
            {
                binData = secondPart.trim();
            }
            else if (initialPart.equals(labels[10]))
            {
                this.weightedSum = Double.parseDouble(secondPart.trim());
            }
        }

        if(size > 0)
        {
            this.bins = new int[size];
            if(!CollectionUtil.isEmpty(binData))
            {
                String[] parts = binData.split("");

                for(int t=0; t<parts.length; t++)
                {
                    this.bins[t] = Integer.parseInt(parts[t].trim());
                }
            }
        }
    }



    /**
     * Gets the summary text representation.
     * @return a list of string values.
     */
    public List<String> getSummary()
    {
        int size = bins.length;
        List<String> summary = new ArrayList<>();

        summary.add(labels[7] + size);
        summary.add(labels[0] + min);
        summary.add(labels[9] + max);
        summary.add(labels[6] + binWidth);
        summary.add(labels[2] + total);
        summary.add(labels[4] + weightedSum);
        summary.add(labels[3]+ maxCount);

        StringBuilder data = new StringBuilder();
        for(int t=0; t<size; t++)
        {
            data.append(bins[t]);
            if(t < size-1)
            {
                data.append("");
            }
        }

        summary.add(labels[13] + data.toString());
        return summary;
    }



    /**
     * Finds the non-empty bin nearest to the middle, searching towards both ends.
     * @param hintBin the count above which a bin is taken at once
     * @return the computed result.
     */
    public int findMedianBin(int hintBin)
    {
        int size = getBinCount();
        int median = size / 2;
        int peakHigh = findNearestPeak(getBins(), median, size - 1, size, median, true, hintBin);
        int peakLow = findNearestPeak(getBins(), median, 0, size, median, true, hintBin);

        return (Math.abs(peakHigh - median) < Math.abs(peakLow - median)) ? peakHigh : peakLow;
    }



    /**
     * Finds the first bin around a center whose count exceeds a threshold.
     * @param histogram the histogram
     * @param center the center bin index
     * @param offset the search distance from the center
     * @param index the bin count
     * @param fallbackBin the count a bin must exceed
     * @return the bin index, or -1 if none is found.
     */
    public static int findNearestNonEmpty(int[] histogram, int center, int offset, int index, int fallbackBin)
    {
        int step = 1;
        int low = Math.max(center - (step * offset), 0);
        int high = Math.min(center + (step * offset), index - 1);

        for (int zeb = low; zeb <= high; zeb++)
        {
            int count = histogram[zeb];
            if(count > 0 && count > fallbackBin)
            {
                return zeb;
            }
        }

        return -1;
    }



    /**
     * Finds nearest peak.
     * @param histogram the histogram
     * @param bestIndex the start bin index
     * @param center the end bin index
     * @param size the bin count
     * @param radius the fallback bin index, or -1 for none
     * @param greedy the greedy flag
     * @param minValue the minimum value threshold
     * @return the computed result.
     */
    public static int findNearestPeak(int[] histogram, int bestIndex, int center, int size, int radius, boolean greedy, int minValue)
    {
        int step = (center < bestIndex) ? -1 : 1;
        int nearestNonZero = radius;
        int bestVal = (radius != -1) ? histogram[nearestNonZero] : Integer.MIN_VALUE;

        for (int index = 0; index <= Math.abs(center - bestIndex); index++)
        {
            int zeb = bestIndex + (step * index);
            if(zeb >= 0 && zeb < size)
            {
                int count = histogram[zeb];

                if(count > 0)
                {
                    if(greedy && count > minValue)
                    {
                        return zeb;
                    }
                    else if(count > bestVal)
                    {
                        bestVal = count;
                        nearestNonZero = zeb;
                    }
                }
            }
        }

        return nearestNonZero;
    }

    static private final Color backgroundColor = Color.BLACK;
    static private final Color lineColor = Color.GREEN;
    static private final boolean debugEnabled = false;
    static private final Stroke lineStroke = new BasicStroke(1);
    /**
     * Decoded string table.
     */
    private static final String[] labels = decodeLabels();

    /**
     * Decodes the string table used by this class.
     * @return the decoded string table.
     */
    private static String[] decodeLabels()
    {
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 12;
        int position = -1;
        int key = 23;
        boolean secondPart = false;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // each following chunk length is stored in front of the chunk
            if ((position += chunkLength) < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (secondPart)
            {
                return decoded;
            }

            encoded = "";
            length = encoded.length();
            chunkLength = 9;
            position = -1;
            key = 122;
            secondPart = true;
        }
    }

    // ---------------------------------------------------------------- sample budget of a point render

    /** The filter sources whose nodes a sample histogram counts. */
    private List<FilterSource> sampleSources = new ArrayList<>();
    /** The points of the nodes counted in each bin. */
    private long[] binPoints;
    private long estimatedCount;
    private long selectedCount;

    /**
     * A sample histogram: the node weights (clamped to [0, 1]) of the sources' data in {@code size} bins, with the
     * points of the nodes counted per bin.
     */
    public Histogram(int size, List<FilterSource> sources)
    {
        this(size, 1.0 / size, 0.0);
        this.binPoints = new long[size];
        if (sources != null)
        {
            this.sampleSources = new ArrayList<>(sources);
        }
    }

    /** Counts the nodes the selector takes from each source (placed by the source), by weight, with their points. */
    public void build(Pickable selector)
    {
        this.estimatedCount = 0;
        this.selectedCount = 0;
        for (FilterSource source : this.sampleSources)
        {
            Pickable placed = source.createSelector(selector);
            if (placed == null)
            {
                continue;
            }
            source.project(node -> {
                if (!placed.test(node))
                {
                    return false;
                }
                double weight = Math.max(0.0, Math.min(1.0 - this.binWidth / 2, placed.applyAsDouble(node)));
                int bin = add(weight);
                if (bin >= 0 && bin < this.binPoints.length)
                {
                    this.binPoints[bin] += node.getPointCount();
                }
                this.estimatedCount += node.getPointCount();
                return true;
            });
        }
        this.selectedCount = this.estimatedCount;
    }

    /** The points of all counted nodes. */
    public long getEstimatedCount()
    {
        return this.estimatedCount;
    }

    /** Takes the bins from the heaviest weight down while their points fit in the budget. */
    public void setBudget(long budget)
    {
        long taken = 0;
        for (int bin = this.binPoints.length - 1; bin >= 0; bin--)
        {
            if (taken + this.binPoints[bin] > budget)
            {
                break;
            }
            taken += this.binPoints[bin];
        }
        this.selectedCount = taken;
    }

    /** The points of the nodes within the budget. */
    public long getSelectedCount()
    {
        return this.selectedCount;
    }

    /** The share of the counted points within the budget, scaled to the bin count (the samples a pixel may take). */
    public double getSamplesPerPixel()
    {
        return this.estimatedCount == 0 ? 0.0 : (double) this.selectedCount / this.estimatedCount * this.bins.length;
    }
}
