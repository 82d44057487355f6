/*
 * Clears the owner's busy2 flag when closed, for use in try-with-resources; it never sets the flag
 * itself.
 */
package unnamed;

public final class ScopedFlagGuard implements AutoCloseable
{
    final FilePageCache owner;
    public ScopedFlagGuard(FilePageCache owner) {
        this.owner = owner;
    }
    @Override
    public void close() {
        owner.busy2.set(false);
    }
}
