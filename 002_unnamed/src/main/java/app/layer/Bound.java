package app.layer;

import java.util.function.Predicate;

import unnamed.Item;
import unnamed.Scope2;

/**
 * The items a filter layer with a threshold keeps: those inside its scope or nearer to the scope than the layer's
 * threshold distance.
 */
public class Bound implements Predicate<Item> {

    private final FilterLayer layer;

    public Bound(FilterLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean test(Item item) {
        // Read on every test, so a change of scope applies at once; without a scope nothing is
        // kept.
        Scope2 scope = layer.getScope();
        // A distance equal to the threshold is still kept.
        return item != null && scope != null
                && scope.distanceAt(item.getX(), item.getY(), item.getZ()) <= layer.getThreshold();
    }
}
