package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/** Builds popup menu models from input contexts. */
public final class MenuUtils {

    private MenuUtils() {
    }

    /**
     * The menu of the items the context's provider offers at its point; enabled when shift was held, as
     * {@link MenuBuilder#createMenuModel(MouseTarget)} does for mouse targets.
     */
    public static MenuGroup createMenuModel(@NonNull InputContext context) {
        MenuGroup group = new MenuGroup();
        // The group is never shown selected.
        group.setSelected(false);
        group.setEnabled(context.isShiftDown());
        // Copied so that dropping nulls leaves the provider's collection untouched; null items
        // never reach the group.
        Collection<MenuItem> items = new ArrayList<>(context.resolveItems());
        items.removeIf(Objects::isNull);
        group.addItems(items);
        return group;
    }
}
