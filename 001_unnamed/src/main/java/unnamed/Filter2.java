package unnamed;

import annotations.Nullable2;

/** Represents a predicate (boolean-valued function) of one argument. */
public interface Filter2 {

	/**
	 * Test
	 * <p>
	 * 
	 * @return {@code true} if the input argument matches the predicate, otherwise {@code false}.
	 */
	boolean matches(@Nullable2 Object node);


	/**
	 * Tests another filter (unrelated to {@link #matches(Object)}).
	 * <p>
	 * 
	 * @return Result of the test on {@code other}.
	 */
	boolean matchesFilter(@Nullable2 Filter2 other);
}
