package unnamed;

/**
 * Steps of an application's start sequence, in the order it goes through them.
 */
public enum ContextState {
    CREATED,
    CONFIGURED,
    INITIALIZED,
    READY;

    /** {@code true} if this state is the given step or a later one. */
    public boolean is(ContextState step) {
        // This relies on declaration order: READY.is(CONFIGURED) is true, and CREATED.is(READY) is
        // false.
        return compareTo(step) >= 0;
    }

    /** {@code true} if the application in this state has gone through the given step. */
    public boolean hasState(ContextState step) {
        return is(step);
    }
}
