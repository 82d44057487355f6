/*
 * Serves a fixed in-memory list of positioned colors as a queryable store. refine filters and
 * samples the list into a caller's result list, and createFeature picks the nearest matching item
 * along a ray. The iterators read either the whole list or every n-th item. Both queries return at
 * once when the list is null or empty, or when the combined tag filter can match nothing. Most
 * descriptive methods return constants or null, and the model is the geometry root given at
 * construction.
 */
package unnamed;

import app.effect.SelectionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A collection that returns a fixed list of positioned colors.
 */
public class ListStore extends AbstractStore implements Queryable {

    //region [ Fields ]──────────────────────────────────────────────────────────

    private Geometry2 root;
    /**
     * Held as given and may be null; getCount reports null as zero and iteratorFrom treats it as
     * no items.
     */
    private List<PositionedColor> items;

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Constructor ]─────────────────────────────────────────────────────

    public ListStore(List<PositionedColor> items, Geometry2 root) {
        this.items = items;
        this.root = root;
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Methods ]─────────────────────────────────────────────────────────

    public Stream<PropertyKey> stream() {
        return Stream.empty(); 
    }

    public String getTitle() {
        return null;
    }

    public Object lookup(String path, String... fallback) {
        return null;
    }

    public Collection<MenuEntry2> findAll(MouseTarget target) {
        return null;
    }

    @Override
    public Geometry2 createModel() {
        return root;
    }

    @Override
    public void reset() {
    }

    @Override
    public String describe() {
        return root != null ? root.getName() : null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Palette2 createCursor() {
        return null;
    }

    @Override
    public void refine(List<SceneElement> tagsInclude, List<SceneElement> tagsExclude, List<PositionedColor> outResult, boolean dynamicScale, int maxRadius, Function<? super PositionedColor, PositionedColor> transform, int limit) {
        if (CollectionUtil.isEmpty(items))
            return;

        Queryable desc = this;

        var filter = SelectionFilter.combinePredicates(tagsInclude, tagsExclude, Filter.UNION,null, null);
        if (filter == SelectionFilter.MATCH_NONE)
            return;

        // A null filter means no tag restriction, so the store is queried without a filter.
        if (filter != null)
            desc = desc.filter(filter);

        // With dynamic scaling, only items whose radius is at most maxRadius stay; for example,
        // maxRadius 4 keeps radius 4 and drops radius 5.
        if (dynamicScale)
            desc = desc.filter(it -> it.getRadius() <= maxRadius);

        // Sampled items are transformed and appended; outResult is never cleared, so its earlier
        // contents remain.
        var buffer = desc.sample(limit, true).map(transform).collect(Collectors.toList());
        if(!CollectionUtil.isEmpty(buffer))
            outResult.addAll(buffer);
    }

    @Override
    public PositionedColor createFeature(geometry.Point3dExt referencePoint, geometry.Vector3Ext ray, double interactionWeight, double interactionWeight2, float distanceTolerance, boolean sampleColors, int minSamples, int maxSamples, Entity entry, boolean targetSelection, List<SceneElement> tagsInclude, Filter mode, List<SceneElement> tagsExclude, Predicate<PositionedColor> customFilter) {
        var active = AbstractStore.getFlag();
        if (CollectionUtil.isEmpty(items))
            return null;
        // maxSamples is used only to choose the perspective tolerance in pick: a value of 2 scales
        // the tolerance by depth.
        var weighted = maxSamples == 2;

        var filter = SelectionFilter.combinePredicates(tagsInclude, tagsExclude, mode, customFilter, null);
        if (filter == SelectionFilter.MATCH_NONE)
            return null;

        // filter by level
        if (entry != null) {
            // Restricts matches to items whose layer equals the entry's id.
            Predicate<PositionedColor> segment = it -> it.getLayer() == entry.getId();
            if (filter == null) {
                filter = segment;
                if (active)
                    filter = filter.and(segment);
            } else {
                filter = filter.and(segment);
            }
        }
        // interactionWeight and interactionWeight2 become the depth bounds, PickSupport.angle
        // becomes the tolerance, and level 1 reads every item.
        return pick(referencePoint, ray, interactionWeight, interactionWeight2, PickSupport.angle,1,weighted, filter);
    }

    //region [ Description ]──────────────────────────────────────────────────────

    public boolean isOpen() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public CompletableFuture<Boolean> whenReady() {
        return CompletableFuture.completedFuture(isOpen());
    }

    @Override
    public long getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public String getName() {
        return null;
    }

    /** The items are kept in a list, so any of them can be read by its index. */
    @Override
    public boolean isSeekable() {
        return true;
    }

    /** The list is fixed: points can't be written to it. */
    @Override
    public boolean isWritable() {
        return false;
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Misc ]────────────────────────────────────────────────────────────

    /**
     * The item accepted by the filter that lies nearest along the ray, between the two depths, within the tolerance
     * of the ray (a tolerance per unit of depth when perspective); items are read every level-th one. Null if none.
     */
    private PositionedColor pick(geometry.Point3dExt origin, geometry.Vector3Ext direction, double minDepth, double maxDepth,
            double tolerance, int level, boolean perspective, Predicate<PositionedColor> filter) {
        PositionedColor best = null;
        double bestDepth = Double.POSITIVE_INFINITY;
        Iterator<PositionedColor> points = sampledIterator(level);
        while (points != null && points.hasNext()) {
            PositionedColor point = points.next();
            double dx = point.getX() - origin.x;
            double dy = point.getY() - origin.y;
            double dz = point.getZ() - origin.z;
            // This is the dot product of the offset with the direction; with a unit direction, it
            // is the distance along the ray.
            double depth = dx * direction.x + dy * direction.y + dz * direction.z;
            // Items outside the depth range, or not nearer than the best item so far, are skipped
            // before the square root and the filter test, so a tie keeps the earlier item.
            if (depth < minDepth || depth > maxDepth || depth >= bestDepth) {
                continue;
            }
            // The distance from the ray follows by Pythagoras, clamped at zero against rounding.
            // For example, origin 0, direction (0,0,1) and item (3,4,10) give depth 10 and offAxis
            // 5, which a perspective tolerance of 0.6 accepts because 5 < 6.
            double offAxis = Math.sqrt(Math.max(0.0, dx * dx + dy * dy + dz * dz - depth * depth));
            if (offAxis < tolerance * (perspective ? depth : 1.0) && (filter == null || filter.test(point))) {
                best = point;
                bestDepth = depth;
            }
        }
        return best;
    }

    /** The items from the index on; none without items. */
    @Override
    public Iterator<PositionedColor> iteratorFrom(int index) {
        if (items == null)
            return java.util.Collections.emptyIterator();
        // The start index is clamped to 0..size, so size 5 with index 9 gives an empty iterator.
        // The sublist is copied into a new list before iterating.
        return new ArrayList<>(items.subList(Math.min(Math.max(index, 0), items.size()), items.size())).iterator();
    }

    /** Every limit-th item (all of them for a limit of 1). */
    public Iterator<PositionedColor> sampledIterator(int limit) {
        var checkFirst = AbstractStore.isNotFlag();
        if (items == null)
            return null;
        // A limit of 1 iterates the backing list itself, not a copy.
        if (limit == 1)
            return items.iterator();

        // create list
        List<PositionedColor> list = new ArrayList<>();
        var i = 0;
        // Either branch takes index 0, since 0 % limit is 0; for example, limit 3 over 7 items
        // keeps indices 0, 3 and 6. A limit of zero makes the modulo throw ArithmeticException.
        if (!checkFirst) {
            if (i % limit == 0)
                list.add(items.get(i));
            i++;
        }
        for (; i < items.size(); ++i)
            if (i % limit == 0)
                list.add(items.get(i));
        return list.iterator();
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
}
