/*
 * Compresses and decompresses whole byte arrays in memory as zlib streams, which Commons IO copies
 * into a growable buffer; decompress reverses compress.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Provides methods for compressing/decompressing byte arrays using zlib.
 *
 */
public class ZlibUtils {
	
	public static byte[] compress(byte[] data) throws IOException {
	    DeflaterInputStream in = new DeflaterInputStream(new ByteArrayInputStream(data));
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    IOUtils.copy(in, out);
	    return out.toByteArray();
	}
	
	/**
	 * Input that is not valid zlib data makes the inflating read throw an IOException.
	 */
	public static byte[] decompress(byte[] data) throws IOException {
	    InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
	    // The input length only sets the starting capacity; the buffer grows when the inflated
	    // output is larger.
	    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
	    IOUtils.copy(in, out);
	    return out.toByteArray();
	}
}
