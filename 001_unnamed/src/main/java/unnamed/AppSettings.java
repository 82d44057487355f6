package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A settings entity of the project tree: it hangs under a tree node, lists the entities it opens (some of them
 * hidden), names a key page and a primary key looked up in the document's locator, and keeps a registry of named
 * features.
 */
public class AppSettings extends Entity2 {

    /**
     * One instance for the whole application; setCurrent(null) makes get() return null again.
     */
    private static AppSettings current;

    private long nodeId;
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> hiddenKeys = new ArrayList<>();
    private String primaryKey = "";
    private String keyName = "";
    private int depth;
    private final ConfigMap featureRegistry = new ConfigMap();
    private Object viewModel;

    public AppSettings() {
    }

    public AppSettings(AppContext3 appContext, Geometry2 geometry) {
        super(appContext, geometry);
    }

    /** The settings the application currently works with, or null before any were made current. */
    public static AppSettings get() {
        return current;
    }

    public static void setCurrent(AppSettings settings) {
        current = settings;
    }

    /** A setting's value: the entity's property of that key. */
    public Object getValue(String key) {
        return getPropertyValue(key);
    }

    public AppContext3 getContext() {
        return getAppContext();
    }

    /** The id of the tree node the settings hang under. */
    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /** The entities these settings open, in order. */
    public List<Entity> getEntities() {
        // A read-only view; changes go through addEntity and removeEntity, which mark the settings
        // changed.
        return Collections.unmodifiableList(entities);
    }

    public void addEntity(Entity entity) {
        // Null and an entity already listed (by equals) are ignored, so each entity appears once
        // and nothing is marked changed.
        if (entity != null && !entities.contains(entity)) {
            entities.add(entity);
            markChanged(false);
        }
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            markChanged(false);
        }
    }

    /** The names of the entities that are not shown. */
    public List<String> getHiddenKeys() {
        return Collections.unmodifiableList(hiddenKeys);
    }

    public void setHidden(String key, boolean hidden) {
        if (hidden) {
            // Keeps each hidden key once. The settings are marked changed even when the key was
            // already in the requested state.
            if (!hiddenKeys.contains(key)) {
                hiddenKeys.add(key);
            }
        } else {
            hiddenKeys.remove(key);
        }
        markChanged(false);
    }

    /** The key of the entity these settings stand for in the document's locator; "" for none. */
    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        // Null is stored as "", so getPrimaryKey never returns null.
        this.primaryKey = primaryKey != null ? primaryKey : "";
    }

    /** The locator of the document the settings belong to, or null without a document. */
    public Locator2 getLocator() {
        return geometry != null ? geometry.getLocator() : null;
    }

    /** The name of the page chosen for these settings. */
    public String getKeyName() {
        return keyName;
    }

    /** Chooses the page of that name for these settings. */
    public void applyKey(String keyName) {
        // A null or unchanged name is a no-op and marks nothing. Entity changes pass false to
        // markChanged; a new key page passes true.
        if (keyName == null || keyName.equals(this.keyName)) {
            return;
        }
        this.keyName = keyName;
        markChanged(true);
    }

    /** How many levels of the tree below the settings are shown expanded. */
    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        // Negative depths are clamped, e.g. -2 is stored as 0.
        this.depth = Math.max(0, depth);
    }

    /** The named features (name to feature) of these settings. */
    public ConfigMap getFeatureRegistry() {
        // The registry itself is returned; the field is final and never replaced.
        return featureRegistry;
    }

    /** The object of the view model these settings are shown for. */
    public Object getViewModel() {
        return viewModel;
    }

    public void setViewModel(Object viewModel) {
        this.viewModel = viewModel;
    }
}
