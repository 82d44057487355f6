package unnamed;

/**
 * An {@link AutoCloseable} handle that resets the owner's flag
 * to {@code false} when closed.
 *
 * <p>Used with try-with-resources to guarantee that the flag
 * is reset at the end of the protected block, even if an exception
 * is thrown.
 */
public final class FlagResetCloser implements AutoCloseable {

	/** The owner whose flag will be reset on close. */
	final FlagOwner owner;

    /**
     * Creates a new handle tied to the given owner.
     *
     * @param owner the object whose {@code flag} field will be cleared on close
     */
	public FlagResetCloser(FlagOwner owner) {
		this.owner = owner;
	}

    /**
     * Resets the owner's flag to {@code false}.
     *
     * <p>Safe to call multiple times.
     */
	@Override
	public void close() {
		owner.flag.set(false);
	}
}
