package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Functional interface that decodes a value from an input stream
 *
 * @param <T> The type of value to be decoded
 */
@FunctionalInterface
interface StreamDecoder<T>
{
	StreamDecoder<InputStream> IDENTITY = in -> in;

	T decode(InputStream in) throws IOException;
}
