package unnamed;

/**
 * One property of an object as an editor binds it: the store holding the value, the key naming
 * it, and the state of the component that edits it.
 */
public interface Property {

    Context3 getStore();

    PropertyKey getKey();

    ComponentState2 getState();

    /** The name shown for the property, or null to show its key's name. */
    LocalizedMessage getLabel();

    /** The text shown when the pointer rests on the editor, or null to show its key's name. */
    LocalizedMessage getTooltip();

    /** The kind of value, as the key says. */
    default PropertyType getType() {
        // Needs a key; a property without one cannot answer its type or name.
        return getKey().getType();
    }

    /** The layout spec of the property's editor (label and editor cells), or null for the editor's own. */
    default LayoutSpecBase getFlags() {
        // Null by default, so the editor lays itself out.
        return null;
    }

    default String getName() {
        return getKey().getName();
    }
}
