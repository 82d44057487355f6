package unnamed;

/**
 * Display state of an item: its level, its index and whether it is enabled.
 */
public interface Style {

	/**
	 * Only the accessors; whoever implements it holds the level, index and flag.
	 */
	int getLevel();

	int getIndex();

	boolean isEnabled();

	void setLevel(int level);

	void setIndex(int index);

	void setEnabled(boolean enabled);
}
