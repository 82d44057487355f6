package unnamed;

import java.awt.event.KeyEvent;

/**{@link KeyFilter} implementation that always returns a constant value*/
class ConstantKeyFilter implements KeyFilter {
	private final boolean value;
	ConstantKeyFilter(boolean value) {
		this.value = value;
	}
	/**{@inheritDoc}*/
	@Override
	public boolean matchesKey(KeyEvent e) {
		return value;
	}

}
