package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * An object whose properties can be read, written and observed by key: settings panels and tools implement it, and
 * the tree of document contexts ({@link Group}) is made of it. A context that holds no document node answers null
 * for the node accessors; a context that knows no property answers null (read) and false (write).
 */
public interface Context3 extends Item4 {

    /** Observers registered under this key hear of every property change. */
    PropertyKey ANY_PROPERTY = PropertyKey.ALL;

    /** Set when the model was changed and not yet saved. */
    PropertyKey DIRTY = new StringType("DIRTY");

    /** Set when a point was picked in a view. */
    PropertyKey PICKED = new StringType("PICKED");

    /** The root of a property tree. */
    PropertyKey ROOT = new StringType("ROOT");

    void addObserver(PropertyKey key, Observer observer);

    void removeObserver(PropertyKey key, Observer observer);

    /** The value of the property, or null if this object has no such property. */
    default Object getValue(PropertyKey key) {
        return null;
    }

    /** Sets the property; false if this object has no such property or refused the value. */
    default boolean setValue(PropertyKey key, Object value, boolean notify) {
        return false;
    }

    default Object getProperty(PropertyKey key) {
        return getValue(key);
    }

    default boolean setProperty(PropertyKey key, Object value, boolean notify) {
        return setValue(key, value, notify);
    }

    default void putValue(PropertyKey key, Object value) {
        // This always notifies and ignores whether the value was taken.
        setValue(key, value, true);
    }

    default Object read(PropertyKey key) {
        return getValue(key);
    }

    default boolean write(PropertyKey key, Object value, boolean notify) {
        return setValue(key, value, notify);
    }

    default Object resolve(PropertyKey key) {
        return getValue(key);
    }

    /** The setting's value for this object. */
    default Object resolve(Setting setting) {
        return setting.getValueFor(this);
    }

    /** The keys of the properties this object has. */
    default Stream<PropertyKey> getKeys() {
        return Stream.empty();
    }

    default Stream<PropertyKey> streamAxes() {
        return getKeys();
    }

    default Stream<PropertyKey> getAxes() {
        return getKeys();
    }

    default Stream<PropertyKey> getChildren2() {
        return getKeys();
    }

    /** How the property can be used now: enabled for a known key, hidden for any other. */
    default ComponentState2 getState(PropertyKey key, Object value) {
        // This scans all keys on each call and compares them with equals. A null key is hidden
        // unless a null key is stored.
        return getKeys().anyMatch(k -> k.equals(key)) ? ComponentState2.ENABLED : ComponentState2.HIDDEN;
    }

    default ComponentState2 resolveState(PropertyKey key, Object value) {
        return getState(key, value);
    }

    default ComponentState2 getAvailability(PropertyKey key, Object value) {
        return getState(key, value);
    }

    default String getName() {
        return getClass().getSimpleName();
    }

    default String getTitle() {
        return getName();
    }

    default String getDisplayName() {
        return getName();
    }

    default String getLabel() {
        return getName();
    }

    /** The editors of this object's properties; none unless the object offers some. */
    default ComponentProvider[] getSettings() {
        return new ComponentProvider[0];
    }

    default ComponentProvider[] getProperties() {
        return getSettings();
    }

    default ComponentProvider[] getView() {
        return getSettings();
    }

    // document tree: answered by contexts that hold a node (Group)

    default FileNode getNode() {
        return null;
    }

    default FileNode getFileNode() {
        return getNode();
    }

    default FileNode getFile() {
        return getNode();
    }

    default FileNode getDocument() {
        return getNode();
    }

    default ActiveModel element() {
        return getNode();
    }

    /** The index of the files of this context's document, if it has one. */
    default FileIndex getIndex() {
        return null;
    }

    default List<Context3> children() {
        return Collections.emptyList();
    }

    default boolean isChecked() {
        // A context without a node is neither checked, locked nor modified.
        return getNode() != null && getNode().isChecked();
    }

    default boolean isLocked() {
        return getNode() != null && getNode().isLocked();
    }

    /** The document that holds the lock on this context: the document of its node while the node is locked. */
    default Geometry2 getLockDocument() {
        // A locked context always has a node, so getNode is non-null here.
        return isLocked() ? getNode().getDocument() : null;
    }

    default boolean isModified() {
        return getNode() != null && getNode().isModified();
    }

    // shared string table

    static String[] getStringTable() {
        return Strings.table;
    }

    static String[] getStrings() {
        return Strings.table;
    }

    static void setStringTable(String[] table) {
        // The table is static and shared, so replacing it affects every context.
        Strings.table = table;
    }

    /** Set (an empty array) by default: the tree table then checks its bounds and stops at the found row. */
    final class Strings {
        private static String[] table = new String[0];

        private Strings() {
        }
    }

    // property factories

    /** An editable property of objects of type P, read by the getter, written by the setter. */
    static <P extends Context3, V> EditableValueProperty<P, V> create(PropertyType type, String name, Function<P, V> getter,
            BiConsumer<P, V> setter, Function<P, ComponentState2> state) {
        // The setter is wrapped to always report that it took the value.
        return editable(type, name, getter, (object, value) -> {
            setter.accept(object, value);
            return true;
        }, state);
    }

    static <P extends Context3, V> EditableValueProperty<P, V> createOption(PropertyType type, String name, Function<P, V> getter,
            BiConsumer<P, V> setter, Function<P, ComponentState2> state) {
        return create(type, name, getter, setter, state);
    }

    /** An editable property whose setter says whether it took the value. */
    static <P extends Context3, V> EditableValueProperty<P, V> editable(PropertyType type, String name, Function<P, V> getter,
            BiPredicate<P, V> setter, Function<P, ComponentState2> state) {
        return new EditableValueProperty<>(type, name, getter, setter, state);
    }

    // document context factories

    /** A new context holding a new node named name, created under parent. */
    static Group create(AppContext3 app, String name, Context3 parent, boolean wrapping, boolean hidden, Date date) {
        FileNode node = new FileNode(app);
        node.setName(name, false);
        node.setCreated(date);
        node.setModified(date, false);
        node.setVirtual(wrapping);
        node.setExcluded(hidden);
        // The file index is shared only from a Group parent; a null or other parent leaves the new
        // group without an index.
        Group group = new Group(parent instanceof Group ? ((Group) parent).getIndex() : null);
        // This fixes the geometry the parent resolves at creation time. Left null, the group would
        // follow the parent's geometry dynamically instead.
        group.geometry = parent != null ? parent.getGeometry() : null;
        group.setNode(node);
        // Attaching comes after setNode so that addChild sees the child's node and links it into
        // the parent's node.
        attach(parent, group);
        return group;
    }

    /** A context for the node target (a new node if null), named, labelled and coloured as given, under parent. */
    static Group create(FileNode target, ConfigMap settings, AppContext3 app, String name, String label, Color color,
            Context3 parent, boolean changeMode, boolean replacePreviousChanges) {
        FileNode node = target != null ? target : new FileNode(app);
        // An existing target keeps its name, label and colour unless replacePreviousChanges is
        // set. A new node always takes the given ones.
        if (target == null || replacePreviousChanges) {
            node.setName(name, changeMode);
            node.setLabel(label);
            // A null colour leaves the node's current colour unchanged.
            if (color != null) {
                node.setColor(color);
            }
        }
        Group group = new Group(parent instanceof Group ? ((Group) parent).getIndex() : null);
        group.settings = settings;
        group.geometry = parent != null ? parent.getGeometry() : null;
        group.setNode(node);
        attach(parent, group);
        return group;
    }

    /** A context for treeNode under parent, placing its content in geometry. */
    static Group create(Context3 parent, boolean autoPlace, Object placementMode, Geometry2 geometry, FileNode treeNode) {
        Group group = new Group(parent instanceof Group ? ((Group) parent).getIndex() : null);
        group.autoPlace = autoPlace;
        group.placementMode = placementMode;
        group.geometry = geometry;
        group.setNode(treeNode);
        attach(parent, group);
        return group;
    }

    private static void attach(Context3 parent, Group child) {
        if (parent != null) {
            parent.addChild(child);
        }
    }

    /** Puts the child's node under this context's node; a {@link Group} also keeps the child context. */
    default void addChild(Context3 child) {
        // The default keeps no child list, so children() stays empty. It only links nodes, and
        // never a node to itself.
        if (child != null && getNode() != null && child.getNode() != null && child.getNode() != getNode()) {
            getNode().addChild(child.getNode());
        }
    }

    default Geometry2 getGeometry() {
        return null;
    }

    /** One context of the document tree: a node, its children's contexts, and the properties set on it. */
    class Group implements Context3 {
        private final FileIndex index;
        private final List<Context3> children = new ArrayList<>();
        private final Map<PropertyKey, Object> values = new HashMap<>();
        private final ObserverRegistry observers = new ObserverRegistry();
        private FileNode node;
        private FileNode document;
        private Context3 parent;
        private Geometry2 geometry;
        private ConfigMap settings;
        private boolean autoPlace;
        private Object placementMode;

        public Group(FileIndex index) {
            this.index = index;
        }

        @Override
        public FileIndex getIndex() {
            return index;
        }

        @Override
        public FileNode getNode() {
            return node;
        }

        public void setNode(FileNode node) {
            this.node = node;
        }

        @Override
        public FileNode getDocument() {
            // Without a separate document, the node itself serves as the document.
            return document != null ? document : node;
        }

        public void setDocument(FileNode document) {
            this.document = document;
        }

        public Context3 getParent() {
            return parent;
        }

        /** Adds the child context, and its node under this context's node. */
        @Override
        public void addChild(Context3 child) {
            // Null, this context itself and a child already present (by equals) are ignored, so
            // the child list holds no duplicates and no self-loop.
            if (child == null || child == this || children.contains(child)) {
                return;
            }
            children.add(child);
            // Only a Group child learns its parent. Geometry lookup up the chain depends on that
            // link, so other contexts never inherit geometry.
            if (child instanceof Group) {
                ((Group) child).parent = this;
            }
            // The child's node is moved under this node only when it is not already there, which
            // keeps repeated attaches from adding the node twice. A child without a node, or a
            // context without one, links contexts only.
            if (node != null && child.getNode() != null && child.getNode().getParent() != node) {
                node.addChild(child.getNode());
            }
        }

        @Override
        public List<Context3> children() {
            // This is a read-only view that reflects later additions, not a copy.
            return Collections.unmodifiableList(children);
        }

        @Override
        public Geometry2 getGeometry() {
            // Unset geometry is resolved through the parent chain on each call, so a child follows
            // later changes of an ancestor until its own field is set.
            return geometry != null ? geometry : parent != null ? parent.getGeometry() : null;
        }

        public ConfigMap getConfig() {
            return settings;
        }

        public boolean isAutoPlace() {
            return autoPlace;
        }

        public Object getPlacementMode() {
            return placementMode;
        }

        @Override
        public String getName() {
            // Without a node the name is null, not the class name; toString then shows "null".
            return node != null ? node.getName() : null;
        }

        @Override
        public Stream<PropertyKey> getKeys() {
            return values.keySet().stream();
        }

        @Override
        public Object getValue(PropertyKey key) {
            return values.get(key);
        }

        @Override
        public boolean setValue(PropertyKey key, Object value, boolean notify) {
            // Notification happens only when notify is set and the stored value actually changed,
            // so writing the same value twice fires once. Key observers hear first, then those
            // under ANY_PROPERTY. A null value is stored as a mapping, so its key still appears in
            // getKeys while getValue answers null. This setter never refuses, so it always returns
            // true.
            Object old = values.put(key, value);
            if (notify && !java.util.Objects.equals(old, value)) {
                observers.notifyObservers(key, value);
                observers.notifyObservers(ANY_PROPERTY, value);
            }
            return true;
        }

        @Override
        public void addObserver(PropertyKey key, Observer observer) {
            observers.addObserver3(key, observer);
        }

        @Override
        public void removeObserver(PropertyKey key, Observer observer) {
            observers.removeObserver(key, observer);
        }

        @Override
        public String toString() {
            return String.valueOf(getName());
        }
    }
}
