package unnamed;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * A node of the scene tree: it wraps a value, has a label, icon and colour, the style document it is drawn with,
 * the file it was read from, its bounds and children, and the flags that say what may be done with it.
 */
public class Element4 {

    private final Object value;
    private Element4 parent;
    private final List<Element4> children = new ArrayList<>();
    private String label;
    private Icon icon;
    private Color color;
    private Document5 document;
    private Path path;
    private final BoundingBox2 boundingBox = new BoundingBox2();
    private boolean locked;
    private boolean fixed;
    private boolean readOnly;
    private boolean shareable = true;
    private boolean listAssembly;

    public Element4(Object value, String label) {
        this.value = value;
        this.label = label;
    }

    /** the value this node stands for */
    public Object unwrap() {
        return value;
    }

    public Element4 getParent() {
        return parent;
    }

    public List<Element4> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(Element4 child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** Adds the child just before the sibling; at the end when the sibling is null or not a child of this node. */
    public void insertChild(Element4 child, Element4 before) {
        addChild(child);
        int index = before == null ? -1 : children.indexOf(before);
        if (index >= 0) {
            children.remove(child);
            children.add(index, child);
        }
    }

    public void removeChild(Element4 child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /** the node's colour, else its parent's */
    public Color getColor() {
        if (color == null && parent != null) {
            return parent.getColor();
        }
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /** the style document of the node, else its parent's */
    public Document5 getDocument() {
        if (document == null && parent != null) {
            return parent.getDocument();
        }
        return document;
    }

    public void setDocument(Document5 document) {
        this.document = document;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    /** the bounds of this node joined with those of its children */
    public BoundingBox2 getBoundingBox() {
        BoundingBox2 result = new BoundingBox2(boundingBox);
        for (Element4 child : children) {
            BoundingBox2 childBox = child.getBoundingBox();
            if (childBox.isValid()) {
                result.include(childBox);
            }
        }
        return result;
    }

    /** the node's own bounds, to be widened by include */
    public BoundingBox2 getOwnBounds() {
        return boundingBox;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /** read only when marked so or when a parent is */
    public boolean isReadOnly() {
        return readOnly || (parent != null && parent.isReadOnly());
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    /** whether the node lists the parts of an assembly */
    public boolean hasListAssembly() {
        return listAssembly;
    }

    public void setListAssembly(boolean listAssembly) {
        this.listAssembly = listAssembly;
    }

    @Override
    public String toString() {
        return label;
    }
}
