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

    /**
     * The code matches the constant's position in the declaration.
     */
    ElementType3(int code) {
        this.code = code;
    }

    /** The type code stored with elements of this type. */
    public int getCode() {
        return code;
    }

    /**
     * Matching ignores case, so "null" gives NULL too. Any name that matches no constant, null
     * included, also gives NULL.
     */
    public static ElementType3 forName(String name) {
        for (ElementType3 type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NULL;
    }

    /**
     * The kind of element folder the scene lies in: the type named by the scene or by the nearest of its parent
     * analyses that is a type's group; NULL when none is.
     */
    public static ElementType3 forScene(Analysis2 scene) {
        // Walks from the scene up through its parents, and the nearest name that matches wins.
        for (Analysis2 analysis = scene; analysis != null; analysis = analysis.getParent()) {
            ElementType3 type = forName(analysis.getName());
            if (type != NULL) {
                return type;
            }
        }
        return NULL;
    }
}
