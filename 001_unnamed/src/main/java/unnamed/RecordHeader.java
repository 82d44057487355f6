package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

class RecordHeader {
    private static final int SIGNATURE = 76;

    static final byte[] SIGNATURE_BYTES;

    private int majorVersion;
    private int minorVersion;
    private Date created;
    private Date modified;
    private Date accessed;
    int entryCount;
    int dataOffset;
    private SectionKind kind;
    private short flagBits;
    private static final String[] MESSAGES;

    static {
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u000e';
        int offset = -1;
        outer:
        while (true) {
            int key = 42;
            offset++;
            String chunk = source.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                int charKey = key;
                boolean checkDone = length > 1;
                while (true) {
                    if (checkDone) {
                        if (length <= index) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = ' ';
                                    offset = -1;
                                    break;
                            }
                            key = 45;
                            offset++;
                            chunk = source.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int decodeKey = charKey;
                    int position = index;
                    while (true) {
                        char current = chars[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 52;
                                break;
                            case 1:
                                mask = 81;
                                break;
                            case 2:
                                mask = 8;
                                break;
                            case 3:
                                mask = 82;
                                break;
                            case 4:
                                mask = 116;
                                break;
                            case 5:
                                mask = 18;
                                break;
                            default:
                                mask = 5;
                                break;
                        }
                        chars[position] = (char) (current ^ (decodeKey ^ mask));
                        index++;
                        if (charKey != 0) {
                            checkDone = true;
                            break;
                        }
                        decodeKey = charKey;
                        position = charKey;
                    }
                }
            }
        }

        MESSAGES = decoded;
        SIGNATURE_BYTES = RecordReader.guidBytes(136193, (short) 0, (short) 0, -4611686018427387834L);
    }

    RecordHeader(ByteBuffer source) throws IOException {
        int signature = source.getInt();
        try {
            if (signature != SIGNATURE) {
                throw new IOException(MESSAGES[3]);
            }
        } catch (IOException e) {
            throw rethrow(e);
        }

        byte[] guid = RecordReader.readGuid(source);
        try {
            if (!Arrays.equals(guid, SIGNATURE_BYTES)) {
                throw new IOException(new StringBuilder(MESSAGES[0]).append(RecordReader.formatGuid(guid)).append(MESSAGES[1]).append(RecordReader.formatGuid(SIGNATURE_BYTES)).toString());
            }
        } catch (IOException e) {
            throw rethrow(e);
        }

        this.majorVersion = source.getInt();
        this.minorVersion = source.getInt();
        this.created = RecordReader.readDate(source);
        this.accessed = RecordReader.readDate(source);
        this.modified = RecordReader.readDate(source);
        this.entryCount = source.getInt();
        this.dataOffset = source.getInt();
        this.kind = SectionKind.fromValue(source.getInt());
        this.flagBits = source.getShort();
        short reserved1 = source.getShort();
        int reserved2 = source.getInt();
        int reserved3 = source.getInt();

        // the trailing reserved fields must all be zero
        if (reserved1 == 0 && reserved2 == 0 && reserved3 == 0) {
            return;
        }

        throw new IllegalStateException(MESSAGES[2]);
    }

    public boolean matches(HeaderFlag flag) {
        return flag.isSet(this.majorVersion);
    }

    private static IOException rethrow(IOException e) {
        return e;
    }
}
