package unnamed;

import geometry.Point3dExt;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record read from an import file: its label, description, tag, link, position, dates and further properties,
 * and the node it belongs to. Setters given notify=true tell the record's listeners of the change.
 */
public class InitialSelection {

    /**
     * Listeners hear only from setters given notify=true; the dates and the owner never notify.
     */
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * Insertion-ordered: a key keeps the place it was first set in, even when set again.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final AppContext3 application;
    private final Object context;
    private String label;
    private String description;
    private String tag;
    private Object link;
    private Point3dExt position;
    private Object positionReference;
    private Date created;
    private Date modified;
    private Object owner;
    private String nodeKey;

    /** a record not attached to a project */
    public InitialSelection() {
        this(null, null);
    }

    /**
     * @param application the application the record is imported into
     * @param context the project context it is imported into
     */
    public InitialSelection(AppContext3 application, Object context) {
        this.application = application;
        this.context = context;
    }

    public AppContext3 getApplication() {
        return application;
    }

    public Object getContext() {
        return context;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    private void changed(String name, Object oldValue, Object newValue, boolean notify) {
        if (notify) {
            // PropertyChangeSupport sends no event when old and new values are equal and non-null.
            changes.firePropertyChange(name, oldValue, newValue);
        }
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value, boolean notify) {
        // Setting null keeps the key with a null value; only clearProperty removes it.
        Object old = properties.put(key, value);
        changed(key, old, value, notify);
    }

    public void clearProperty(String key, boolean notify) {
        Object old = properties.remove(key);
        // Clearing an absent key still fires, with old and new both null.
        changed(key, old, null, notify);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label, boolean notify) {
        String old = this.label;
        this.label = label;
        changed("label", old, label, notify);
    }

    public String getDescription() {
        return description;
    }

    /**
     * @param description the description
     * @param append add it to the description already held, on a new line
     * @param notify tell the listeners
     */
    public void setDescription(String description, boolean append, boolean notify) {
        String old = this.description;
        // Appends only onto a non-empty description; e.g. "a" then "b" gives "a\nb".
        this.description = append && old != null && !old.isEmpty() ? old + "\n" + description : description;
        changed("description", old, this.description, notify);
    }

    public String getTag() {
        return tag;
    }

    /**
     * @param tag the tag
     * @param append add it to the tags already held, separated by a comma
     * @param notify tell the listeners
     */
    public void setTag(String tag, boolean append, boolean notify) {
        String old = this.tag;
        // Unlike the description, an empty or null tag replaces the tags even when appending; e.g.
        // "a" then "b" gives "a,b", but "a" then "" gives "".
        this.tag = append && old != null && !old.isEmpty() && tag != null && !tag.isEmpty() ? old + "," + tag : tag;
        changed("tag", old, this.tag, notify);
    }

    public Object getLink() {
        return link;
    }

    public void setLink(Object link, boolean notify) {
        Object old = this.link;
        this.link = link;
        changed("link", old, link, notify);
    }

    public Point3dExt getPosition() {
        return position;
    }

    /** the object the position is relative to, null for model coordinates */
    public Object getPositionReference() {
        return positionReference;
    }

    public void setPosition(Point3dExt position, Object reference, boolean notify) {
        Point3dExt old = this.position;
        // Held as a new Point3dExt made from the argument, not as the caller's object.
        this.position = position == null ? null : new Point3dExt(position);
        // The reference is replaced even when the position is null.
        this.positionReference = reference;
        changed("position", old, this.position, notify);
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        // Date is mutable, so the record keeps its own Date; these setters never notify.
        this.created = created == null ? null : new Date(created.getTime());
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified == null ? null : new Date(modified.getTime());
    }

    public Object getOwner() {
        return owner;
    }

    /**
     * @param owner the node the record belongs to
     * @param key the path of that node, null to use the owner's own name
     */
    public void setOwner(Object owner, String key) {
        // Changing the owner never notifies listeners.
        this.owner = owner;
        this.nodeKey = key;
    }

    /** the path of the node the record belongs to, null when it has none */
    public String getNodeKey() {
        if (nodeKey != null) {
            return nodeKey;
        }
        // Without a key, the owner's toString is used as the path.
        return owner == null ? null : owner.toString();
    }

    @Override
    public String toString() {
        // Null when no label was set.
        return label;
    }
}
