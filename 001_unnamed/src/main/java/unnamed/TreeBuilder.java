package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tree of item nodes collected from a file node.
 * Nodes whose items overlap are linked to each other.
 */
public class TreeBuilder {
    private boolean modified = false;
    private double tolerance = 1;

    private PropertyBag attributes;
    private ItemNode2 root;
    private Geometry2 source;
    private ArrayList<ItemNode2> children;

    /**
     * Get the attributes.
     *
     * @return attributes
     */
    public PropertyBag getAttributes() {
        return attributes;
    }

    /**
     * Get all nodes below the root.
     *
     * @return The children value
     */
    public ArrayList<ItemNode2> getChildren() {
        return children;
    }

    /**
     * Indicate that a node holding an item has been found.
     * @return modified
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Returns the root node.
     *
     * @return the root
     */
    public ItemNode2 getRoot() {
        return root;
    }

    /**
     * Get the source of the object structure.
     *
     * @return source source
     */
    public Geometry2 getSource() {
        return source;
    }

    /**
     * Build the tree from the items of the given model.
     *
     * @param source_ source
     * @param model_ model, can be null
     */
    public TreeBuilder(Geometry2 source_, FileNode model_) {
        int counter = getCounter();
        attributes = new PropertyBag();
        children = null;
        root = new ItemNode2(this, null);

        source = source_;

        //COLLECT ROOTS
        if (model_ != null) {
            model_.forEachItem(q -> {
                //accept only listed items
                if (!q.isListed())
                    return;

                ItemNode2 node = new ItemNode2(null, q);
                node.setLocalName(q.getName());
                node.setOwner(this);
                getRoot().addChild(node);
            });
        }

        //Now create map of colliding elements
        computeOverlaps();
        if (Diagnostics.getCurrent() == null) {
            counter++;
            setCounter(counter);
        }

    }

    /**
     * Check if no node holding an item has been found.
     *
     * @return isClean (true) or not (false)
     */
    public boolean isClean() {
        return !modified;
    }

    /**
     * Update the overlapping nodes of every node.
     */
    public void computeOverlaps() {
        int counter = getCounter();

        try {
            modified = false;
            children = root.collectAllDescendants();
            if (children == null) {
                return;
            }

            // with a zero counter the first element is read before the bounds check
            Iterator<ItemNode2> iterator = children.iterator();
            boolean checkNext = counter != 0;
            while (true) {
                if (checkNext) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    checkNext = false;
                } else {
                    ItemNode2 node = iterator.next();
                    if (node.getItem() != null) {
                        modified = true;
                    }

                    node.clearExtraChildren();
                    checkNext = true;
                }
            }

            int size = children.size();

            int first = 0;
            boolean checkFirst = counter != 0;
            while (true) {
                if (checkFirst) {
                    if (first >= size - 1) {
                        return;
                    }
                    checkFirst = false;
                    continue;
                }

                ItemNode2 node = children.get(first);

                int second = first + 1;
                boolean checkSecond = counter != 0;
                while (true) {
                    if (checkSecond) {
                        if (second >= size) {
                            break;
                        }
                        checkSecond = false;
                        continue;
                    }

                    ItemNode2 other = children.get(second);
                    if (node.overlaps(other, tolerance)) {
                        node.addExtraChild(other);
                        other.addExtraChild(node);
                    }
                    second++;
                    checkSecond = true;
                }
                first++;
                checkFirst = true;
            }

        } catch (Exception e) {
            Log.Logs.debug(Log.format(e));
        }
    }

    /**
     * Set the counter.
     *
     * @param counter new value
     */
    public static void setCounter(int counter) {
        TreeBuilder.counter = counter;
    }

    /**
     * Static init method will set the counter.
     */
    static {
        if (computeCounter() != 0) {
            setCounter(75);
        }
    }

    /**
     * Get the counter.
     *
     * @return counter
     */
    public static int getCounter() {
        return counter;
    }

    private static int counter;

    public static int computeCounter() {
        return getCounter() == 0 ? 100 : 0;
    }
}
