package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * A histogram of the nodes a view would load: the candidates are binned by their weight (from 0 to
 * the maximum weight), each bin counting its nodes and summing their levels. It draws itself as a bar
 * image, as {@link Histogram2} does for the tiles.
 */
public class CandidateHistogram {

    private final int binCount;
    private final double maxWeight;
    private final long[] sums;
    private final long[] counts;
    private long totalSum;
    private int totalCount;

    public CandidateHistogram(int binCount, double maxWeight) {
        // At least one bin, and a non-positive maximum weight becomes 1, so the bin division never
        // divides by zero.
        this.binCount = Math.max(1, binCount);
        this.maxWeight = maxWeight > 0.0 ? maxWeight : 1.0;
        this.sums = new long[this.binCount];
        this.counts = new long[this.binCount];
    }

    /** Bins the candidates anew: those of weight above zero count, the heaviest in the last bin. */
    public void setSamples(List<WeightedCandidate> samples) {
        java.util.Arrays.fill(sums, 0L);
        java.util.Arrays.fill(counts, 0L);
        totalSum = 0;
        totalCount = 0;
        if (samples == null) {
            return;
        }
        for (WeightedCandidate candidate : samples) {
            // The negated test also drops NaN weights, which a plain weight <= 0 test would let
            // through.
            if (candidate == null || candidate.getNode() == null || !(candidate.weight > 0.0)) {
                continue;
            }
            // With 10 bins and a maximum of 2, weight 0.5 gives 10 * 0.5 / 2 = 2.5, so bin 2.
            // Weights of 2 or more give 10, clamped to bin 9.
            int bin = (int) Math.min(binCount - 1, binCount * Math.min(candidate.weight, maxWeight) / maxWeight);
            int level = candidate.getNode().getLevel();
            sums[bin] += level;
            counts[bin]++;
            totalSum += level;
            totalCount++;
        }
    }

    public long getTotalSum() {
        return totalSum;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Draws the bars, res pixels wide each and h high: the sums of levels (sumsShown) or the node counts, on a
     * log scale with logScale; bars above maxTarget times the highest are red. A red column marks where the sum
     * counted from the left passes selectSum and from the right passes selectEndSum (none for 0). The image is
     * reused when it has the size.
     */
    public BufferedImage render(int h, BufferedImage image, boolean sumsShown, int res, double maxTarget,
            long selectSum, long selectEndSum, boolean logScale) {
        int step = Math.max(1, res);
        int height = Math.max(1, h);
        int w = binCount * step;
        if (image == null || image.getWidth() != w || image.getHeight() != height) {
            image = new BufferedImage(w, height, BufferedImage.TYPE_INT_RGB);
        }
        double[] values = new double[binCount];
        double max = 0.0;
        for (int i = 0; i < binCount; i++) {
            double v = sumsShown ? sums[i] : counts[i];
            // log10(v + 1) keeps a bin of one node visible (0.30) and leaves empty bins at 0.
            values[i] = logScale ? (v > 0 ? Math.log10(v + 1.0) : 0.0) : v;
            max = Math.max(max, values[i]);
        }
        // A maxTarget above 1 acts as 1, and 0 or less leaves limit at max. In both cases no bar
        // is red.
        double limit = maxTarget > 0.0 ? max * Math.min(maxTarget, 1.0) : max;
        int white = Color.WHITE.getRGB();
        int black = Color.BLACK.getRGB();
        int red = Color.RED.getRGB();
        for (int x = 0; x < w; x++) {
            double v = values[x / step];
            int barColor = v > limit ? red : black;
            // Heights are scaled so the highest bar fills the image. When all bins are empty,
            // nothing is drawn.
            int top = max > 0.0 ? (int) Math.round(v * height / max) : 0;
            for (int y = 0; y < height; y++) {
                // y is flipped so bars grow up from the bottom row.
                image.setRGB(x, height - y - 1, y < top ? barColor : white);
            }
        }
        if (selectSum > 0) {
            markColumn(image, selectSum, true, step, red);
        }
        if (selectEndSum > 0) {
            markColumn(image, selectEndSum, false, step, red);
        }
        return image;
    }

    private void markColumn(BufferedImage image, long target, boolean fromLeft, int step, int color) {
        long sum = 0;
        for (int i = 0; i < binCount; i++) {
            int bin = fromLeft ? i : binCount - 1 - i;
            sum += sums[bin];
            // Always runs over the sums of levels, even when counts are shown. It marks the first
            // bin where the running sum exceeds the target, and nothing if the total never does.
            if (sum > target) {
                int x = bin * step;
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, color);
                }
                return;
            }
        }
    }
}
