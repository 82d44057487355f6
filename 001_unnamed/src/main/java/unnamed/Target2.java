package unnamed;

/**
 * The shape an export run produced; the caller opens it as an entity of the scene.
 */
public abstract class Target2 extends Shape4 {

    /**
     * Both constructors only pass the name, and the log when given, on to Shape4.
     */
    protected Target2(String name) {
        super(name);
    }

    protected Target2(String name, StringListStore log) {
        super(name, log);
    }

    /** The outline of the shape, placed by its transform; closed when asked (the first point repeated last). */
    public abstract java.util.List<geometry.Point3fExt> listChildren(boolean closed);
}
