/*
 * A deprecated PlainMessage that keeps its key as the literal text and also writes a debug log
 * line for each message created. The log line is built from the key and two strings that the
 * static initialiser fills once, before any constructor can run.
 */
package unnamed;

@Deprecated
public class DebugMessage extends PlainMessage {
    private static final String[] messages;

    public DebugMessage(String key) {
        super(key);
        // The key goes between the second and the first stored string, in that order.
        Log.logger.debug(messages[1] + key + messages[0]);
    }

    static {
        // Each pass takes chunkLength characters starting one past the current offset and
        // transforms them character by character. It stores the result in order, then reads the
        // next chunk's length from the character right after the chunk. The loop stops once the
        // offset reaches the end of the text.
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001d';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // each character is XORed with the key and a repeating 7-step pattern
            do {
                int pattern;
                switch (index % 7) {
                    case 0:
                        pattern = 81;
                        break;
                    case 1:
                        pattern = 61;
                        break;
                    case 2:
                        pattern = 90;
                        break;
                    case 3:
                        pattern = 33;
                        break;
                    case 4:
                        pattern = 118;
                        break;
                    case 5:
                        pattern = 104;
                        break;
                    default:
                        pattern = 60;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (12 ^ pattern));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        messages = decoded;
    }
}
