/*
 * Serves one byte range of a larger file as a Source. openStream skips to the entry's offset,
 * reads its whole length into memory and returns a byte-array stream. If the skip or read falls
 * short, or anything throws, it logs and returns null.
 */
package app.graphics;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import annotations.Nullable;
import unnamed.FileExtension;
import unnamed.Log;

class FileEntry implements Source {
	final FileResource entry;

	FileEntry(FileResource entry) {
		this.entry = entry;
	}

	
	/**
	 * Loads the entry's bytes from the file into memory, careful that the memory consumption is high!
	 */
	@Nullable
	@Override
	public InputStream openStream() {
		try (FileInputStream bin = new FileInputStream(entry.file)) {
			// skip may move fewer bytes than asked, so a short skip counts as failure rather than
			// reading from the wrong place.
			final long skipped = bin.skip(entry.attributes.offset());
			if (skipped != entry.attributes.offset()) {
				throw new Exception(String.format(messages[0], entry.attributes.offset(), skipped, entry.file));
			}
			final byte[] buffer = new byte[(int) entry.attributes.length()];
			// A single read may return fewer bytes than requested; any shortfall is reported, not
			// retried.
			final long read = bin.read(buffer);
			if (read != entry.attributes.length()) {
				throw new Exception(String.format(messages[1], entry.attributes.offset(), entry.attributes.length(), read, entry.file));
			}
			return new ByteArrayInputStream(buffer);
		} catch (Exception e) {
			Log.logger.error(Log.stackTrace(e));
		}
		return null;
	}

	
	@Override
	public FileExtension getSource() {
		return entry.location;
	}
	
	private final static String[] messages = decodeMessages();

	/**
	 * Restores the message table from a scrambled run of length-prefixed segments.
	 */
	private static String[] decodeMessages() {
		final String packed = "";
		final String[] result = new String[2];
		int count = 0;
		int pos = 0;
		// The first segment has a fixed length of 46, and every later segment is preceded by one
		// char that holds its length.
		int len = 46;
		while (true) {
			result[count++] = unscramble(packed.substring(pos, pos + len), 20);
			pos += len;
			if (pos >= packed.length()) {
				return result;
			}
			len = packed.charAt(pos++);
		}
	}

	private static String unscramble(final String text, final int key) {
		final char[] chars = text.toCharArray();
		int i = 0;
		do {
			// Each char is XORed with the key and with a position mask that repeats every seven
			// chars.
			chars[i] = (char) (chars[i] ^ key ^ mask(i));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static int mask(final int index) {
		switch (index % 7) {
		case 0:
			return 10;
		case 1:
			return 12;
		case 2:
			return 14;
		case 3:
			return 77;
		case 4:
			return 99;
		case 5:
			return 86;
		default:
			return 72;
		}
	}
}
