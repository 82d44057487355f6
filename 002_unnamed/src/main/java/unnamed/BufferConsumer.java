/*
 * Names a two-argument callback that takes a TileEntry and a ByteBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.function.BiConsumer;

public interface BufferConsumer extends BiConsumer<TileEntry,ByteBuffer> {

}
