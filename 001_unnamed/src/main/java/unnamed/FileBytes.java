/*
 * Reads files into byte arrays, whole, from a byte offset or by copying a stream, and can inflate
 * the bytes through ZlibUtils.decompress when the caller asks. The file readers open a buffered
 * stream, log and return null when the file cannot be opened, log and carry on after other I/O
 * errors, and close the stream before returning. A failed decompression is logged and makes the
 * result null instead of the compressed bytes. Log text and a date pattern come from a string
 * table decoded once at class load.
 */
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

public class FileBytes {
	/**
	 * Filled once by the static initializer and only read afterwards; its five entries serve as
	 * log message parts and the date pattern in buildSignature.
	 */
	private static final String[] strings;

	// Decodes the string table from two length-prefixed encoded sources.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '1';
		int position = -1;
		int seed = 4;
		boolean firstSource = true;
		while (true) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 74;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 16;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 70;
					break;
				}
				// Each character is XORed with the seed combined with a mask chosen by its index
				// modulo 7, so the mask pattern repeats every seven characters of a chunk.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (!firstSource) {
				break;
			}
			// continue with the second source, which uses another seed
			source = "";
			sourceLength = "".length();
			chunkLength = '1';
			position = -1;
			seed = 14;
			firstSource = false;
		}
		strings = decoded;
	}

	/**
	 * Reads the file with one read call into a buffer sized by available(); with decompress true
	 * the result is the inflated bytes, and a missing file gives null.
	 */
	public static byte[] readFile(String path, boolean decompress) {
		File file = new File(path);
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			Log.Logs.debug(Log.format(e));
		}
		if (bufferedInputStream == null) {
			return null;
		}
		byte[] data = null;
		try {
			data = new byte[bufferedInputStream.available()];
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		try {
			bufferedInputStream.read(data);
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		if (decompress) {
			byte[] decompressed = null;
			try {
				decompressed = ZlibUtils.decompress(data);
			} catch (Exception e) {
				Log.Logs.debug(strings[2] + path + strings[0]);
			}
			// decompressed is still null here when decompression threw, so the caller gets null,
			// not the raw bytes.
			data = decompressed;
		}
		try {
			bufferedInputStream.close();
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		return data;
	}

	/**
	 * Skips offset bytes and reads into an array of exactly length bytes; offset 100 and length 16
	 * gives the bytes at 100 to 115 when the read fills the buffer, and unfilled bytes stay zero.
	 */
	public static byte[] readFileSlice(String path, long offset, int length, boolean decompress) {
		File file = new File(path);
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			Log.Logs.debug(Log.format(e));
		}
		if (bufferedInputStream == null) {
			return null;
		}
		byte[] data = new byte[length];
		try {
			bufferedInputStream.skip(offset);
			bufferedInputStream.read(data);
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		if (decompress) {
			byte[] decompressed = null;
			try {
				decompressed = ZlibUtils.decompress(data);
			} catch (Exception e) {
				Log.Logs.debug(strings[1] + path + strings[3]);
			}
			data = decompressed;
		}
		try {
			bufferedInputStream.close();
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		return data;
	}

	/**
	 * Same steps as the path overload, but the decompression log message uses file.getName()
	 * instead of the full path.
	 */
	public static byte[] readFile(File file, boolean decompress) {
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			Log.Logs.debug(Log.format(e));
		}
		if (bufferedInputStream == null) {
			return null;
		}
		byte[] data = null;
		try {
			data = new byte[bufferedInputStream.available()];
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		try {
			bufferedInputStream.read(data);
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		if (decompress) {
			byte[] decompressed = null;
			try {
				decompressed = ZlibUtils.decompress(data);
			} catch (Exception e) {
				Log.Logs.debug(strings[1] + file.getName() + strings[3]);
			}
			data = decompressed;
		}
		try {
			bufferedInputStream.close();
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		return data;
	}

	/**
	 * A ByteArrayInputStream is read in one call sized by available(); any other stream is copied
	 * into a ByteArrayOutputStream until read returns -1. The stream is left open for the caller
	 * to close.
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException {
		int[] guard = ZipUtils.getGuard();
		int bufferSize = 1024;
		if (inputStream instanceof ByteArrayInputStream) {
			bufferSize = inputStream.available();
			byte[] data = new byte[bufferSize];
			inputStream.read(data, 0, bufferSize);
			if (guard == null)
				return data;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// For other streams each read takes at most 1024 bytes, so a 2500-byte stream arrives in
		// pieces of 1024, 1024 and 452 when each read fills the buffer.
		byte[] buffer = new byte[bufferSize];
		int read = 0;
		while ((read = inputStream.read(buffer, 0, bufferSize)) != -1) {
			byteArrayOutputStream.write(buffer, 0, read);
		}
		byte[] result = byteArrayOutputStream.toByteArray();
		return result;
	}

	/**
	 * Copies the file through readStream's loop instead of sizing by available(); a missing file
	 * gives null, while read errors propagate as IOException.
	 */
	public static byte[] readBytes(String path) throws IOException {
		File file = new File(path);
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			Log.Logs.debug(Log.format(e));
		}
		if (bufferedInputStream == null) {
			return null;
		}
		byte[] data = FileBytes.readStream(bufferedInputStream);
		try {
			bufferedInputStream.close();
		} catch (IOException e) {
			Log.Logs.debug(Log.format(e));
		}
		return data;
	}

	/**
	 * Built on readBytes, so a missing file gives null before any decompression, and a
	 * decompression failure logs the exception and also gives null.
	 */
	public static byte[] readFileDecoded(String path, boolean decompress) throws IOException {
		byte[] data = FileBytes.readBytes(path);
		if (data == null) {
			return null;
		}
		if (decompress) {
			byte[] decompressed = null;
			try {
				decompressed = ZlibUtils.decompress(data);
			} catch (Exception e) {
				Log.Logs.debug(Log.format(e));
			}
			data = decompressed;
		}
		return data;
	}

	/**
	 * Prefixes the optional projector label and, when withDate is true, the current time formatted
	 * with the table's date pattern, then appends the normalized name and passes the result
	 * through FileUtils2.sanitize.
	 */
	public static String buildSignature(@Nullable2 Projector3 projector, @NonNull String name, boolean withDate) {
		String result = "";
		if (projector != null) {
			result = result + projector.getLabel();
		}
		if (withDate) {
			String date = new SimpleDateFormat(strings[4]).format(new Date()).replace("", "");
			result = result + "" + date;
		}
		if (!result.isEmpty()) {
			result = result + "";
		}
		return FileUtils2.sanitize(result + FileUtils2.normalize(name).toString());
	}

}
