package unnamed;

/**
 * What a table view shows: the type of property it lists and the view's name.
 */
public class ViewDefinition {

    private final PropertyType type;
    private final String name;

    public ViewDefinition(PropertyType type, String name) {
        this.type = type;
        this.name = name;
    }

    public PropertyType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Lists that render their items by toString show the name alone.
        return name;
    }
}
