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
    private List<PositionedColor> items;

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Constructor ]─────────────────────────────────────────────────────

    public ListStore(List<PositionedColor> items, Geometry2 root) {
        this.items = items;
        this.root = root;
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Methods ]─────────────────────────────────────────────────────────

    @Override
    public Stream<PropertyKey> stream() {
        return Stream.empty(); 
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Object lookup(String path, String... fallback) {
        return null;
    }

    @Override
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

        if (filter != null)
            desc = desc.filter(filter);

        if (dynamicScale)
            desc = desc.filter(it -> it.isWithinRadius(maxRadius));

        var buffer = desc.sample(limit, true).map(transform).collect(Collectors.toList());
        if(!CollectionUtil.isEmpty(buffer))
            outResult.addAll(buffer);
    }

    @Override
    public PositionedColor createFeature(geometry.Point3 referencePoint, AppContext2.Shape3 ray, double interactionWeight, double interactionWeight2, float distanceTolerance, boolean sampleColors, int minSamples, int maxSamples, Entity entry, boolean targetSelection, List<SceneElement> tagsInclude, Filter mode, List<SceneElement> tagsExclude, Predicate<PositionedColor> customFilter) {
        var active = AbstractStore.getFlag();
        if (CollectionUtil.isEmpty(items))
            return null;
        var weighted = maxSamples == 2;

        var filter = SelectionFilter.combinePredicates(tagsInclude, tagsExclude, mode, customFilter, null);
        if (filter == SelectionFilter.MATCH_NONE)
            return null;

        // filter by level
        if (entry != null) {
            Predicate<PositionedColor> segment = it -> it.getLayer() == entry.getLayer();
            if (filter == null) {
                filter = segment;
                if (active)
                    filter = filter.and(segment);
            } else {
                filter = filter.and(segment);
            }
        }
        return pick(referencePoint, ray, interactionWeight, interactionWeight2, PickSupport.angle,1,weighted, filter);
    }

    //region [ Description ]──────────────────────────────────────────────────────

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public CompletableFuture<Boolean> readyFuture() {
        return CompletableFuture.completedFuture(isOpen());
    }

    @Override
    public long count() {
        return items != null ? items.size() : 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Misc ]────────────────────────────────────────────────────────────

    @Override
    public Iterator<PositionedColor> sampledIterator(int limit) {
        var checkFirst = AbstractStore.isNotFlag();
        if (items == null)
            return null;
        if (limit == 1)
            return items.iterator();

        // create list
        List<PositionedColor> list = new ArrayList<>();
        var i = 0;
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
