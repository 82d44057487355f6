package unnamed;

/**
 * What an entry of the entry table stands for: its element type and name.
 */
public class EntryInfo {

    private final ElementType4 type;
    private final String name;

    public EntryInfo(ElementType4 type, String name) {
        this.type = type;
        this.name = name;
    }

    public ElementType4 getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
