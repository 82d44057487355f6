package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a layer (a material): its objects, and the spatial index over them that the background renderer
 * queries for the objects a view sees. The index is made on first use and kept up to date as objects are added.
 */
public class Attachment {

    private final Material3 owner;
    private final List<Item5> items = new ArrayList<>();
    private SceneBuilder builder;

    public Attachment(Material3 owner) {
        this.owner = owner;
    }

    /** Adds an object to the layer's content. */
    public synchronized void add(Item5 item) {
        if (item == null || items.contains(item)) {
            return;
        }
        items.add(item);
        if (builder != null) {
            builder.addItem(item, false);
        }
    }

    /**
     * The spatial index of the layer's objects, made on first use around the boxes of the objects; null while
     * the layer has no objects.
     */
    public synchronized SceneBuilder getBuilder() {
        if (builder == null && !items.isEmpty()) {
            BoundingBox2 bounds = new BoundingBox2();
            for (Item5 item : items) {
                if (BoundingBox2.isValid(item.getBounds())) {
                    bounds.include(item.getBounds());
                }
            }
            if (!BoundingBox2.isValid(bounds)) {
                bounds = new BoundingBox2(-0.5, -0.5, -0.5, 0.5, 0.5, 0.5);
            }
            builder = new SceneBuilder(bounds, SceneBuilder.unitWeight, owner);
            builder.addItems(items);
        }
        return builder;
    }

    /** The file kept for the object of the given order in the layer's folder; null when the layer has no folder. */
    public Path getPath(long order) {
        File dir = owner.getDirectory();
        return dir == null ? null : dir.toPath().resolve(Long.toString(order));
    }

    /** The file of the object of the given order while the layer is enabled; null while it is disabled. */
    public Path getEnabledPath(int order) {
        return owner.isEnabled() ? getPath(order) : null;
    }
}
