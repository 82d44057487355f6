package unnamed;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
    public final int major;
    public final int minor;
    public final int patch;
    public final int build;

    public Version(int major, int minor) {
        this(major, minor, 0, 0);
    }

    public Version(int major, int minor, int patch) {
        this(major, minor, patch, 0);
    }

    public Version(int major, int minor, int patch, int build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    @Override
    public String toString() {
        return String.format(textTable[FORMAT_OUTPUT], major, minor, patch, build);
    }

    public static Version parse(String text) {
        Matcher matcher = Pattern.compile(textTable[PARSING_PATTERN]).matcher(text);
        if(matcher.matches()) {
            try {
                Function<String, Integer> toInt = (group) -> {
                    return (Integer) (group == null ? 0 : Integer.parseInt(group));
                };
                int major = toInt.apply(matcher.group(textTable[MAJOR_NAME])).intValue();
                int minor = toInt.apply(matcher.group(textTable[MINOR_NAME])).intValue();
                int patch = toInt.apply(matcher.group(textTable[PATCH_NAME])).intValue();
                int build = toInt.apply(matcher.group(textTable[BUILD_NAME])).intValue();
                return new Version(major, minor, patch, build);
            } catch (IllegalStateException e) {
                Logs.log.error(Logs.stackTrace(e));
            }
        }

        return new Version(-1, -1, -1, -1);
    }

    public boolean hasNegative() {
        try {
            return this.major < 0 || this.minor < 0 || this.patch < 0 || this.build < 0;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    public boolean isValid() {
        try {
            return !this.hasNegative();
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    public static boolean isNewerThan(Version first, Version second) {
        try {
            if(first == null && second == null) {
                return false;
            } else {
                try {
                    if(first.major > second.major) {
                        return true;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }

                try {
                    if(first.major != second.major) {
                        return false;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }

                try {
                    if(first.minor > second.minor) {
                        return true;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }

                try {
                    if(first.minor != second.minor) {
                        return false;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }

                try {
                    if(first.patch > second.patch) {
                        return true;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }

                try {
                    if(first.patch != second.patch) {
                        return false;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }

                try {
                    if(first.build > second.build) {
                        return true;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }

                return false;
            }
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    private static final int PARSING_PATTERN = 0;
    private static final int PATCH_NAME = 1;
    private static final int FORMAT_OUTPUT = 2;
    private static final int MAJOR_NAME = 3;
    private static final int MINOR_NAME = 4;
    private static final int BUILD_NAME = 5;

    private static final String[] textTable;

    // splits two packed literals into length-prefixed chunks and decodes each chunk
    static {
        String[] table = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 'E';
        int position = -1;
        int key = 63;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            // chunks of at most one char are decoded before the length is checked
            boolean check = length > 1;
            while (true) {
                if (check && length <= index) {
                    break;
                }
                int mix;
                switch (index % 7) {
                    case 0:
                        mix = 64;
                        break;
                    case 1:
                        mix = 47;
                        break;
                    case 2:
                        mix = 42;
                        break;
                    case 3:
                        mix = 100;
                        break;
                    case 4:
                        mix = 14;
                        break;
                    case 5:
                        mix = 14;
                        break;
                    default:
                        mix = 65;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
                check = true;
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the second literal has its own first chunk length and key
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 48;
            secondPart = true;
        }
        textTable = table;
    }
}
