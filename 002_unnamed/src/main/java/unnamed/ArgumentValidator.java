/*
 * Two static validation methods for property maps; both bodies are empty.
 */
package unnamed;

public class ArgumentValidator {

	public static void validateNames(PropertyMap properties, String... propertyNames) {
	}

	public static void validate(PropertyMap axis, AxisIndicator axisName) {
	}
}
