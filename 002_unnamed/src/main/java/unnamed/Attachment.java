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

    /** Scale of the preview images made of a content (a setting). */
    public static float scale = 1.0f;
    /** Width and height, in pixels, of the preview images made of a content (settings). */
    public static int width = 256;
    /**
     * Read when the preview images are made, so a change affects only later previews.
     */
    public static int height = 256;

    private final Material3 owner;
    private final boolean indexed;
    private final List<Item5> items = new ArrayList<>();
    private SceneBuilder builder;
    private Layer2 rootLayer;

    public Attachment(Material3 owner) {
        this(true, owner);
    }

    /**
     * @param indexed whether the content keeps a spatial index of its objects (see {@link #getBuilder()})
     * @param owner   the material the content belongs to; null for content that belongs to none
     */
    public Attachment(boolean indexed, Material3 owner) {
        this.indexed = indexed;
        this.owner = owner;
    }

    /** The top layer of the content, standing for its root analysis; made on first use. */
    public synchronized Layer2 getRootLayer() {
        // Built once under the instance lock, so concurrent callers share one root.
        if (rootLayer == null) {
            rootLayer = new Layer2(this);
            rootLayer.setMaterial(owner);
            // Content with no material gets a root analysis with an empty name.
            rootLayer.setNode(new Analysis2(owner != null ? owner.getName() : ""));
        }
        return rootLayer;
    }

    /** The top layer of the content: see {@link #getRootLayer()}. */
    public Layer2 getNode() {
        return getRootLayer();
    }

    /** The layer of the content known by the key (its name), else the top layer. */
    public Layer2 getLayer(String key) {
        return getRootLayer().findLayer(key, getRootLayer());
    }

    /** Tells the listeners of the layer and of each layer above it that the layer changed. */
    public void notifyChange(ChangeType type, Layer2 layer, boolean deferred) {
        // Walks up through every ancestor. Each one is told of the layer that changed, not of
        // itself.
        for (Layer2 l = layer; l != null; l = l.getParent()) {
            l.getNotifier().fire(type, layer, deferred);
        }
    }

    /** Adds an object to the layer's content. */
    public synchronized void add(Item5 item) {
        // A null item or one already present (by equals) is ignored, so an item is indexed at most
        // once.
        if (item == null || items.contains(item)) {
            return;
        }
        items.add(item);
        // Before the index exists there is nothing to update. getBuilder takes in every item when
        // it builds it.
        if (builder != null) {
            builder.addItem(item, false);
        }
    }

    /** A copy of the placement of the content's object number index (in the order added); the identity without one. */
    public synchronized geometry.Transform getByIndex(int index) {
        // An index out of range yields the identity instead of throwing.
        Item5 item = index >= 0 && index < items.size() ? items.get(index) : null;
        return item != null && item.getTransform() != null ? new geometry.Transform(item.getTransform())
                : new geometry.Transform();
    }

    /** A copy of the placement of the content's object of the given order (its slot); the identity without one. */
    public synchronized geometry.Transform getAt(int order) {
        // The first item with the slot and a placement wins. Items without a placement are
        // skipped.
        for (Item5 item : items) {
            if (item.getSlot() == order && item.getTransform() != null) {
                return new geometry.Transform(item.getTransform());
            }
        }
        return new geometry.Transform();
    }

    /**
     * The spatial index of the layer's objects, made on first use around the boxes of the objects; null while
     * the layer has no objects, and for content kept without index.
     */
    public synchronized SceneBuilder getBuilder() {
        // Built only once. Later items reach it through add. No index is made while there are no
        // items.
        if (indexed && builder == null && !items.isEmpty()) {
            BoundingBox2 bounds = new BoundingBox2();
            for (Item5 item : items) {
                // Items without a valid box add nothing to the bounds.
                if (BoundingBox2.isValid(item.getBounds())) {
                    bounds.include(item.getBounds());
                }
            }
            if (!BoundingBox2.isValid(bounds)) {
                // Falls back to a unit cube around the origin when no item has a valid box.
                bounds = new BoundingBox2(-0.5, -0.5, -0.5, 0.5, 0.5, 0.5);
            }
            builder = new SceneBuilder(bounds, SceneBuilder.unitWeight, owner);
            builder.addItems(items);
        }
        return builder;
    }

    /** The file kept for the object of the given order in the layer's folder; null when the layer has no folder. */
    public Path getPath(long order) {
        File dir = owner != null ? owner.getDirectory() : null;
        // The file is named by the order in decimal, e.g. order 42 is "42" in the material's
        // directory.
        return dir == null ? null : dir.toPath().resolve(Long.toString(order));
    }

    /** The file of the object of the given order while the layer is enabled; null while it is disabled. */
    public Path getEnabledPath(int order) {
        return owner != null && owner.isEnabled() ? getPath(order) : null;
    }

    /**
     * Keyed by source layer. It is used only under the instance lock, through link and getLinks.
     */
    private final java.util.Map<Layer2, List<Layer2>> links = new java.util.HashMap<>();

    /**
     * A new layer of this content, named name, under parent (when not null), standing for a new analysis of that
     * name with the given state and order.
     */
    public Layer2 createLayer(String name, int state, long order, Layer2 parent) {
        Layer2 layer = Layer2.create(null, name, parent, true, true, new java.util.Date());
        layer.setMaterial(owner);
        Analysis2 analysis = new Analysis2(name);
        analysis.setState(state);
        analysis.setOrder(order);
        layer.setNode(analysis);
        return layer;
    }

    /** A new layer of this content, named name, under parent (the root layer for null), after its present sub layers. */
    public Layer2 createLayer(String name, Layer2 parent) {
        Layer2 under = parent != null ? parent : getRootLayer();
        // The new layer's order is the parent's present child count, e.g. 3 children give order 3.
        return createLayer(name, 0, under.getChildren().size(), under);
    }

    /**
     * Links the target layer to the source layer (both ways when mutual); false when either is missing or the
     * link was there already.
     */
    public synchronized boolean link(Layer2 source, Layer2 target, boolean mutual) {
        if (source == null || target == null) {
            return false;
        }
        boolean added = addLink(source, target);
        if (mutual) {
            // Uses |= rather than ||, so the reverse link is still added when the forward one
            // existed.
            added |= addLink(target, source);
        }
        return added;
    }

    private boolean addLink(Layer2 from, Layer2 to) {
        List<Layer2> linked = links.computeIfAbsent(from, k -> new ArrayList<>());
        // The contains check keeps each list free of duplicates. A link that was there gives
        // false.
        return !linked.contains(to) && linked.add(to);
    }

    /** The layers linked to the layer, in the order they were linked. */
    public synchronized List<Layer2> getLinks(Layer2 layer) {
        // A fresh list, so callers cannot change the stored links.
        return new ArrayList<>(links.getOrDefault(layer, List.of()));
    }
}
