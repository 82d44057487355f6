package unnamed;

public class SharedState {
	private static String current;

	static {
		if (getCurrent() != null)
			setCurrent("");
	}

	public static void setCurrent(String path) {
		current = path;
	}

	public static String getCurrent() {
		return current;
	}

	private static String[] storedValues;

	/** Keeps the given values for later; null clears them. */
	public static void store(String[] values) {
		storedValues = values;
	}

	/** The values last stored, or null. */
	public static String[] stored() {
		return storedValues;
	}
}
