/*
 * Encrypts and decrypts byte streams, files and strings with a javax.crypto Cipher whose key comes
 * from hashing a password string. Every public entry point funnels into crypt. crypt derives the
 * key through deriveKey, initialises the cipher for mode 1 or 2, and pumps the input through it in
 * 1024-byte chunks. The stream- and string-returning variants run crypt into an in-memory buffer
 * and hand back a ByteArrayInputStream over the whole result. Algorithm names, charsets and error
 * texts all come from the strings table, which the static initializer fills once before any method
 * can run.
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

public class AesCipher {
  /**
   * Filled by the static initializer; every method reads it by fixed index, so the decoded entries
   * must keep their order.
   */
  private static final String[] strings;

  private static final String keyAlgorithm;
  private static final String defaultCharset;
  private static final String fileSuffix;
  private static final String errorMessage;

  /**
   * Key size in bytes. deriveKey trims the digest to this length, and crypt and cryptToStream size
   * their buffers as KEY_LENGTH << 6 = 1024.
   */
  public static final int KEY_LENGTH = 16;

  // Decodes the string table: each part is XORed with the block key and a 7-step mask.
  static {
    // Parts are length-prefixed. The first part's length is preset, and position starts at -1 so
    // the increment lands on 0. After each part, the char that follows it gives the next part's
    // length. With the preset 16, chars 0..15 form the first part, char 16 is the next length, and
    // the next part starts at 17.
    String[] decoded = new String[18];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char partLength = '\u0010';
    int position = -1;
    int key = 30;
    boolean lastSource = false;
    while (true) {
      position++;
      char[] chars = source.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 107;
            break;
          case 1:
            mask = 76;
            break;
          case 2:
            mask = 14;
            break;
          case 3:
            mask = 19;
            break;
          case 4:
            mask = 16;
            break;
          case 5:
            mask = 57;
            break;
          default:
            mask = 92;
            break;
        }
        // The seven-step mask restarts at index 0 for each part rather than running across the
        // whole block.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += partLength) < sourceLength) {
        partLength = source.charAt(position);
        continue;
      }
      // Exactly two blocks are read: lastSource is set when switching, so exhausting the second
      // block ends the loop.
      if (lastSource) {
        break;
      }
      // the remaining strings come from a second block with its own key
      source = "";
      sourceLength = "".length();
      partLength = ' ';
      position = -1;
      key = 35;
      lastSource = true;
    }

    // The array holds 18 entries, which covers every index this class reads, up to 17.
    strings = decoded;
    defaultCharset = strings[5];
    errorMessage = strings[4];
    fileSuffix = strings[4];
    keyAlgorithm = strings[0];
  }

  /**
   * Used by openDecryptedFile and openDecryptedStream whenever the caller passes a null key.
   */
  public static String getDefaultKey() {
    return strings[10];
  }

  public static String getHeader() {
    return strings[1];
  }

  /**
   * Builds a password from three table entries, derives its key and prints a table prefix followed
   * by the key byte array's default toString. Any failure is only logged at debug level.
   */
  public static void main(final String[] args) {
    String password = strings[13];
    password = String.valueOf(password) + strings[7];
    password = String.valueOf(password) + strings[17];
    try {
      final SecretKeySpec keySpec = deriveKey(password);
      System.out.println(String.valueOf(strings[8]) + keySpec.getEncoded().toString());
    } catch (Exception e) {
      Log.LOGGER.debug(Log.stackTrace(e));
    }
  }

  /**
   * Hashes the password's bytes with the digest named by entry 12, using the charset from entry
   * 14. When the digest has at least 16 bytes, the middle 16 are kept. A 32-byte digest gives
   * startIndex (32-16)/2 = 8, so bytes 8..23; a 20-byte digest gives bytes 2..17. A shorter digest
   * is used whole.
   */
  public static SecretKeySpec deriveKey(final String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    final MessageDigest digest = MessageDigest.getInstance(strings[12]);
    byte[] bytes = digest.digest(password.getBytes(strings[14]));
    if (bytes.length >= KEY_LENGTH) {
        final int startIndex = (bytes.length - KEY_LENGTH) / 2;
        bytes = Arrays.copyOfRange(bytes, startIndex, startIndex + KEY_LENGTH);
    }

    return new SecretKeySpec(bytes, strings[4]);
  }

  /**
   * Modes 1 and 2 equal Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE and reach cipher.init
   * unchanged.
   */
  public static void encrypt(final String key, final InputStream input, final OutputStream output) throws CryptoException {
    crypt(1, key, input, output);
  }

  public static void decrypt(final String key, final InputStream input, final OutputStream output) throws CryptoException {
    crypt(2, key, input, output);
  }

  public static void encryptFile(final String key, final File source, final File target) throws CryptoException {
    cryptFile(1, key, source, target);
  }

  public static void decryptFile(final String key, final File source, final File target) throws CryptoException {
    cryptFile(2, key, source, target);
  }

  /**
   * The whole file is decrypted into memory before this returns, so a wrong key fails here rather
   * than on a later read.
   */
  public static InputStream openDecryptedFile(String key, final File file) throws CryptoException {
    if (key == null) {
      key = getDefaultKey();
    }
    return openCryptedFile(2, key, file);
  }

  /**
   * Consumes the entire input before returning. Checked cipher and I/O errors are rewrapped as
   * CryptoException with table entry 11.
   */
  public static InputStream openDecryptedStream(String key, final InputStream input) throws CryptoException {
    if (key == null) {
      key = getDefaultKey();
    }
    try {
      return cryptToStream(2, key, input);
    } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | IOException e) {
      throw new CryptoException(strings[11], e);
    }
  }

  /**
   * try-with-resources closes both files even when crypt throws. Opening target creates or
   * truncates it first, so a failed run can leave it empty or partly written. A CryptoException
   * from crypt passes through unwrapped.
   */
  private static void cryptFile(final int mode, final String key, final File source, final File target) throws CryptoException {
    try (FileInputStream input = new FileInputStream(source);
         FileOutputStream output = new FileOutputStream(target)) {
      crypt(mode, key, input, output);
    } catch (IOException e) {
      throw new CryptoException(strings[16], e);
    }
  }

  private static void crypt(final int mode, final String key, final InputStream input, final OutputStream output) throws CryptoException {
    try {
      final SecretKeySpec keySpec = deriveKey(key);
      final Cipher cipher = Cipher.getInstance(strings[3]);
      cipher.init(mode, keySpec);
      // Fixed 1024-byte chunks keep memory use constant however large the input is.
      final byte[] buffer = new byte[KEY_LENGTH << 6];
      int read = 0;
      // The loop stops at end of stream (-1) or on a read that returns no bytes.
      while ((read = input.read(buffer)) > 0) {
        output.write(cipher.update(buffer, 0, read));
      }
      // doFinal emits whatever the cipher still buffers, plus any padding the transformation adds
      // or strips; without it the tail of the output would be lost.
      output.write(cipher.doFinal());
    } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException e) {
      throw new CryptoException(strings[9], e);
    }
  }

  private static InputStream cryptToStream(final int mode, final String key, final InputStream input) throws CryptoException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException,
          IllegalBlockSizeException, BadPaddingException {
    // The whole result is held in memory; 1024 is only the initial capacity, and the buffer grows
    // as needed.
    final ByteArrayOutputStream output = new ByteArrayOutputStream(KEY_LENGTH << 6);
    crypt(mode, key, input, output);
    return new ByteArrayInputStream(output.toByteArray());
  }

  /**
   * Swallows every failure: it logs the stack trace at error level and returns null instead of
   * throwing.
   */
  private static InputStream cryptToStreamQuietly(final int mode, final String key, final InputStream input) {
    try {
      return cryptToStream(mode, key, input);
    } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | IOException | CryptoException e) {
      Log.LOGGER.error(Log.stackTrace(e));
      return null;
    }
  }

  /**
   * Checked errors are wrapped with entry 15. A CryptoException from crypt is not caught here and
   * propagates as is.
   */
  private static InputStream openCryptedFile(final int mode, final String key, final File file) throws CryptoException {
    FileInputStream input = null;
    try {
      input = new FileInputStream(file);
      return cryptToStream(mode, key, input);
    } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException e) {
      throw new CryptoException(strings[15], e);
    }
  }

  /**
   * Delegates with table entry 2 as the charset used to encode text.
   */
  public static String cryptString(final int mode, final String key, final String text) throws CryptoException {
    return cryptStringWithCharset(mode, key, text, strings[2]);
  }

  /**
   * Encodes text in charset and runs it through the cipher. It then decodes the result with the
   * platform default charset, since the InputStreamReader gets none. readLine drops line
   * terminators, so a result of "a\nb" comes back as "ab". An IOException is logged, and the text
   * read so far is returned.
   */
  public static String cryptStringWithCharset(final int mode, final String key, final String text, final String charset) throws CryptoException {
    BufferedReader reader = null;
    final StringBuilder builder = new StringBuilder();
    try {
      final InputStream stream = cryptToStreamQuietly(mode, key, IOUtils.toInputStream(text, charset));
      final InputStreamReader streamReader = new InputStreamReader(stream);
      reader = new BufferedReader(streamReader);
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
    } catch (IOException e) {
      Log.LOGGER.error(strings[6]);
      Log.LOGGER.error(Log.stackTrace(e));
      Log.LOGGER.error(e.getMessage());
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          Log.LOGGER.debug(Log.stackTrace(e));
        }
      }
    }
    return builder.toString();
  }

  /**
   * Reads the file through openCryptedFile and joins its lines the same way. A CryptoException
   * from opening propagates, while read errors are logged at debug and yield the partial text.
   */
  public static String readCryptedFile(final int mode, final String key, final File file) throws CryptoException {
    BufferedReader reader = null;
    final StringBuilder builder = new StringBuilder();
    try {
      reader = new BufferedReader(new InputStreamReader(openCryptedFile(mode, key, file)));
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
    } catch (IOException e) {
      Log.LOGGER.debug(Log.stackTrace(e));
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          Log.LOGGER.debug(Log.stackTrace(e));
        }
      }
    }
    return builder.toString();
  }
}
