package unnamed;

import java.awt.Color;
import java.util.Iterator;
import java.util.function.Consumer;

/**
 * <p>Iterates over the samples of a panel block by block, so that the whole
 * panel does not have to be held in memory at once.</p>
 * <p>Every sample is turned into a point, which is reused between calls, and
 * the progress is reported to a consumer.</p>
 */
public final class RasterIterator implements Iterator<ColoredPoint> {
        /**
         * The source panel being read.
         */
        final Dataset source;
        /**
         * The channel indices read for every point.
         */
        private final int redBand, greenBand, blueBand, alphaBand, valueBand, yBand, xBand,
                rowIndex, colIndex;
        /**
         * Whether the position is set directly from the channel values, and
         * whether color and size are read.
         */
        private final boolean withVector, withColor, withValue;

        private long total;

        private Consumer<Double> progress;
        private final Iterator<SampleTable> blockIterator;
        SampleTable currentBlock;
        ColoredPoint current = new ColoredPoint();
        /**
         * The next sample to be read.
         */
        int offset = 0;
        long consumed = 0;

        /**
         * Creates a new instance reading the specified channels of the source.
         *
         * @param source The source panel being read.
         * @param value The channel of the value.
         * @param lat The channel of the first coordinate.
         * @param lon The channel of the second coordinate.
         * @param red The channel of the red component.
         * @param green The channel of the green component.
         * @param blue The channel of the blue component.
         * @param alpha The channel of the size.
         * @param row The channel of the row index.
         * @param col The channel of the column index.
         * @param progressBar Receives the progress.
         * @param blockIndex Passed on to the block iterator of the source.
         */
        RasterIterator(Dataset source, int value, int lat, int lon, int red, int green, int blue, int alpha, int row, int col, Consumer progressBar, int blockIndex, boolean withVector, boolean withColor, boolean withValue) {
                this.source = source;
                this.total = source.getLimit();
                this.valueBand = value;
                this.yBand = lat;
                this.xBand = lon;
                this.redBand = red;
                this.greenBand = green;
                this.blueBand = blue;
                this.alphaBand = alpha;
                this.rowIndex = row;
                this.colIndex = col;
                this.withVector = withVector;
                this.withColor = withColor;
                this.withValue = withValue;
                this.progress = progressBar;
                blockIterator = source.blocks(blockIndex);
        }

        /**
         * Skips the given number of points.
         *
         * @param pointCount the number of points to skip.
         * @return whether the operation was successful (false if the end was
         * reached or there was an error).
         */
        public boolean skip(int pointCount) {
                try {
                        int remaining = pointCount;
                        if (currentBlock != null || this.nextBlock()) {
                                while (true) {
                                        if (currentBlock == null || offset + remaining >= currentBlock.cursor) {
                                                remaining -= currentBlock.cursor - offset;
                                                if (!this.nextBlock()) {
                                                        break;
                                                }
                                                continue;
                                        }

                                        offset += remaining;
                                        return true;
                                }
                        }

                        return false;
                } catch (ArrayIndexOutOfBoundsException e) {
                        throw assertFail(e);
                }
        }

        /**
         * Helper method to implement reading the next block.
         *
         * @return whether the operation was successful.
         */
        public boolean nextBlock() {
                try {
                        consumed += offset;
                        // Start from beginning
                        offset = 0;
                        if (blockIterator.hasNext()) {
                                try {
                                        currentBlock = blockIterator.next();
                                } catch (ArrayIndexOutOfBoundsException e) {
                                        Log.logger.error(Log.describe(e));
                                        return false;
                                } catch (Exception e) {
                                        Log.logger.error(Log.describe(e));
                                        return false;
                                }
                                this.progress.accept((double) consumed / total);

                                return null != currentBlock;
                        } else {
                                progress.accept(1d);
                                return false;
                        }
                } catch (ArrayIndexOutOfBoundsException e) {
                        throw assertFail(e);
                }
        }

        /**
         * Retrieves the next item and changes to point to the following one.
         */
        @Override
        public ColoredPoint next() {
                int debugFlag = ByteOrderConfig.controlFlag();
                try {
                        if (hasNext()) {
                                if (withVector) {
                                        double value = currentBlock.getByIndex(offset, valueBand).doubleValue(),
                                                lat = currentBlock.getByIndex(offset, yBand).doubleValue(), lon = currentBlock.getByIndex(offset, xBand).doubleValue();
                                        current.setPosition(value, lat, lon);
                                }
                                // With a non-zero flag both branches run
                                if (!withVector || debugFlag != 0) {
                                        double valueBandVal = currentBlock.getByIndex(offset, valueBand).doubleValue(), yBandVal = currentBlock.getByIndex(offset, yBand).doubleValue(), xBandVal = currentBlock.getByIndex(offset, xBand).doubleValue();
                                        CoordTransform.toDirection(yBandVal, xBandVal, current.getPosition());
                                        current.getPosition().scale(valueBandVal);
                                }

                                if (withColor) {
                                        int red = currentBlock.getByIndex(offset, redBand).intValue();
                                        int green = currentBlock.getByIndex(offset, greenBand).intValue();
                                        int blue = currentBlock.getByIndex(offset, blueBand).intValue();
                                        current.setColor(new Color(red, green, blue));
                                }

                                if (withValue) {
                                        Double alpha = currentBlock.getByIndex(offset, alphaBand).doubleValue();
                                        current.setSize(alpha);
                                }

                                boolean hasCells = source.hasValidSize();
                                if (hasCells) {
                                        current.height = currentBlock.getByIndex(offset, rowIndex).intValue();
                                        current.width = currentBlock.getByIndex(offset, colIndex).intValue();
                                }
                                if (!hasCells || debugFlag != 0) {
                                        current.height = -1;
                                        current.width = -1;
                                }

                                // Advance to the next sample
                                offset++;
                                return current;
                        }

                        return null;
                } catch (ArrayIndexOutOfBoundsException e) {
                        throw assertFail(e);
                }
        }

        /**
         * Checks whether there are any more points or if the end was reached.
         *
         * @return Whether there are any other points.
         */
        @Override
        public boolean hasNext() {
                try {
                        return (currentBlock != null && offset < currentBlock.cursor)
                                ? true : this.nextBlock();
                } catch (ArrayIndexOutOfBoundsException e) {
                        throw assertFail(e);
                }
        }

        private static ArrayIndexOutOfBoundsException assertFail(ArrayIndexOutOfBoundsException e) {
                return e;
        }
}
