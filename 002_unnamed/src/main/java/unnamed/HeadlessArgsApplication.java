package unnamed;

public class HeadlessArgsApplication extends AppContext3 {
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        outer: while (true) {
            offset++;
            char[] chunk = encoded.substring(offset, offset + chunkLength).toCharArray();
            int chunkSize = chunk.length;
            int position = 0;
            int limit = chunkSize;
            char[] chars = chunk;
            int key = 98;
            int state;
            if (chunkSize <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int currentKey = key;
                    char[] source = chars;
                    int sourceIndex = position;
                    while (true) {
                        char[] target = source;
                        int targetIndex = sourceIndex;
                        int keyValue = currentKey;
                        char original = source[sourceIndex];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 53;
                                break;
                            case 1:
                                mask = 109;
                                break;
                            case 2:
                                mask = 70;
                                break;
                            case 3:
                                mask = 11;
                                break;
                            case 4:
                                mask = 35;
                                break;
                            case 5:
                                mask = 13;
                                break;
                            default:
                                mask = 109;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (keyValue ^ mask));
                        position++;
                        if (key != 0) {
                            break;
                        }
                        currentKey = key;
                        source = chars;
                        sourceIndex = key;
                    }
                    state = 1;
                    continue;
                }
                int currentLimit = limit;
                char[] source = chars;
                int currentKey = key;
                limit = currentLimit;
                if (currentLimit <= position) {
                    String value = new String(chars).intern();
                    int finalLimit = limit;
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                state = 0;
            }
        }
    }

    @Override
    public boolean isHeadlessMode() {
        return true;
    }

    public static boolean containsFlag(String[] args) {
        int[] indices = AppContext5.getFlagIndices();
        int index = 0;
        // with indices present the first argument is read before the bounds check
        boolean checkBounds = indices == null;
        while (true) {
            if (checkBounds) {
                if (index >= args.length) {
                    return false;
                }
                checkBounds = false;
                continue;
            }
            String arg = args[index];
            if (strings[0].equalsIgnoreCase(arg)
                    || strings[1].equalsIgnoreCase(arg)) {
                return true;
            }
            index++;
            checkBounds = true;
        }
    }
}
