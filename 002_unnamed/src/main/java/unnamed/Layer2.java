package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * A layer of a document: a named node in the layer tree that holds items, sub layers, the analysis
 * (scene) it stands for, its content element and the material it draws with.
 */
public class Layer2 implements Identifiable, ExpandableNode {

    private final Object source;
    private AppContext2 context;
    private String name;
    private String typeName;
    private Layer2 parent;
    private final List<Layer2> children = new ArrayList<>();
    private final List<Item5> items = new ArrayList<>();
    private Analysis2 analysis;
    private Element4 content;
    private Material3 material;
    private PropertyMap attributes;
    private SettingsMap styles;
    private Color color;
    private Date date;
    private boolean visible = true;
    private boolean active = true;

    /**
     * @param source what the layer was built from (an attachment, a file), or null
     */
    public Layer2(Object source) {
        this.source = source;
    }

    /** A layer named name under parent (when not null). */
    public static Layer2 create(AppContext2 context, String name, Layer2 parent, boolean visible, boolean active, Date date) {
        Layer2 layer = new Layer2(null);
        layer.context = context;
        layer.name = name;
        layer.visible = visible;
        layer.active = active;
        layer.date = date;
        if (parent != null) {
            // A created layer starts with its parent's material; the longer create replaces it
            // when given one.
            layer.material = parent.material;
            parent.addSubLayer(layer);
        }
        return layer;
    }

    /** A layer for the scene analysis, with its attributes and styles, under parent (when not null). */
    public static Layer2 create(Analysis2 scene, PropertyMap attributes, AppContext2 context, String name, SettingsMap styles,
            Color color, Layer2 parent, boolean visible, boolean active) {
        Layer2 layer = create(context, name, parent, visible, active, new Date());
        layer.setNode(scene);
        layer.attributes = attributes;
        layer.styles = styles;
        layer.color = color;
        return layer;
    }

    /**
     * A layer for the scene under parent (when not null), named after the scene, with the material (the parent's when
     * null).
     */
    public static Layer2 create(Layer2 parent, boolean visible, boolean active, Material3 material, Analysis2 scene) {
        // The context comes from the parent; without a parent it stays null. The scene must not be
        // null, since its name is read.
        Layer2 layer = create(parent != null ? parent.getContext() : null, scene.getName(), parent, visible, active, new Date());
        // A null material keeps the parent's, which the call above already set.
        if (material != null) {
            layer.material = material;
        }
        layer.setNode(scene);
        return layer;
    }

    public Object getSource() {
        return source;
    }

    public AppContext2 getContext() {
        return context;
    }

    // ---------------------------------------------------------------------------------------------
    // tree

    public Layer2 getParent() {
        return parent;
    }

    public List<Layer2> getChildren() {
        // This view is read-only; change the tree through addSubLayer and removeSubLayer so the
        // parent links stay in step.
        return Collections.unmodifiableList(children);
    }

    public void addSubLayer(Layer2 layer) {
        // A layer has at most one parent, so it is first taken out of its old parent's list.
        // Adding a child again moves it to the end.
        if (layer.parent != null) {
            layer.parent.children.remove(layer);
        }
        layer.parent = this;
        children.add(layer);
    }

    public boolean removeSubLayer(Layer2 layer) {
        if (children.remove(layer)) {
            // The parent link is cleared only when the layer was a child of this one.
            layer.parent = null;
            return true;
        }
        return false;
    }

    /** The layer that orders this one among its siblings: its parent; a top layer orders itself. */
    public Layer2 getMover() {
        return parent != null ? parent : this;
    }

    /**
     * True when this layer can take the layer beside the target (into the target, with into): the target's group
     * is this layer, and the layer is neither the target nor above it.
     */
    public boolean canMove(Layer2 layer, Layer2 target, boolean into) {
        if (layer == null || target == null || layer == target) {
            return false;
        }
        // With into, the target is the group itself; otherwise its parent, or the target when it
        // is a top layer.
        Layer2 group = into ? target : target.getMover();
        if (group != this) {
            return false;
        }
        // Walks from the group up to the root; meeting the layer there means the move would put
        // the layer under itself.
        for (Layer2 up = group; up != null; up = up.parent) {
            if (up == layer) {
                return false;
            }
        }
        return true;
    }

    /** The first layer named name in this subtree (this one included), else fallback. */
    public Layer2 findLayer(String name, Layer2 fallback) {
        Layer2 found = find(name);
        return found != null ? found : fallback;
    }

    private Layer2 find(String name) {
        // A null name never matches, so findLayer(null, fallback) returns the fallback.
        if (name != null && name.equals(this.name)) {
            return this;
        }
        // Depth first, each layer before its children: the first match in that order wins.
        for (Layer2 child : children) {
            Layer2 found = child.find(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Walks path from this layer, child by child; a missing child is created when create is set,
     * else the walk stops with null. Created layers get the given visible and active states.
     */
    public Layer2 findOrCreate(String[] path, boolean create, boolean visible, boolean active, boolean inheritMaterial) {
        // An empty path returns this layer.
        Layer2 current = this;
        for (String part : path) {
            Layer2 next = null;
            for (Layer2 child : current.children) {
                // The first child with that name is taken when several share it.
                if (part.equals(child.name)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                if (!create) {
                    return null;
                }
                // Created layers take the source of the layer the walk started from.
                next = new Layer2(source);
                next.context = current.context;
                next.name = part;
                next.visible = visible;
                next.active = active;
                next.date = new Date();
                // Without inheritMaterial, the created layer has no material.
                if (inheritMaterial) {
                    next.material = current.material;
                }
                current.addSubLayer(next);
            }
            current = next;
        }
        return current;
    }

    // ---------------------------------------------------------------------------------------------
    // items

    public List<Item5> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void addItem(Item5 item) {
        items.add(item);
    }

    public boolean removeItem(Item5 item) {
        return items.remove(item);
    }

    public void forEachItem(Consumer<Item5> action) {
        // Runs over a copy, so the action may add or remove items of this layer without a
        // ConcurrentModificationException.
        new ArrayList<>(items).forEach(action);
    }

    // ---------------------------------------------------------------------------------------------
    // properties

    public String getName() {
        return name;
    }

    /** The layer is known by its name: the open layer of that name is the one it belongs to. */
    @Override
    public String getKey() {
        // The key is null for an unnamed layer, and it changes with setName.
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Analysis2 getAnalysis() {
        return analysis;
    }

    public Analysis2 getScene() {
        return analysis;
    }

    public Analysis2 getNode() {
        return analysis;
    }

    public void setNode(Analysis2 analysis) {
        this.analysis = analysis;
        // The analysis is pointed back at this layer, so each can find the other.
        if (analysis != null) {
            analysis.setLayer(this);
        }
    }

    /** The content of the layer's material; null without a material. */
    public Attachment getCatalog() {
        return material != null ? material.getAttachment() : null;
    }

    public Element4 getContent() {
        return content;
    }

    public void setContent(Element4 content) {
        this.content = content;
    }

    public Material3 getMaterial() {
        return material;
    }

    public Material3 getLayerMaterial() {
        return material;
    }

    public Material3 getFrame() {
        return material;
    }

    public void setMaterial(Material3 material) {
        this.material = material;
    }

    public PropertyMap getAttributes() {
        return attributes;
    }

    public SettingsMap getStyles() {
        return styles;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Date getDate() {
        return date;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // An unnamed layer prints as the default Object text.
        return name != null ? name : super.toString();
    }

    /** Builds a layer of a material step by step. */
    public static class Builder {

        private final Material3 material;
        private String name;
        private Layer2 parent;
        private boolean visible = true;
        private boolean active = true;

        public Builder(Material3 material) {
            this.material = material;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setParent(Layer2 parent) {
            this.parent = parent;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public Layer2 build() {
            // A built layer's source is its material.
            Layer2 layer = new Layer2(material);
            layer.name = name;
            layer.material = material;
            layer.visible = visible;
            layer.active = active;
            layer.date = new Date();
            // The layer is attached last, after all its fields are set.
            if (parent != null) {
                parent.addSubLayer(layer);
            }
            return layer;
        }
    }

    private LayerNotifier notifier;

    /** Tells the listeners of this layer about its changes; made on first use. */
    public synchronized LayerNotifier getNotifier() {
        if (notifier == null) {
            notifier = new LayerNotifier(this);
        }
        return notifier;
    }

    /** The document the layer belongs to: its material context (name, folder and project). */
    public Material3 getDocument() {
        return material;
    }
}
