package unnamed;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Reads the stations of a scan as points: each station's position placed by the transform, numbered in reading order
 * and passed through the mapper when there is one. The same reusable record is filled and returned for every point.
 */
final class SampleIterator implements Iterator<PositionedColor> {

    private final SceneTask owner;
    private final Matrix4dExt transform;
    /**
     * One record is refilled on every call to next, so a caller keeping points must copy them
     * before advancing.
     */
    private final ColoredVertex reusable;
    private final Iterator<?> entities;
    @SuppressWarnings("rawtypes")
    private final Function mapper;
    private final File file;
    private final int index;
    private long offset;

    @SuppressWarnings("rawtypes")
    SampleIterator(SceneTask owner, Matrix4dExt transform, ColoredVertex reusable, Iterator<?> entities,
            Function mapper, File file, int index) {
        this.owner = owner;
        this.transform = transform;
        this.reusable = reusable;
        this.entities = entities;
        this.mapper = mapper;
        this.file = file;
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        return entities.hasNext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public PositionedColor next() {
        if (!hasNext()) {
            // The message names the task and the file being read.
            throw new NoSuchElementException(owner.getName() + " " + file);
        }
        // The cast throws ClassCastException if the source yields anything other than an Entity.
        Entity entity = (Entity) entities.next();
        Point3dExt position = new Point3dExt(entity.getPosition());
        if (transform != null) {
            transform.transform(position);
        }
        // Coordinates are narrowed to float here.
        reusable.setPosition((float) position.x, (float) position.y, (float) position.z, 0);
        // offset counts points returned from 0 upward; index is the same for every point of this
        // iterator.
        reusable.setOverlay(offset++, index);
        return mapper != null ? (PositionedColor) mapper.apply(reusable) : reusable;
    }
}
