package unnamed;

/**
 * A usage meter of a licence feature: its name, how often it was used and how often it may be used.
 */
public class Meter {

	private final String name;
	private final int totalUses;
	private final int allowedUses;

	/**
	 * The counts are kept as given, and nothing relates totalUses to allowedUses.
	 */
	public Meter(String name, int totalUses, int allowedUses) {
		this.name = name;
		this.totalUses = totalUses;
		this.allowedUses = allowedUses;
	}

	public String getName() {
		return name;
	}

	public int getTotalUses() {
		return totalUses;
	}

	public int getAllowedUses() {
		return allowedUses;
	}
}
