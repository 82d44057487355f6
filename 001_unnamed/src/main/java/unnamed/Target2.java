package unnamed;

/**
 * The shape an export run produced; the caller opens it as an entity of the scene.
 */
public abstract class Target2 extends Shape4 {

    protected Target2(String name) {
        super(name);
    }

    protected Target2(String name, StringListStore log) {
        super(name, log);
    }
}
