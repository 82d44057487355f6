/*
 * Value-producing callback, usable as a lambda, whose computation may throw InterruptedException
 * to its caller.
 */
package unnamed;

@FunctionalInterface
public interface InterruptibleSupplier<T>
{
    T compute() throws InterruptedException;
}
