package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of a document outline: a reference to the element it stands for and its child nodes.
 */
public class Document3 {

    private Object reference;

    private Document3 parent;

    private final List<Document3> children = new ArrayList<>();

    public Object getReference() {
        return reference;
    }

    public void setReference(Object reference) {
        this.reference = reference;
    }

    public Document3 getParent() {
        return parent;
    }

    /** Adds child at the end; it leaves its former parent. */
    public void addChild(Document3 child) {
        // The node leaves its old parent's list first, so it is only ever in one list; adding it
        // to its own parent moves it to the end.
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    public List<Document3> getChildren() {
        // The list is read-only, so children change only through addChild, which keeps parent
        // links right.
        return Collections.unmodifiableList(children);
    }
}
