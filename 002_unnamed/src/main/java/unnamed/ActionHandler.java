package unnamed;

@Deprecated
public interface ActionHandler {
	/**
	 * Perform some sort of action with the element factory and the parameters.
	 *
	 * @param logger The element factory for this action.
	 * @param args As many arguments as is needed.
	 * @return the resulting element
	 */
	@Deprecated
	ActionResult createAction(ElementFactory logger, Object... args);

	/**
	 * Perform some sort of action with the arguments.
	 * The implementation is entirely up to the sub-type.
	 *
	 * @param args As many arguments as is needed.
	 * @return the result of the action
	 */
	@Deprecated
	boolean accept(Object... args);
}
