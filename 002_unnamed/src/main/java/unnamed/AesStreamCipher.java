/*
 * Encrypts and decrypts byte streams, files and text with a key derived from a string, using a
 * Cipher whose transformation, charsets and messages come from the STRINGS table built in the
 * static initializer. The public entry points all lead to processStreams, which derives the key
 * with deriveKey, feeds the input through the cipher in 1024-byte reads and then writes the final
 * block. The file variants open and close the streams around that call. The stream-returning
 * variants buffer the whole result in memory and hand back a ByteArrayInputStream, which the text
 * variants then read line by line.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

public class AesStreamCipher {

	/**
	 * Number of digest bytes deriveKey keeps; 16 bytes gives a 128-bit key.
	 */
	public static final int KEY_LENGTH = 16;
	private static final String CIPHER_ALGORITHM;
	private static final String CHARSET_NAME;
	private static final String SPEC_ALGORITHM;
	private static final String KEY_ALGORITHM;

	/**
	 * Filled once by the static initializer and then only read by index, so reordering its entries
	 * changes every lookup in this class.
	 */
	private static final String[] STRINGS;

	// Decodes the packed string table: two packed parts, each made of length-prefixed chunks XOR-ed with a per-part key.
	static {
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 16;
		int key = 111;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((pos += chunkLength) < packedLength) {
				// The char right after each chunk is read as the next chunk's length, and the
				// pos++ at the loop head steps over that length char before the next substring.
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Once the first part is used up, the loop switches to the second part with its own
			// key and first chunk length; pos goes back to -1 because the loop head increments it
			// before reading.
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 3;
			key = 98;
			pos = -1;
		}
		STRINGS = decoded;
		// KEY_ALGORITHM and SPEC_ALGORITHM share entry 17, the same entry deriveKey passes to
		// SecretKeySpec.
		CIPHER_ALGORITHM = STRINGS[2];
		CHARSET_NAME = STRINGS[0];
		KEY_ALGORITHM = STRINGS[17];
		SPEC_ALGORITHM = STRINGS[17];
	}

	/**
	 * Each char is XOR-ed with key ^ mask, where mask cycles through seven fixed values by index
	 * mod 7, so chars 0 and 7 use the same mask; interning makes equal results share one instance.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 79;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Fallback key used by openDecryptedFile, openDecryptedStream and AesStringCipher when they
	 * are given a null key.
	 */
	public static String getDefaultKey() {
		return AesStreamCipher.STRINGS[6];
	}

	public static String getDefaultIv() {
		return AesStreamCipher.STRINGS[1];
	}

	/**
	 * Test.
	 */
	public static void main(String[] args) {
		String testKey = new StringBuilder().append(AesStreamCipher.STRINGS[12]).append(AesStreamCipher.STRINGS[9]).append(AesStreamCipher.STRINGS[3])
				.toString();

		try {
			SecretKeySpec deriveKey = deriveKey(testKey);
			System.out.println(new StringBuilder(AesStreamCipher.STRINGS[10]).append(deriveKey.getEncoded().toString()).toString());
		} catch (Exception ex) {
			Log.logger.debug(Log.format(ex));
		}
	}

	/**
	 * Hashes the UTF bytes of keyString and keeps the middle KEY_LENGTH bytes; for a 32-byte
	 * digest, from = (32 - 16) / 2 = 8 and to = 24, so bytes 8 to 23 become the key.
	 */
	public static SecretKeySpec deriveKey(String keyString) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(AesStreamCipher.STRINGS[15]);
		byte[] digested = md.digest(keyString.getBytes(AesStreamCipher.STRINGS[4]));
		// If the digest were shorter than KEY_LENGTH, it would be used whole and no slice would be
		// taken.
		if (digested.length >= KEY_LENGTH) {
			int from = (digested.length - KEY_LENGTH) / 2;
			int to = from + KEY_LENGTH;
			digested = Arrays.copyOfRange(digested, from, to);
		}
		SecretKeySpec aesKey = new SecretKeySpec(digested, AesStreamCipher.STRINGS[17]);
		return aesKey;
	}

	/**
	 * These four wrappers pass the key through unchanged, so unlike the openDecrypted methods a
	 * null key is not replaced by the default.
	 */
	public static void encrypt(String key, InputStream decrypted, OutputStream encrypted) throws CipherException {
		processStreams(Cipher.ENCRYPT_MODE, key, decrypted, encrypted);
	}

	public static void decrypt(String key, InputStream encrypted, OutputStream decrypted) throws CipherException {
		processStreams(Cipher.DECRYPT_MODE, key, encrypted, decrypted);
	}

	public static void encryptFile(String key, File decrypted, File encrypted) throws CipherException {
		processFiles(Cipher.ENCRYPT_MODE, key, decrypted, encrypted);
	}

	public static void decryptFile(String key, File encrypted, File decrypted) throws CipherException {
		processFiles(Cipher.DECRYPT_MODE, key, encrypted, decrypted);
	}

	public static InputStream openDecryptedFile(String key, File encrypted) throws CipherException {
		if (key == null) key = getDefaultKey();
		return transformFileToStream(Cipher.DECRYPT_MODE, key, encrypted);
	}

	public static InputStream openDecryptedStream(String key, InputStream encrypted) throws CipherException {
		if (key == null) key = getDefaultKey();
		try {
			return transformToStream(Cipher.DECRYPT_MODE, key, encrypted);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException
				| IOException ex) {
			throw new CipherException(AesStreamCipher.STRINGS[5], ex);
		}
	}

	/**
	 * Opening the output stream creates or truncates the output file before any bytes are
	 * processed; try-with-resources closes both files even when processStreams throws.
	 */
	private static void processFiles(int cipherMode, String key, File input, File output) throws CipherException {
		try {
			try (FileInputStream in = new FileInputStream(input); FileOutputStream out = new FileOutputStream(output)) {
				processStreams(cipherMode, key, in, out);
			}
		} catch (IOException ex) {
			throw new CipherException(AesStreamCipher.STRINGS[7], ex);
		}
	}

	/**
	 * Neither stream is closed here, so the caller keeps ownership of both; every checked cipher
	 * or IO failure is rethrown as one CipherException.
	 */
	private static void processStreams(int cipherMode, String key, InputStream in, OutputStream out) throws CipherException {
		try {
			SecretKeySpec keySpec = deriveKey(key);
			Cipher cipher = Cipher.getInstance(AesStreamCipher.STRINGS[16]);
			cipher.init(cipherMode, keySpec);
			byte[] buf = new byte[1024];
			int readBytes = 0;
			// update returns only whole blocks, so bytes left over from each read stay inside the
			// cipher until the next call.
			while ((readBytes = in.read(buf)) > 0) {
				out.write(cipher.update(buf, 0, readBytes));
			}
			// doFinal writes the buffered remainder together with any padding; when decrypting, a
			// padding mismatch from a wrong key or damaged input surfaces here.
			out.write(cipher.doFinal());
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException ex) {
			throw new CipherException(AesStreamCipher.STRINGS[11], ex);
		}
	}

	/**
	 * Holds the entire output in memory and does not close the input.
	 */
	private static InputStream transformToStream(int cipherMode, String key, InputStream input) throws CipherException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);

		processStreams(cipherMode, key, input, outStream);
		return new ByteArrayInputStream(outStream.toByteArray());
	}

	/**
	 * Any failure is logged at error level and turned into a null result rather than an exception.
	 */
	private static InputStream transformOrNull(int cipherMode, String key, InputStream input) {
		try {
			return transformToStream(cipherMode, key, input);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | IOException | CipherException ex) {
			Log.logger.error(Log.format(ex));
			return null;
		}
	}

	private static InputStream transformFileToStream(int cipherMode, String key, File encrypted) throws CipherException {
		try (InputStream inStream = new FileInputStream(encrypted)) {
			return transformToStream(cipherMode, key, inStream);
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException
				| IOException ex) {
			throw new CipherException(AesStreamCipher.STRINGS[8], ex);
		}
	}

	/**
	 * Uses the table's charset to encode the input text.
	 */
	public static String transformText(int cipherMode, String key, String text) throws CipherException {
		return transformTextWithCharset(cipherMode, key, text, AesStreamCipher.STRINGS[14]);
	}

	public static String transformTextWithCharset(int cipherMode, String key, String text, String charsetName) throws CipherException {
		BufferedReader br = null;
		StringBuilder transformedText = new StringBuilder();

		try {
			InputStream transformedStream = transformOrNull(cipherMode, key, IOUtils.toInputStream(text, charsetName));

			// The cipher output is decoded with the platform default charset, not charsetName, and
			// readLine drops line terminators, so output "a\nb" becomes "ab".
			br = new BufferedReader(new InputStreamReader(transformedStream));
			String line = null;
			while ((line = br.readLine()) != null) {
				transformedText.append(line);
			}
		} catch (IOException ex) {
			Log.logger.error(AesStreamCipher.STRINGS[13]);
			Log.logger.error(Log.format(ex));
			Log.logger.error(ex.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
					Log.logger.debug(Log.format(ex));
				}
			}
		}

		return transformedText.toString();
	}

	/**
	 * A CipherException from opening or transforming the file propagates; an IOException while
	 * reading lines is only logged, and whatever text was read up to that point is returned.
	 */
	public static String transformFileText(int cipherMode, String key, File file) throws CipherException {
		BufferedReader br = null;
		StringBuilder transformedText = new StringBuilder();

		try {
			InputStream transformedStream = transformFileToStream(cipherMode, key, file);
			br = new BufferedReader(new InputStreamReader(transformedStream));
			String line = null;
			while ((line = br.readLine()) != null) {
				transformedText.append(line);
			}
		} catch (IOException ex) {
			Log.logger.debug(Log.format(ex));
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
					Log.logger.debug(Log.format(ex));
				}
			}
		}

		return transformedText.toString();
	}

}
