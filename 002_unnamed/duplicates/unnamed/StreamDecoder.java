/*
 * Decodes an input stream into data; IDENTITY hands back the stream unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
interface StreamDecoder<TData> {

    StreamDecoder<InputStream> IDENTITY = stream -> stream;

    TData decode(InputStream stream) throws IOException;
}
