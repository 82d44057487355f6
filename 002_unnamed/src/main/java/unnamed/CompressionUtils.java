package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Class Containing Helper Methods for Compressing and Decompressing Byte Arrays.
 */
public class CompressionUtils
{
	/**
	 * Compresses a Byte Array with the Deflate Algorithm.
	 *
	 * @param data  Byte Array to be Compressed
	 * @return byte[] Compressed Byte Array
	 * @throws IOException
	 */
	public static byte[] deflate(byte[] data) throws IOException
	{
		DeflaterInputStream input = new DeflaterInputStream(new ByteArrayInputStream(data));

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		IOUtils.copy(input, output);

		return output.toByteArray();
	}

	/**
	 * Decompresses a Byte Array into a new Byte Array Containing the Original Data.
	 *
	 * @param data  Byte Array that Contains Data to be Decompressed
	 * @return byte[] Decompressed Byte Array
	 * @throws IOException
	 */
	public static byte[] inflate(byte[] data) throws IOException
	{
		InflaterInputStream input = new InflaterInputStream(new ByteArrayInputStream(data));

		ByteArrayOutputStream output = new ByteArrayOutputStream(data.length);

		IOUtils.copy(input, output);

		return output.toByteArray();
	}

}
