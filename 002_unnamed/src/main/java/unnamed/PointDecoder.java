/*
 * The contract for a per-item decoder: it fills part of a LineState from a ByteBuffer and returns
 * false to stop FusedOctreeCodec's decode loop.
 */
package unnamed;

import java.nio.ByteBuffer;

@FunctionalInterface
interface PointDecoder {
	public boolean decode(ByteBuffer buf, LineState dst);
}
