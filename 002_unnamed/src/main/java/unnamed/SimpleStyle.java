package unnamed;

/**
 * A Style that just holds its values: level 0, index 0 and enabled unless set otherwise.
 */
public class SimpleStyle implements Style {

	private int level;
	private int index;
	private boolean enabled = true;

	public SimpleStyle() {
	}

	/** A copy of the other style's values. */
	public SimpleStyle(Style other) {
		// The values are read once; later changes to other don't follow, and a null other throws
		// NullPointerException.
		this.level = other.getLevel();
		this.index = other.getIndex();
		this.enabled = other.isEnabled();
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
