/*
 * Makes an item report as non-local and of the cloud kind by default.
 */
package unnamed;

public interface DefaultKindedItem extends FilterItem {
    @Override
    default boolean isLocal() {
        return false;
    }

    @Override
    default FilterKind getKind() {
        return FilterKind.CLOUD;
    }
}
