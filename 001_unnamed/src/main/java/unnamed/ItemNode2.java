package unnamed;

import geometry.Point3;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A node for TreeBuilder of the object tree.
 */
public class ItemNode2 {
    private Entity2 item = null;
    private PropertyBag attributes = new PropertyBag();
    private String localName = null;
    private String namespace = null;
    private TreeBuilder owner = null;
    private ItemNode2 parent = null;

    private List<ItemNode2> children = null;
    private List<ItemNode2> extraChildren = null;

    private String prefix = "";
    private String suffix = "";
    private int depth = 0;
    private Date timestamp = null;
    private static final String EMPTY_DATE_TEXT;

    // decode the text shown for a missing timestamp
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 41;
                    break;
                case 4:
                    mask = 39;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (53 ^ mask));
            index++;
        } while (index < chars.length);
        EMPTY_DATE_TEXT = new String(chars).intern();
    }

    /**
     * Get the prefix.
     *
     * @return prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Set the prefix.
     *
     * @param prefix_ can be null
     */
    public void setPrefix(String prefix_) {
        prefix = prefix_;
    }

    /**
     * Get the suffix.
     *
     * @return suffix
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Set the suffix.
     *
     * @param suffix_ can be null
     */
    public void setSuffix(String suffix_) {
        suffix = suffix_;
    }

    /**
     * Get the depth.
     *
     * @return depth
     */
    public int getDepth() {
        return depth;
    }

    /**
     * Set the depth.
     *
     * @param depth_ depth
     */
    public void setDepth(int depth_) {
        depth = depth_;
    }

    /**
     * Get the timestamp.
     *
     * @return timestamp
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Get the timestamp formatted with the given format.
     *
     * @param format_ date format
     * @return timestamp as formatted string
     */
    public String formatTimestamp(String format_) {
        if (timestamp == null) return EMPTY_DATE_TEXT;
        return DateUtils.formatDateWith(timestamp, format_);
    }

    /**
     * Set the timestamp.
     *
     * @param timestamp_ can be null to clear
     */
    public void setTimestamp(Date timestamp_) {
        timestamp = timestamp_;
    }

    /**
     * Get attributes
     *
     * @return attributes
     */
    public PropertyBag getAttributes() {
        return attributes;
    }

    /**
     * Get the object stored in the given attribute.
     *
     * @param attribute_ attribute name
     * @return the object stored in the given attribute
     */
    public Object getAttribute(final String attribute_) {
        return attributes.getObject(attribute_);
    }

    /**
     * Get the value text
     *
     * @param attribute_ attribute name
     * @return the text of the given attribute
     */
    public String getAttributeText(String attribute_) {
        return attributes.getProperty(attribute_);
    }

    private final Items items = new Items();

    /** The named tracks listed under the node. */
    public Items getItems() {
        return items;
    }

    /** Named tracks, in the order added. */
    public static class Items {
        private final java.util.Map<String, TrackPath> tracks = new java.util.LinkedHashMap<>();

        public void put(String name, TrackPath track) {
            tracks.put(name, track);
        }

        public TrackPath remove(String name) {
            return tracks.remove(name);
        }

        public TrackPath get(String name) {
            return tracks.get(name);
        }

        public java.util.Set<java.util.Map.Entry<String, TrackPath>> getEntries() {
            return java.util.Collections.unmodifiableMap(tracks).entrySet();
        }
    }

    /**
     * Get the item.
     *
     * @return item
     */
    public Entity2 getItem() {
        return item;
    }

    /**
     * Get the owner.
     *
     * @return owner
     */
    public TreeBuilder getOwner() {
        return owner;
    }

    /**
     * Get the nodes whose items overlap with this node's item.
     *
     * @return children
     */
    public List<ItemNode2> getExtraChildren() {
        return extraChildren;
    }

    /**
     * Set the owner.
     *
     * @param owner_ owner
     */
    public void setOwner(TreeBuilder owner_) {
        owner = owner_;
    }

    /**
     * Get the full structured name
     *
     * @return full name
     */
    public String getFullName() {
        if (parent == null) {
            if (localName == null) {
                return "";
            } else {
                return localName;
            }
        } else {
            if ((localName == null) || localName.equals("")) {
                return parent.getFullName();
            } else {
                return new StringBuilder(String.valueOf(parent.getFullName())).append("").append(localName).toString();
            }
        }
    }

    /**
     * Get the namespace of the node.
     *
     * @return namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Get the local node name.
     *
     * @return localName
     */
    public String getLocalName() {
        return localName;
    }

    /**
     * Get the parent node.
     *
     * @return parent
     */
    public ItemNode2 getParent() {
        return parent;
    }

    /**
     * Get the child nodes.
     *
     * @return children
     */
    public List<ItemNode2> getChildren() {
        return children;
    }

    /**
     * Set the local name.
     *
     * @param localName_ New value for property localName
     */
    public void setLocalName(String localName_) {
        localName = localName_;
    }

    /**
     * Set the namespace.
     *
     * @param namespace_ New value for property namespace
     */
    public void setNamespace(String namespace_) {
        namespace = namespace_;
    }

    /**
     * Set the parent node; the namespace becomes the parent's local name.
     *
     * @param parent_ New value for property parent
     */
    public void setParent(ItemNode2 parent_) {
        parent = parent_;
        namespace = parent.getLocalName();
    }

    /**
     * Add a child node
     *
     * @param child_ child, ignored if null
     */
    public void addChild(ItemNode2 child_) {
        if (child_ == null)
            return;

        if (children == null)
            children = new ArrayList<ItemNode2>();

        children.add(child_);
        child_.setParent(this);
    }

    /**
     * Add the given node to the overlapping nodes, if not yet contained.
     *
     * @param child_ node, ignored if null
     */
    public void addExtraChild(ItemNode2 child_) {
        if (child_ == null)
            return;

        if (extraChildren == null)
            extraChildren = new ArrayList<ItemNode2>();

        if (!extraChildren.contains(child_)) {
            extraChildren.add(child_);
        }
    }

    /**
     * Reset the overlapping nodes to null.
     */
    public void clearExtraChildren() {
        extraChildren = null;
    }

    /**
     * Check if a given point is within the item.
     *
     * @param v3_ point
     * @return false if item is not set, else whether the item contains the point
     */
    public boolean accepts(Point3 v3_) {
        if (item == null)
            return false;
        else
            return item.getBounds().contains(v3_);
    }

    /**
     * Returns true if the bounding boxes of both items, each inflated by half the gap, intersect.
     * Returns false if either item or either bounding box is missing.
     *
     * @param b3_ other node
     * @param gap_ gap
     * @return whether the inflated bounding boxes intersect
     */
    public boolean overlaps(ItemNode2 b3_, double gap_) {
        //Default for null item
        if (item == null)
            return false;

        if (b3_ == null)
            return false;

        Entity2 item2 = b3_.getItem();
        if (item2 == null) {
            return false;
        }

        //The bounding box of the item to be tested
        BoundingBox2 b3 = item2.getBounds();
        if (!BoundingBox2.isValid(b3)) {
            return false;
        }
        BoundingBox2 inflated = new BoundingBox2(b3);
        inflated.inflate(0.5 * gap_);

        //The bounding box of the main item
        b3 = item.getBounds();
        if (!BoundingBox2.isValid(b3)) {
            return false;
        }
        BoundingBox2 inflated2 = new BoundingBox2(b3);
        inflated2.inflate(0.5 * gap_);

        //return if intersecting
        return inflated2.intersects(inflated);
    }

    /**
     * Constructor of an item node.
     *
     * @param owner_ owner
     * @param item_ item
     */
    public ItemNode2(TreeBuilder owner_, Entity2 item_) {
        int counter = TreeBuilder.computeCounter();
        owner = owner_;
        item = item_;
        if (counter != 0) {
            Diagnostics.report(new String[3]);
        }

    }

    /**
     * Collect all child items recursively
     *
     * @return list with items
     */
    public List<ItemNode2> collectDescendants() {
        int counter = TreeBuilder.getCounter();
        List<ItemNode2> descendants = new ArrayList<>();
        if (children != null) {
            Iterator<ItemNode2> iterator = children.iterator();
            // with a zero counter the first child is read before hasNext is checked
            boolean checkNext = counter != 0;
            while (true) {
                if (checkNext) {
                    if (!iterator.hasNext()) {
                        return descendants;
                    }
                    checkNext = false;
                } else {
                    ItemNode2 child = iterator.next();
                    descendants.add(child);
                    List<ItemNode2> childDescendants = child.collectDescendants();
                    if (childDescendants != null) {
                        descendants.addAll(childDescendants);
                    }
                    checkNext = true;
                }
            }
        }

        return descendants;
    }

    /**
     * Collect the direct children first, then the descendants of each child.
     *
     * @return The collectAllDescendants value
     */
    public ArrayList<ItemNode2> collectAllDescendants() {
        int counter = TreeBuilder.computeCounter();
        ArrayList<ItemNode2> descendants = new ArrayList<>();
        if (children != null) {
            Iterator<ItemNode2> iterator = children.iterator();
            boolean checkNext = counter == 0;
            while (true) {
                if (checkNext) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    checkNext = false;
                } else {
                    descendants.add(iterator.next());
                    checkNext = true;
                }
            }
        }

        if (children != null) {
            Iterator<ItemNode2> iterator = children.iterator();
            boolean checkNext = counter == 0;
            while (true) {
                if (checkNext) {
                    if (!iterator.hasNext()) {
                        return descendants;
                    }
                    checkNext = false;
                } else {
                    ArrayList<ItemNode2> childDescendants = iterator.next().collectAllDescendants();
                    if (childDescendants != null) {
                        descendants.addAll(childDescendants);
                    }
                    checkNext = true;
                }
            }
        }

        return descendants;
    }
}
