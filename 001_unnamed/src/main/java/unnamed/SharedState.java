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
}
