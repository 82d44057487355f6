package unnamed;

/**
 * Adapter class for interface ValueListener3.
 *
 *
 */
public abstract class AbstractValueListener implements ValueListener3 {

	public AbstractValueListener() {
		super();
	}

	@Override
	public void valueChanged(ValueEvent e) {
		return;
	}

}
