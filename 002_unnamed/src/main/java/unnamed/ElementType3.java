package unnamed;

/**
 * Kinds of element folders of a project.
 */
public enum ElementType3 {
    NULL(0),
    ImportedFiles(1),
    AutoloadFiles(2),
    ConnectedImports(3),
    PlanningImports(4),
    Subscriptions(5),
    ValidationProcess(6),
    TagElements(7),
    DacElements(8),
    ViewportObjects(9),
    trashBasket(10);

    private final int code;

    ElementType3(int code) {
        this.code = code;
    }

    /** The type code stored with elements of this type. */
    public int getCode() {
        return code;
    }

    public static ElementType3 forName(String name) {
        for (ElementType3 type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NULL;
    }
}
