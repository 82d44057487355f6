package unnamed;

public class FlagChecker extends AppContext4 {


    private static final String[] flagNames;

    // decode the flag names
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0007';
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (60 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            flagNames = decoded;
            break;
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    public static boolean hasFlag(String[] flags) {
        Diagnostics[] diagnostics = AppContext5.getDiagnostics();
        int count = flags.length;
        int i = 0;
        // with diagnostics present the first flag is read before the bounds check
        boolean checkBounds = diagnostics == null;
        while (true) {
            if (checkBounds) {
                if (i >= count) {
                    return false;
                }
                checkBounds = false;
                continue;
            }
            String flag = flags[i];
            if (flagNames[0].equalsIgnoreCase(flag) || flagNames[1].equalsIgnoreCase(flag)) {
                return true;
            }
            i++;
            checkBounds = true;
        }
    }
}
