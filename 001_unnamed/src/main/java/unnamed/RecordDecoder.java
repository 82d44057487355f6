package unnamed;

import java.nio.ByteBuffer;

// Decodes one field of a record from the buffer into the target point.
@FunctionalInterface
interface RecordDecoder {
    boolean decode(ByteBuffer data, PrimitiveSink dest);
}
