package unnamed;

/** Empty default implementation of ProjectListener. */
public abstract class AbstractEventHandler2 implements ProjectListener {

	/** Does nothing by default. */
	@Override
	public void onProjectChanged(ElementSpec evt) {
	}
}
