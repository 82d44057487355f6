/*
 * An AutoCloseable for try-with-resources: close clears the owner's inUse flag. It also keeps a
 * static active flag with a setter and two getters.
 */
package unnamed;

public final class ReentryGuard implements AutoCloseable {

	private static boolean active;

	static {
		if(isActive()) {
			setActive(true);
		}
	}
	
	final DiskCachedNode owner;

    public ReentryGuard(DiskCachedNode owner) {
		this.owner = owner;
	}

	@Override
    public void close() {
        // Clearing the flag here releases the owner when the try block exits, including on
        // exceptions.
        owner.inUse.set(false);
    }

	public static void setActive(boolean active) {
		ReentryGuard.active = active;
	}

	public static boolean isActive() {
		return active;
	}
	public static boolean isInactive() {
		return ! isActive();
	}
	
	
}
