package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

import java.awt.Color;
import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Reads the points of the data sets of a point file, one data set after the other: each point placed by the
 * transform, with its colour and size, numbered in reading order and passed through the mapper when there is one.
 * The same reusable record is filled and returned for every point.
 */
final class ShapeIterator implements Iterator<PositionedColor> {

    private final ShapeSource owner;
    private final Matrix4dExt transform;
    private final MutableStyle reusable;
    private final Iterator<?> dataSets;
    @SuppressWarnings("rawtypes")
    private final Function mapper;
    private final File file;
    private final int index;
    private RasterIterator points;
    private long offset;

    @SuppressWarnings("rawtypes")
    ShapeIterator(ShapeSource owner, Matrix4dExt transform, MutableStyle reusable, Iterator<?> dataSets,
            Function mapper, File file, int index) {
        this.owner = owner;
        this.transform = transform;
        this.reusable = reusable;
        this.dataSets = dataSets;
        this.mapper = mapper;
        this.file = file;
        this.index = index;
    }

    /** True while the current data set, or one of the data sets after it, has a point left. */
    @Override
    public boolean hasNext() {
        // This may consume several data sets in one call. It skips entries that are not a Panel
        // and panels whose renderer is null or has no point left.
        while (points == null || !points.hasNext()) {
            if (!dataSets.hasNext()) {
                return false;
            }
            Object next = dataSets.next();
            points = next instanceof Panel panel ? panel.createRenderer(null) : null;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PositionedColor next() {
        // Calling hasNext here also advances into the next data set when the current one is
        // exhausted.
        if (!hasNext()) {
            throw new NoSuchElementException(owner.getName() + " " + file);
        }
        ColoredPoint point = points.next();
        // The transform is applied to a new double-precision point, not to the point read from the
        // renderer.
        Point3dExt position = new Point3dExt(point.getX(), point.getY(), point.getZ());
        if (transform != null) {
            transform.transform(position);
        }
        // Positions are narrowed to float after transforming in double precision.
        reusable.setPosition((float) position.x, (float) position.y, (float) position.z);
        Color color = point.getColor();
        // A point without a colour keeps the colour of the previous point in the reused record.
        if (color != null) {
            reusable.setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
        }
        Double size = point.getSize();
        // A point without a size keeps the previous size in the same way.
        if (size != null) {
            reusable.setSize(size.floatValue());
        }
        // The offset runs across all data sets and is never reset per set, while index stays the
        // same for every point.
        reusable.setOffset(offset++, index);
        // The same record is refilled on each call, so a caller keeping points must copy them
        // before calling next again.
        return mapper != null ? (PositionedColor) mapper.apply(reusable) : reusable;
    }
}
