/*
 * Two-argument function whose apply may throw IO, interruption or execution exceptions.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

@FunctionalInterface
interface ThrowingBiFunction<TKey, TData, UData>
{
	UData apply(TKey value, TData stream) throws IOException, InterruptedException, ExecutionException;
}
