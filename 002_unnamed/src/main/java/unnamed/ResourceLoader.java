package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Loading Methods Used to Read Resource Files.
 */
public class ResourceLoader
{
	/** The session the files are scanned in: the application context, whose registered objects the loaders use. */
	public static AppContext4 scanSession()
	{
		return AppContext4.getInstance();
	}

	/** Registers the material with the registry, so that what is read finds it; nothing for null. */
	public static void register(@Nullable2 Material3 material)
	{
		if (material != null)
		{
			Registry2.getInstance().register(material);
		}
	}

	/**
	 * Reads a File to a Byte Array.
	 *
	 * @param path Path of File to be Loaded
	 * @param compressed Flag Determining Whether the Byte Array contains Compressed Data
	 * @return byte[] Loaded File as Byte Array
	 */
	public static byte[] readFile(String path, boolean compressed)
	{
		File file = new File(path);

		InputStream stream = null;
		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e)
		{
			Log.logger.debug(Log.formatException(e));
		}
		if (stream == null) return null;

		byte[] data = null;
		try
		{
			data = new byte[stream.available()];
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		try
		{
			stream.read(data);
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		if (compressed)
		{
			try
			{
				data = CompressionUtils.inflate(data);
			}
			catch (Exception e)
			{
				Log.logger.debug(decodedStrings[0] + path + decodedStrings[1]);
				data = null;
			}
		}
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		return data;
	}

	/**
	 * Reads a Segment of a File to a Byte Array.
	 *
	 * @param path Path of File to be Loaded
	 * @param offset Offset to the Start of the Data to Load
	 * @param len Size of the Data to Load
	 * @param compressed Flag Determining Whether the Byte Array contains Compressed Data
	 * @return byte[] Loaded File as Byte Array
	 */
	public static byte[] readFileSegment(String path, long offset, int len, boolean compressed)
	{
		File file = new File(path);

		InputStream stream = null;
		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e)
		{
			Log.logger.debug(Log.formatException(e));
		}
		if (stream == null) return null;

		byte[] data = new byte[len];
		try
		{
			stream.skip(offset);
			stream.read(data);
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		if (compressed)
		{
			try
			{
				data = CompressionUtils.inflate(data);
			}
			catch (Exception e)
			{
				Log.logger.debug(decodedStrings[3] + path + decodedStrings[2]);
				data = null;
			}
		}
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		return data;
	}

	/**
	 * Reads a File to a Byte Array.
	 *
	 * @param file File to be Loaded
	 * @param compressed Flag Determining Whether the Byte Array contains Compressed Data
	 * @return byte[] Loaded File as Byte Array
	 */
	public static byte[] readFile(File file, boolean compressed)
	{
		InputStream stream = null;
		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e)
		{
			Log.logger.debug(Log.formatException(e));
		}
		if (stream == null) return null;

		byte[] data = null;
		try
		{
			data = new byte[stream.available()];
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		try
		{
			stream.read(data);
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		if (compressed)
		{
			try
			{
				data = CompressionUtils.inflate(data);
			}
			catch (Exception e)
			{
				Log.logger.debug(decodedStrings[3] + file.getName() + decodedStrings[2]);
				data = null;
			}
		}
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}

		return data;
	}

	/**
	 * Extracts the Contents of an Input Stream into a Byte Array.
	 *
	 * @param is Input Stream which Contains Data
	 * @return byte[] Stream Contents in Byte Array Format
	 * @throws IOException
	 */
	public static byte[] readAll(InputStream is) throws IOException
	{
		boolean isInTestingMode = ZipUtil.getSessionKey() != null;

		byte[] data;
		int avail = 1024;
		if (is instanceof ByteArrayInputStream)
		{
			avail = is.available();
			data = new byte[avail];
			is.read(data, 0, avail);

			if (isInTestingMode) return data;
		}

		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		data = new byte[avail];
		int bytesRead;
		do
		{
			bytesRead = is.read(data, 0, avail);
			if (bytesRead != -1)
				byteOutput.write(data, 0, bytesRead);
		}
		while (bytesRead != -1);
		data = byteOutput.toByteArray();

		return data;
	}

	/**
	 * Extracts the Contents of an File into a Byte Array.
	 *
	 * @param path Path of File to be Loaded
	 * @return byte[] Stream Contents in Byte Array Format
	 * @throws IOException
	 */
	public static byte[] readFileBytes(String path) throws IOException
	{
		File file = new File(path);

		InputStream stream = null;
		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e)
		{
			Log.logger.debug(Log.formatException(e));
		}
		if (stream == null) return null;

		byte[] bytes = readAll(stream);

		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			Log.logger.debug(Log.formatException(e));
		}
		return bytes;
	}

	/**
	 * Reads a File into a Byte Array, Optionally Decompressing It.
	 *
	 * @param path Path of File to be Loaded
	 * @param compressed Flag Determining Whether the Byte Array is Compressed
	 * @return byte[] Uncompressed File Contents in Byte Array Format
	 * @throws IOException
	 */
	public static byte[] readInflatedFile(String path, boolean compressed) throws IOException
	{
		byte[] data = readFileBytes(path);
		if (data == null) return null;

		if (compressed)
		{
			try
			{
				data = CompressionUtils.inflate(data);
			}
			catch (Exception e)
			{
				Log.logger.debug(Log.formatException(e));
				data = null;
			}
		}
		return data;
	}

	/**
	 * Builds a Name from an Optional Configuration Name, an Optional Date Stamp and a Name String.
	 *
	 * @param config Application Configuration Wrapper
	 * @param name Name to be Included in the Full Name
	 * @param date Flag Determining Whether to Include a DateStamp
	 * @return String Generated Name
	 */
	public static String buildTimestampedName(@Nullable2 AppConfig config, @NonNull String name, boolean date)
	{
		String fullName = "";

		if (config != null) fullName += config.getName();
		if (date) fullName += "" +
			new SimpleDateFormat(decodedStrings[4]).format(new Date()).replace("", "");

		if (!fullName.isEmpty()) fullName += "";
		fullName += FileUtil.escapeName(name).toString();

		return FileUtil.sanitizeName(fullName);
	}




	private static final String[] decodedStrings;
	// decodes the string table from two encoded batches
	static
	{
		String[] strings = new String[5];
		int count = 0;
		String encoded = "";
		int length = ""
			.length();
		char chunkLength = '\u0019';
		int pos = -1;
		int key = 32;
		boolean secondBatch = false;
		while (true)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch (j % 7)
				{
					case 0: mask = 45; break;
					case 1: mask = 112; break;
					case 2: mask = 107; break;
					case 3: mask = 19; break;
					case 4: mask = 16; break;
					case 5: mask = 14; break;
					default: mask = 100; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			}
			while (j < chars.length);
			strings[count++] = new String(chars).intern();
			if ((pos += chunkLength) < length)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondBatch) break;
			encoded = "";
			length = ""
				.length();
			chunkLength = '\u0019';
			pos = -1;
			key = 74;
			secondBatch = true;
		}
		decodedStrings = strings;
	}

}
