package unnamed;

/**
 * The base of the editors of one property: a value binding whose component the editor builds.
 */
public abstract class PropertyEditor<T> extends ValueBinding<T> {

    /**
     * The property edited, handed to the binding.
     */
    protected PropertyEditor(final Property context) {
        super(context);
    }
}
