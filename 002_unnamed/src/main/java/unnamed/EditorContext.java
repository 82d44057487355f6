package unnamed;

/**
 * Visits the items of an editor ({@link Visitable#accept(EditorContext)}).
 */
public interface EditorContext {

    /**
     * One call per item; what a visit does is up to the implementing editor.
     */
    void visit(Visitable item);
}
