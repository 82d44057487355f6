package unnamed;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A text value that can be read and written, such as the text of a field.
 */
public interface StringChannel extends Supplier<String>, Consumer<String> {

	/**
	 * Redeclared so that reading and writing the text are get and accept of the one value.
	 */
	@Override
	String get();

	@Override
	void accept(String value);
}
