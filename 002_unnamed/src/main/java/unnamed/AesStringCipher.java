/*
 * Encrypts and decrypts strings with a Cipher keyed by the raw bytes of the key string and an IV
 * built from the IV string, passing ciphertext around as Base64 text. A null key or IV falls back
 * to the defaults from AesStreamCipher. Unlike AesStreamCipher.deriveKey, no digest is applied, so
 * the encoded key must already have a length the cipher accepts. Failures are logged at debug
 * level and returned as null.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesStringCipher {

	/**
	 * Filled once by the static initializer; the cipher methods pick algorithm, transformation and
	 * charset names from it by index.
	 */
	private static final String[] STRINGS;

	// Decodes the packed string table: two packed parts, each made of length-prefixed chunks XOR-ed with a per-part key.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 5;
		int key = 113;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 11;
			key = 114;
			pos = -1;
		}
		STRINGS = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 119;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 51;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * The plaintext is encoded with the platform default charset before encryption; a bad key
	 * length, IV length or name makes cipher setup throw, and the caller gets null.
	 */
	public static String encryptBase64(String key, String iv, String value) {
		try {
			if (key == null) key = AesStreamCipher.getDefaultKey();
			if (iv == null) iv = AesStreamCipher.getDefaultIv();
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(AesStringCipher.STRINGS[0]));
			SecretKeySpec cipherKey = new SecretKeySpec(key.getBytes(AesStringCipher.STRINGS[4]), AesStringCipher.STRINGS[6]);
			Cipher cipher = Cipher.getInstance(AesStringCipher.STRINGS[3]);
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey, ivSpec);
			return Base64.encodeBase64String(cipher.doFinal(value.getBytes()));
		} catch (Exception e) {
			Log.logger.debug(Log.format(e));
			return null;
		}
	}

	/**
	 * Succeeds only with the same key and IV that encryptBase64 used; the decrypted bytes are
	 * decoded with the platform default charset, and a wrong key usually fails the padding check
	 * and yields null.
	 */
	public static String decryptBase64(String key, String iv, String value) {
		try {
			if (key == null) key = AesStreamCipher.getDefaultKey();
			if (iv == null) iv = AesStreamCipher.getDefaultIv();
			IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(AesStringCipher.STRINGS[4]));
			SecretKeySpec cipherKey = new SecretKeySpec(key.getBytes(AesStringCipher.STRINGS[4]), AesStringCipher.STRINGS[2]);
			Cipher cipher = Cipher.getInstance(AesStringCipher.STRINGS[1]);
			cipher.init(Cipher.DECRYPT_MODE, cipherKey, ivSpec);
			return new String(cipher.doFinal(Base64.decodeBase64(value)));
		} catch (Exception e) {
			Log.logger.debug(Log.format(e));
			return null;
		}
	}

	/**
	 * Prints the default key's length in bits, for example 16 bytes gives 128, and then
	 * round-trips a table string through encryptBase64 and decryptBase64, printing null if either
	 * step fails.
	 */
	public static void main(String[] args) {
		String key = AesStreamCipher.getDefaultKey();

		try {
			int keyLength = key.getBytes(AesStringCipher.STRINGS[4]).length * 8;
			System.out.println(keyLength);
		} catch (UnsupportedEncodingException e) {
			Log.logger.debug(Log.format(e));
		}

		System.out.println(decryptBase64(null, null, encryptBase64(null, null, AesStringCipher.STRINGS[5])));
	}

}
