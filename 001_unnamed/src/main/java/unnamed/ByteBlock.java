/*
 * Holds one twelve-byte array, zero-filled and allocated anew per instance.
 */
package unnamed;

class ByteBlock {
    byte[] bytes = new byte[12];
}
