package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A source of points (items) that can be read, every n-th one, once it is ready: the twin of {@link Queryable} over
 * items. Sources can be narrowed with a filter and picked along a ray.
 */
public interface ItemQueryable {

    /** Number of points the source holds. */
    long count();

    boolean isReady();

    boolean isAvailable();

    /** Completes with true once the source can be read, or false if it cannot. */
    CompletableFuture<Boolean> isReadyAsync();

    /** Every n-th point of the source, from the first on. */
    Iterator<Item> everyNth(int n);

    String getTag();

    /**
     * Every step-th point, as a stream. Sources that keep absolute positions apart from relative ones override this;
     * the default reads everyNth.
     */
    default Stream<Item> stream(final int step, final boolean absolute) {
        final Iterator<Item> points = this.everyNth(step);
        // A null iterator from everyNth gives an empty stream rather than an exception; the stream
        // is sequential and ordered.
        return points == null ? Stream.empty()
                : StreamSupport.stream(Spliterators.spliteratorUnknownSize(points, Spliterator.ORDERED), false);
    }

    /** This source narrowed to the points the predicate accepts. */
    default ItemQueryable filter(final Predicate<? super Item> predicate) {
        final ItemQueryable base = this;
        return new ItemQueryable() {
            @Override
            public long count() {
                // The base's count, not the number of points the predicate accepts.
                return base.count();
            }

            @Override
            public boolean isReady() {
                return base.isReady();
            }

            @Override
            public boolean isAvailable() {
                return base.isAvailable();
            }

            @Override
            public CompletableFuture<Boolean> isReadyAsync() {
                return base.isReadyAsync();
            }

            @Override
            public Iterator<Item> everyNth(final int n) {
                // Goes through stream so the predicate applies; base.everyNth would bypass the
                // filter.
                return this.stream(n, false).iterator();
            }

            @Override
            public Stream<Item> stream(final int step, final boolean absolute) {
                // Keeps the base's own stream, including any absolute-position override, and
                // filters after it.
                return base.stream(step, absolute).filter(predicate);
            }

            @Override
            public String getTag() {
                return base.getTag();
            }
        };
    }

    /**
     * Of every step-th point, the one nearest to the ray from origin along direction: within tolerance of the ray,
     * between minDist and maxDist along it, accepted by the filter and, with normals, having a normal. Null if none.
     */
    default Item pickNearest(final Point3dExt origin, final Vector3dExt direction, final double maxDist,
            final double minDist, final double tolerance, final int step, final boolean withNormals,
            final Predicate<? super Item> filter) {
        final Iterator<Item> points = this.everyNth(step);
        // A zero direction can't be normalized, so it also yields null.
        if (points == null || origin == null || direction == null || direction.length() == 0) {
            return null;
        }
        final Vector3dExt unit = new Vector3dExt(direction);
        unit.normalize();
        Item best = null;
        double bestAlong = Double.POSITIVE_INFINITY;
        while (points.hasNext()) {
            final Item item = points.next();
            if (item == null || (filter != null && !filter.test(item)) || (withNormals && item.getNormal() == null)) {
                continue;
            }
            final double dx = item.getX() - origin.x;
            final double dy = item.getY() - origin.y;
            final double dz = item.getZ() - origin.z;
            // Distance along the ray: the offset projected onto the unit direction.
            final double along = dx * unit.x + dy * unit.y + dz * unit.z;
            // Squared distance from the ray is |d|² minus along², compared with tolerance² to
            // avoid a square root. E.g. offset (3,4,0) on a ray along x: along 3, off-ray 16, kept
            // when tolerance is at least 4.
            if (along < minDist || along > maxDist || dx * dx + dy * dy + dz * dz - along * along > tolerance * tolerance) {
                continue;
            }
            // Nearest means smallest distance along the ray; on a tie the first point met is kept.
            if (along < bestAlong) {
                bestAlong = along;
                best = item;
            }
        }
        return best;
    }
}
