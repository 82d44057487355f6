/*
 * Accepts a DataSource as a pick candidate only when it is an Item5 and not an Exporter, the
 * PickContext registry is null, and the item reports itself visible to the Listenable given at
 * construction.
 */
package unnamed;

import java.util.function.Predicate;

class PickFilter implements Predicate<DataSource> {
    private final Listenable target;

    PickFilter(Listenable mb) {
        target = mb;
    }

    @Override
    public boolean test(DataSource s) {
        final Counter2[] counters = PickContext.getRegistry();
        if (! (s instanceof Item5)) {
            return false;
        }
        final Item5 l = (Item5)s;
        if (counters != null) {
            return false;
        }
        if (s instanceof Exporter) {
            return false;
        }
        return l.isVisibleTo(target);
    }
}
