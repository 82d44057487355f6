package unnamed;

/**
 * Thrown when a project folder still has changes waiting for validation.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized, so a deserialized exception returns null from getFolder.
	 */
	private final transient ProjectFolder folder;

	/**
	 * The message embeds the folder's toString.
	 */
	public ValidationException(ProjectFolder folder) {
		super("Validation pending: " + folder);
		this.folder = folder;
	}

	/** The folder whose changes wait for validation. */
	public ProjectFolder getFolder() {
		return folder;
	}
}
