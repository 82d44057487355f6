/*
 * Scope whose close does nothing, so timed blocks record nothing.
 */
package unnamed;

final class NoOpScope implements Scope {

    @Override
    public void close() {

    }

}
