package unnamed;

import java.util.function.Predicate;

/**
 * A layer bound to a scope: it selects the items of the scope, can be shown, hidden, pinned and
 * flagged, and links a model node to the target it is applied to. Subclasses give the layer's
 * name, its configuration text and a copy bound to another scope.
 */
public abstract class Binding2 {

    protected Scope2 scope;

    protected AppConfig config;

    private Object owner;

    private Item5 node;

    private Item5 target;

    private boolean visible = true;

    private boolean enabled = true;

    private boolean pinned;

    private boolean flagged;

    protected Binding2(Scope2 scope, AppConfig config) {
        this.scope = scope;
        this.config = config;
    }

    /** A copy of this layer bound to scope. */
    public abstract Binding2 withScope(Scope2 scope);

    /** The configuration text of the layer; write is set when it is built for saving. */
    protected abstract String buildConfig(boolean write);

    public abstract String getName();

    /** The value of the given type as shown to the user. */
    public abstract String formatValue(String type);

    public Scope2 getScope() {
        return scope;
    }

    /** The scope identifies the layer. */
    public Scope2 getKey() {
        return scope;
    }

    /**
     * Takes over the settings of other; false if other cannot be copied from.
     */
    public boolean setKey(Binding2 other) {
        // Copies the other binding's flags and config, not its scope.
        return copyFrom(other);
    }

    public AppConfig getConfig() {
        return config;
    }

    public String getLabel() {
        return getName();
    }

    /** The layer itself, for code that maps items to their bindings. */
    public Binding2 getBinding() {
        return this;
    }

    /** The items this layer selects: those whose object is the bound scope. */
    public Predicate<Item> getFilter() {
        // The scope is compared by identity, not with equals.
        return item -> item != null && item.getObject() == scope;
    }

    public Predicate<Item> getPredicate() {
        return getFilter();
    }

    /** Whether the layer hides everything outside its selection; plain layers do not. */
    public boolean isIsolating() {
        return false;
    }

    /** A layer counts while it is enabled and visible. */
    public boolean isActive() {
        return enabled && visible;
    }

    /** Rebuilds the configuration text; subclasses that cache more refresh it here too. */
    public void refresh(boolean first, boolean second) {
        // The returned text is dropped, and first and second are not used here.
        buildConfig(false);
    }

    /** Copies the state flags of other; false if there is none. */
    protected boolean copyFrom(Binding2 other) {
        if (other == null) {
            return false;
        }
        // Scope, owner, node, target and the saved transform are kept as they are.
        this.config = other.config;
        this.visible = other.visible;
        this.enabled = other.enabled;
        this.pinned = other.pinned;
        this.flagged = other.flagged;
        return true;
    }

    // Owner, node and target

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /** The model node this binding belongs to; the scope itself when it is a node. */
    public Item5 getNode() {
        // A node that was set takes precedence; the scope stands in only while none is set.
        if (node == null && scope instanceof Item5 item) {
            return item;
        }
        return node;
    }

    public void setNode(Item5 node) {
        this.node = node;
    }

    public Item5 getItem() {
        return getNode();
    }

    public Item5 getTarget() {
        return target;
    }

    public void setTarget(Item5 target) {
        this.target = target;
    }

    /** The model item of the binding, see {@link #getItem()}. */
    public Item5 item() {
        return getItem();
    }

    /** The transform that places the item at the target it is applied to; null without a target. */
    public geometry.Transform transform() {
        return target != null ? target.getTransform() : null;
    }

    private geometry.Transform savedTransform;

    /** Keeps the node's transform as it is now (where a move starts) and returns it; null without a node. */
    public geometry.Transform getState() {
        Item5 n = getNode();
        // The node's transform is copied, so later moves of the node leave the saved state
        // unchanged.
        savedTransform = n != null && n.getTransform() != null ? new geometry.Transform(n.getTransform()) : null;
        return savedTransform;
    }

    /** True when the binding belongs to the layer (any layer for null) and its node's box meets the bounds. */
    public boolean matches(BoundingBox2 bounds, AppConfig layer) {
        // The layer is compared by identity with this binding's config.
        if (layer != null && layer != config) {
            return false;
        }
        Item5 n = getNode();
        BoundingBox2 box = n != null ? n.getBounds() : null;
        // A null or empty box on either side never matches.
        return BoundingBox2.isValid(bounds) && BoundingBox2.isValid(box) && bounds.intersects(box);
    }

    // Flags

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /** Sets the flag; with alsoVisible a flagged layer is made visible too. */
    public void setFlagged(boolean flagged, boolean alsoVisible) {
        this.flagged = flagged;
        // Clearing the flag leaves visibility as it is.
        if (flagged && alsoVisible) {
            this.visible = true;
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
