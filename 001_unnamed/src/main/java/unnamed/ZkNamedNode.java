package unnamed;

import java.util.Objects;

/**
 * A property key read from a saved configuration: it stands for the value of that name, of any type, in the
 * configuration that read it.
 */
public class ZkNamedNode implements PropertyKey {

    private final JsonSerializedConfig owner;

    private final String name;

    public ZkNamedNode(JsonSerializedConfig owner, String name) {
        this.owner = owner;
        // A null name fails here. The owner may be null.
        this.name = Objects.requireNonNull(name);
    }

    /** The configuration the key was read in. */
    public JsonSerializedConfig getOwner() {
        return owner;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public PropertyType getType() {
        // Always UNKNOWN, whatever the value's type in the owner.
        return PropertyType.UNKNOWN;
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses the name only. Keys of the same name from different configurations are
        // equal, which keeps it consistent with hashCode.
        return other instanceof ZkNamedNode && name.equals(((ZkNamedNode) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
