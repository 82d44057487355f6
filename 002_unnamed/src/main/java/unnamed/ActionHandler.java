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

	/**
	 * The value named by key of this handler, then, for each further name, the value of that name of the value found
	 * so far; null as soon as one is missing.
	 */
	default Object getProperty(String key, String... path) {
		Object value = ComponentFactory.resolve(key, this);
		for (String name : path) {
			if (value == null) {
				return null;
			}
			value = ComponentFactory.resolve(name, value);
		}
		return value;
	}
}
