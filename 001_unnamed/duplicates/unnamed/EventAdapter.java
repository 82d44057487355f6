/*
 * Gives WorkListener's onEvent an empty body that subclasses can override.
 */
package unnamed;

public abstract class EventAdapter implements WorkListener {
	@Override
	public void onEvent(ValueHolder2 parameters) {}
}
