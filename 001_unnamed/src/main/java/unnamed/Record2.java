package unnamed;

public class Record2 {
    final Number[] values;
    final Dataset schema;

    private static final String[] stringTable;

    static {
        String[] table = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        int seed = 83;
        boolean secondBlob = false;

        // every chunk of a blob is decoded by xoring its characters with the blob's seed and a seven-value key
        while (true) {
            ++pos;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 28;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 1;
                        break;
                    case 3:
                        key = 49;
                        break;
                    case 4:
                        key = 54;
                        break;
                    case 5:
                        key = 47;
                        break;
                    default:
                        key = 116;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (seed ^ key));
                ++index;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }

            if (secondBlob) {
                break;
            }

            blob = "";
            blobLength = "".length();
            chunkLength = '\u0002';
            pos = -1;
            seed = 46;
            secondBlob = true;
        }

        stringTable = table;
    }

    public Record2(Dataset schema) {
        this.schema = schema;
        this.values = new Number[schema.names.size()];
    }

    public Number getByName(String name) {
        return this.values[this.schema.names.indexOf(name)];
    }

    public Number getByIndex(int i) {
        return this.values[i];
    }

    @Override
    public String toString() {
        int flag = ByteOrderConfig.getFlag();
        StringBuffer buffer = new StringBuffer(this.schema.encodedLength);
        buffer.append(stringTable[3]);
        int cnt = 0;
        // a non-zero flag skips the bound check before the first entry
        boolean checkBound = flag == 0;

        while (!checkBound || cnt < this.schema.channelCount()) {
            checkBound = true;
            if (cnt > 0) {
                buffer.append(stringTable[1]);
            }

            String name = this.schema.names.get(cnt);
            buffer.append(name);
            buffer.append(stringTable[0]);
            buffer.append(this.values[cnt]);
            ++cnt;
        }

        buffer.append(stringTable[2]);
        return buffer.toString();
    }
}
