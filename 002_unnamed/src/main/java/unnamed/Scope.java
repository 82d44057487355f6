/*
 * AutoCloseable narrowed to an unchecked close, so method references like this::stop fit.
 */
package unnamed;

@FunctionalInterface
public interface Scope extends AutoCloseable {
    @Override
    void close();
}
