/*
 * Mutable point implementing PrimitiveSink. Format readers push position, colour, classification,
 * type, index, width and extra long values into it through the setters, and consumers read them
 * back through the getters. Colour is one packed ARGB int: setColor, setColorBytes and setMode
 * replace it whole, while setOpacity changes it through ColorConverter.withChannel, so the last
 * call decides. openPoints binds one record to a buffer and a PointFormat and returns a
 * PointChunkIterator that refills it for each chunk. The copy constructor, copyScaled and
 * copyInverted make new records when a value must outlive the next read.
 */
package unnamed;

import app.graphics.FilterMode;
import geometry.Point3dExt;
import geometry.Point3fExt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class PointRecord implements PrimitiveSink{

    private Point3fExt position = new Point3fExt();
    private int classification = 0;
    private FilterMode format = FilterMode.UNDEFINED;
    private int color = 0;
    private int sourceId;
    private float intensity;
    private long[] extraValues;

    /**
     * No method in this class reads or writes these public fields; the copy constructor leaves
     * them at these defaults.
     */
    public Beam start = null, end = null;
    public int startIndex = -1, endIndex = -1;
    public String name = null, description = null;
    public int minIndex = -1, maxIndex = -1;
    public double minDist = Double.POSITIVE_INFINITY, maxDist = Double.POSITIVE_INFINITY, avgDist = Double.POSITIVE_INFINITY;
    public Point3dExt center = null, minCorner = null, maxCorner = null, scale = null, offset = null;
    public ArcSegment material = null;

    @Override
    public double getX() {
        return position.x;
    }

    @Override
    public double getY() {
        return position.y;
    }

    @Override
    public double getZ() {
        return position.z;
    }

    @Override
    public float getAlpha() {
        // Divides the alpha byte by 255, so 255 gives 1.0 and 128 about 0.502.
        return (float) getAlphaByte() / 255;
    }

    @Override
    public int getAlphaByte() {
        return ColorConverter.getChannel(color, ColorChannel.ALPHA);
    }

    @Override
    public int getArgb() {
        return this.color;
    }

    @Override
    public int getLayer() {
        return classification;
    }

    @Override
    public FilterMode getType() {
        return format;
    }

    @Override
    public void setIndex(int index) {
        this.sourceId = index;
    }

    @Override
    public int getIndex() {
        return this.sourceId;
    }

    /**
     * An index past the end of the array, or any index when no extras are set, reads as 0 rather
     * than throwing.
     */
    @Override
    public long getLongAt(int index) {

        if(extraValues != null && index < extraValues.length)
            return extraValues[index];

        return 0;
    }

    @Override
    public long[] getLongs() {
        return extraValues;
    }

    /**
     * Radius and width share the intensity field, so setWidth(1.5f) makes this return 1.5.
     */
    @Override
    public float getRadius() {
        return intensity;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
    }

    @Override
    public void setMode(int mode) {
        this.color = mode;
    }

    @Override
    public void setColor(int r, int g, int b, int a) {
        this.color = ColorConverter.packArgb(r, g, b, a);
    }

    @Override
    public void setColorBytes(byte r, byte g, byte b, byte a) {
        this.color = ColorConverter.packBytes(r, g, b, a);
    }

    @Override
    public void setLevel(int level) {
        this.classification = level;
    }
    @Override
    public void setMaterial(FilterMode format) {
        this.format = format;
    }
    /**
     * Maps size onto the alpha byte with truncation: 0.5 gives (int) 127.5, which is 127.
     */
    @Override
    public void setSize(float size) {
        setOpacity((int) (size * 0xFF));
    }

    @Override
    public void setOpacity(int alpha) {
        this.color = ColorConverter.withChannel(this.color, ColorChannel.ALPHA, alpha);
    }

    /**
     * Grows the extras array on demand. With length 2 and index 4, a new length-5 array is made,
     * the two old values are copied, and slots 2 and 3 stay 0. A null or empty array is first
     * replaced by one of length index + 1.
     */
    @Override
    public void setOffset(long value, int index) {
        if(extraValues == null || extraValues.length == 0)
            extraValues = new long[index + 1];

        //Increase length of array
        if(index >= extraValues.length) {

            long[] old = extraValues;
            extraValues = new long[index + 1];
            for (int i = 0; i < old.length; i++)
                extraValues[i] = old[i];
        }
        extraValues[index] = value;
    }

    /**
     * Null clears the extras. An array of the same length is overwritten in place, which keeps the
     * array openPoints preallocated. Any other length is replaced by a clone, so later changes to
     * data do not reach this record.
     */
    @Override
    public void setData(long[] data) {

        if(data == null) {
            this.extraValues = null;
            return;
        }

        if(extraValues != null && extraValues.length == data.length) {
            for (int i = 0; i < data.length; i++) {
                extraValues[i] = data[i];
            }
        } else {
            extraValues = data.clone();
        }
    }

    @Override
    public void setWidth(float width) {
        this.intensity = width;
    }

    public PointRecord(){ }

    /**
     * Copies the position by clone, plus layer, type, colour, index and a new copy of the extras
     * array. Intensity and the public fields are not carried over and keep their defaults.
     */
    public PointRecord(PositionedColor p) {
        this.position = (Point3fExt) p.getFloatPosition().clone();
        this.classification = p.getLayer();
        this.format = p.getType();
        this.color = p.getArgb();
        this.sourceId = p.getIndex();
        long[] longs = p.getLongs();
        this.extraValues = longs == null ? null : longs.clone();
    }

    /**
     * The returned iterator reuses this one record for every element. Extras are preallocated to
     * the header's count so readers can fill them. chunkSize covers numberOfPoints records; for
     * example, 4 points of 28 bytes give 112. The reader reads straight from buf when
     * format.usesBuffer() is true, and otherwise goes through a CountingDataInput built on buf.
     */
    public static Iterator<PositionedColor> openPoints(int numberOfPoints,
                                                       ByteBuffer buf,
                                                       PointFormat format) {

        PointRecord record = new PointRecord();
        int size = format.recordSize();
        int extraCount = format.header().extraValueCount();

        if(extraCount > 0)
            record.setData(new long[extraCount]);

        int chunkSize = numberOfPoints * size;

        //Create return method pointer,
        final ThrowingRunnable<IOException> reader;
        if (format.usesBuffer()) {
            reader = () -> format.readInto(buf, record);
        } else {
            CountingDataInput input = CollectionUtil.bufferInput(buf);
            reader = () -> format.readInto(input, record);
        }

        return new PointChunkIterator(reader, numberOfPoints, buf, size, record, chunkSize);
    }

    /**
     * Works on a copy, so this record keeps its own position. It passes the copy's position to
     * TransformUtils.multiplyByFlipX3Inverse; copyInverted does the same with multiplyByFlipX3.
     */
    @Override
    public PositionedColor copyScaled() {
        PointRecord pt = new PointRecord(this);
        TransformUtils.multiplyByFlipX3Inverse(pt.position);
        return pt;
    }

    @Override
    public PositionedColor copyInverted() {
        PointRecord pt = new PointRecord(this);
        TransformUtils.multiplyByFlipX3(pt.position);
        return pt;
    }
}
