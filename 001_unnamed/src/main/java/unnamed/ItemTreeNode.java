package unnamed;

import annotations.NonNull;

import java.util.Objects;

/**
 * A row of an item tree: the item of the model it stands for.
 */
public class ItemTreeNode implements TreeItem {

    @NonNull
    private final Item data;

    public ItemTreeNode(@NonNull Item data) {
        // A null item fails here, so getData never returns null.
        this.data = Objects.requireNonNull(data);
    }

    /** The item the row stands for. */
    @NonNull
    public Item getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
