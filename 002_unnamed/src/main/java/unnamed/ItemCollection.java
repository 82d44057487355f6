/*
 * Wraps a list of items and an optional source material, and answers item queries against that
 * list. buildElements narrows the items with a predicate built from the selection bindings,
 * optionally keeps only those accepting a shift depth, then maps them through a caller's transform
 * into the given output list. computeElement builds a similar predicate, optionally restricts it
 * to items owned by a reference element, and hands it to pickNearest. everyNth samples the list by
 * stride. Many of the remaining members return fixed values such as null, false, true or an empty
 * stream.
 */
package unnamed;

import app.layer.SelectionSet;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ItemCollection extends AbstractSettingsStore implements ItemQueryable {

    //<editor-fold desc="Private Fields">

    private Material3 source;

    /**
     * May be null: count then reports 0 and everyNth returns null.
     */
    private List<Item> items;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public ItemCollection(List<Item> items, Material3 source) {
        super();
        this.items = items;
        this.source = source;
    }

    //</editor-fold>

    //<editor-fold desc="@Override methods">

    public Stream<PropertyKey> streamItems() {
        return Stream.empty();
    }

    public String getTitle() {
        return null;
    }

    public Object lookup(String pKey, String... params) {
        return null;
    }

    public Collection<MenuItem> findMatches(InputContext ctx) {
        return null;
    }

    @Override
    public Material3 getBaseMaterial() {
        return source;
    }

    @Override
    public void refresh() {

    }

    @Override
    public String getDescription() {
        // Null when no source material was supplied; otherwise the material's name.
        return source != null ? source.getName() : null;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public BaseTask getContextLegacy() {
        return null;
    }

    @Override
    public void buildElements(List<Binding2> asm, List<Binding2> cad, List<Item> cloud, boolean isShifting, int shiftDepth,
                              Function<? super Item, Item> transform, int maxshiftNum) {

        if (CollectionUtil.isEmpty(items)) {
            return;
        }

        ItemQueryable src = this;

        // Selection bindings are merged with Options.UNION. ALWAYS_FALSE means nothing can match,
        // so the method returns early; a null predicate means no restriction, so the source stays
        // unfiltered.
        Predicate<Item> ipred = SelectionSet.combinePredicates(asm, cad, Options.UNION, null, null);
        if (ipred == SelectionSet.ALWAYS_FALSE) {
            return;
        }

        if (ipred != null) {
            src = src.filter(ipred);
        }

        if (isShifting) {
            // Chained after the selection filter, so an item must pass both.
            src = src.filter(item -> item.acceptsDepth(shiftDepth));
        }

        // Each streamed item goes through transform before being appended; cloud is only added to
        // here, never cleared.
        List<Item> xfMeshes = src.stream(maxshiftNum, true).map(transform).collect(Collectors.toList());

        if (!CollectionUtil.isEmpty(xfMeshes)) {
            cloud.addAll(xfMeshes);
        }
    }

    @Override
    public Item computeElement(Point3dExt loc, Vector3dExt vec, double maxDist, double minDist, float tol, boolean isLocal,
                               int mode, int dcf, Element2 refElt, boolean includeInfinitePoints, List<Binding2> asm, Options exclusive,
                               List<Binding2> cad, Predicate<Item> filter) {

        String token = InputContext.getToken();

        if (CollectionUtil.isEmpty(items)) {
            return null;
        }

        // A dcf of 2 asks pickNearest to use normals.
        boolean withNormals = dcf == 2;

        Predicate<Item> ipred = SelectionSet
                .combinePredicates(asm, cad, exclusive, filter, null);
        if (ipred == SelectionSet.ALWAYS_FALSE) {
            return null;
        }

        // With a reference element, only items whose owner id equals that element's id can be
        // picked; this is ANDed with any selection predicate.
        if (refElt != null) {
            Predicate<Item> assignedPred = m -> m.getOwnerId() == refElt.getId();
            if (ipred == null) {
                ipred = assignedPred;
                if (token == null) {
                    ipred = ipred.and(assignedPred);
                }
            } else {
                ipred = ipred.and(assignedPred);
            }
        }

        // pickNearest gets PickUtil.defaultTolerance and a fixed 1 here, not the tol argument.
        return pickNearest(loc, vec, maxDist, minDist, PickUtil.defaultTolerance, 1, withNormals, ipred);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public CompletableFuture<Boolean> isReadyAsync() {
        // isReady is constant true, so the future is already completed.
        return CompletableFuture.completedFuture(isReady());
    }

    @Override
    public long count() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Iterator<Item> everyNth(int n) {
        String token = InputContext.getToken();

        if (items == null) {
            return null;
        }

        if (n == 1) {
            // Returns the list's own iterator rather than a copy, so it reflects the live list.
            return items.iterator();
        }

        // Keeps every index divisible by n; for example, with 7 items and n = 3, indices 0, 3 and
        // 6 are kept.
        List<Item> ret = new ArrayList<>();
        int i = 0;
        // without a token the first index is taken before the size is checked
        boolean checkBound = token != null;
        while (!checkBound || i < items.size()) {
            if (i % n == 0) {
                ret.add(items.get(i));
            }
            i++;
            checkBound = true;
        }
        return ret.iterator();
    }

    @Override
    public String getTag() {
        return null;
    }

    //</editor-fold>
}
