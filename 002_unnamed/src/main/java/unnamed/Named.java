package unnamed;

/**
 * Something with a name, such as a tree's source. Without a name of its own, it is named by its text form.
 */
public interface Named {

    /**
     * Unless overridden, the name follows whatever toString returns.
     */
    default String getName() {
        return toString();
    }
}
