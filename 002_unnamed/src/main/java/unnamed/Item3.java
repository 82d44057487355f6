package unnamed;

import geometry.Matrix4dExt;
import geometry.Transform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * An object placed in the scene: it has a name, label and title, a placement matrix, its settings as a property
 * map, the placemarks it carries and the items that follow its placement.
 */
public class Item3 implements ClickHandler {

    /** What the menu of an item offers for a click; the application sets it, none until then. */
    private static java.util.function.Function<InputContext, List<MenuItem>> menuProvider =
            ClickHandler.defaultColumnProvider();

    public static void setMenuProvider(java.util.function.Function<InputContext, List<MenuItem>> provider) {
        // Null puts the default back, so menuProvider is never null and collectItems can call it
        // without a check.
        menuProvider = provider == null ? ClickHandler.defaultColumnProvider() : provider;
    }

    /** The item's menu: the items the menu provider gives for the click. */
    @Override
    public java.util.Collection<MenuItem> collectItems(InputContext context) {
        return menuProvider.apply(context);
    }

    /** key under which the placement matrix is kept in the settings */
    public static final String MATRIX_KEY = "matrix";

    private String name;
    private String label;
    private String title;
    private String propertyId;
    private final PropertyMap settings = new PropertyMap();
    private final Matrix4dExt matrix = new Matrix4dExt();
    private final List<Object> placemarks = new ArrayList<>();
    private final List<Item3> children = new ArrayList<>();
    private BoundingBox2 bounds = new BoundingBox2();
    /**
     * Copy-on-write lets a listener add or remove listeners while fireChanged is iterating.
     */
    private final List<Consumer<Item3>> listeners = new CopyOnWriteArrayList<>();

    public Item3(String name) {
        this.name = name;
        this.label = name;
        this.title = name;
        this.propertyId = name;
        this.matrix.setIdentity();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** id under which the item's properties are stored in a repository */
    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * getProperties, getPropertyMap and getSettings all return the same live map.
     */
    public PropertyMap getProperties() {
        return settings;
    }

    public PropertyMap getPropertyMap() {
        return settings;
    }

    public PropertyMap getSettings() {
        return settings;
    }

    public Object getProperty(String key) {
        return settings.get(key);
    }

    /** sets a property; with notify the change is dispatched to the item's listeners */
    public void setProperty(String key, String value, boolean notify) {
        settings.put(key, value);
        if (notify) {
            fireChanged();
        }
    }

    public List<Object> getPlacemarks() {
        return placemarks;
    }

    public List<Item3> getChildren() {
        return children;
    }

    public void addChild(Item3 child) {
        children.add(child);
    }

    public BoundingBox2 getBounds() {
        return bounds;
    }

    public void setBounds(BoundingBox2 bounds) {
        this.bounds = bounds;
    }

    public Matrix4dExt getMatrix() {
        // Callers get a copy and can change the placement only through applyTransform.
        return new Matrix4dExt(matrix);
    }

    public Transform getTransform() {
        return new Transform(matrix);
    }

    public Transform getCurrentTransform() {
        return getTransform();
    }

    /** the placement as properties: the settings' matrix entry */
    public PropertyMap getTransformation() {
        PropertyMap transformation = new PropertyMap();
        // This is a new map holding a copy of the matrix, not the settings entry, so editing it
        // leaves the item unchanged.
        transformation.put(MATRIX_KEY, getMatrix());
        return transformation;
    }

    public void applyMatrix(Matrix4dExt m, PropertyMap properties, boolean updateChildren, boolean store) {
        applyTransform(m, properties, updateChildren, store, false);
    }

    public void applyMatrix(Matrix4dExt m, PropertyMap properties, boolean updateChildren, boolean store, boolean notify) {
        applyTransform(m, properties, updateChildren, store, notify);
    }

    public void applyTransform(Matrix4dExt m, PropertyMap properties, boolean updateChildren, boolean store) {
        applyTransform(m, properties, updateChildren, store, false);
    }

    /**
     * Places the item with the given matrix.
     * @param m the new placement
     * @param properties settings the placement is stored in (the item's own when null)
     * @param updateChildren move the child items along by the change of placement
     * @param store keep the placement in the settings
     * @param notify dispatch the change
     */
    public void applyTransform(Matrix4dExt m, PropertyMap properties, boolean updateChildren, boolean store,
            boolean notify) {
        // The children are moved before this item's matrix is replaced, because the change is
        // worked out from the old matrix. With delta = m × old⁻¹, each child ends at delta × its
        // own matrix. Example: the old placement is a translation of 5 along x and m is a
        // translation of 8, so delta is a translation of 3 and a child at x = 6 moves to x = 9.
        if (updateChildren && !children.isEmpty()) {
            Matrix4dExt delta = new Matrix4dExt(matrix);
            // The old placement has to be invertible for the change to be worked out.
            delta.invert();
            delta.mul(m, delta);
            for (Item3 child : children) {
                Matrix4dExt moved = new Matrix4dExt(delta);
                moved.mul(child.matrix);
                // The child recurses with its own settings (null), so the whole subtree moves.
                // Children never notify; only this item fires, when asked.
                child.applyTransform(moved, null, true, store, false);
            }
        }
        // This has to come after the loop, since delta needs the old matrix.
        matrix.set(m);
        // The matrix is stored as a copy, so a later change to the placement does not alter the
        // stored entry.
        if (store) {
            (properties != null ? properties : settings).put(MATRIX_KEY, getMatrix());
        }
        if (notify) {
            fireChanged();
        }
    }

    public void applyTransformation(Matrix4dExt m, PropertyMap properties, boolean updateChildren, boolean store,
            boolean notify) {
        applyTransform(m, properties, updateChildren, store, notify);
    }

    public void addChangeListener(Consumer<Item3> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(Consumer<Item3> listener) {
        listeners.remove(listener);
    }

    protected void fireChanged() {
        for (Consumer<Item3> listener : listeners) {
            listener.accept(this);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
