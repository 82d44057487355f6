package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A scene item that is a shape made from a definition (the kind of shape, named by its id). The shape belongs to
 * the elements in its owner set.
 */
public abstract class Shape2 extends Item5 {

    /**
     * Insertion-ordered, so "first" in getLocator means the earliest-added owner that is an
     * Element2.
     */
    private final Set<Object> ownerSet = new LinkedHashSet<>();

    /** The definition the shape is made from. */
    public abstract Definition getDefinition();

    /** Where the shape comes from: its definition. */
    public Definition getSource() {
        return getDefinition();
    }

    /** The elements the shape belongs to; changes to the set are kept. */
    public Set<Object> getOwnerSet() {
        // The live set itself is returned; callers add and remove owners on it directly.
        return ownerSet;
    }

    /** The station the shape belongs to: the first station among its owners, or null. */
    public Element2 getLocator() {
        for (Object owner : ownerSet) {
            if (owner instanceof Element2) {
                return (Element2) owner;
            }
        }
        return null;
    }

    /** The kind of a shape. */
    public interface Definition {

        String getId();

        /** The title the definition is shown under: its id unless it has one of its own. */
        default String getTitle() {
            return getId();
        }
    }
}
