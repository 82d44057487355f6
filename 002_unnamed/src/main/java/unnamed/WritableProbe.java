package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public class WritableProbe {
    private static final String[] decodedStrings;
    public static String cacheName;
    public static String lockName;
    public static String markerName;

    @Deprecated
    public static boolean canCreateFile(Path dir) {
        File probe = dir.resolve(decodedStrings[0]).toFile();

        boolean deleted = true;
        if (probe.exists()) {
            deleted = probe.delete();
        }

        if (deleted) {
            try {
                if (deleted = probe.createNewFile()) {
                    deleted = probe.delete();
                }
            } catch (IOException ex) {
                deleted = false;
            }
        }

        return deleted;
    }

    static {
        // decodes the string table from two encoded blocks, each with its own key
        String[] tempStrings = new String[4];
        int idx = 0;
        String marker = "";
        int seg = "".length();
        char ch = '\u0011';
        int pos = -1;
        int key = 125;
        boolean lastPart = false;

        while (true) {
            pos++;
            String encodedChunk = marker.substring(pos, pos + ch);
            char[] chars = encodedChunk.toCharArray();
            int inner = 0;
            do {
                char symbol = chars[inner];
                switch (inner % 7) {
                    case 0:
                        symbol = (char) (symbol ^ key ^ 'S');
                        break;
                    case 1:
                        symbol = (char) (symbol ^ key ^ 28);
                        break;
                    case 2:
                        symbol = (char) (symbol ^ key ^ 'k');
                        break;
                    case 3:
                        symbol = (char) (symbol ^ key ^ 54);
                        break;
                    case 4:
                        symbol = (char) (symbol ^ key ^ 85);
                        break;
                    case 5:
                        symbol = (char) (symbol ^ key ^ '(');
                        break;
                    default:
                        symbol = (char) (symbol ^ key ^ 52);
                }
                chars[inner++] = symbol;
            } while (inner < chars.length);
            tempStrings[idx++] = new String(chars).intern();

            if ((pos += ch) < seg) {
                ch = marker.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            marker = "";
            seg = "".length();
            ch = '\u000b';
            pos = -1;
            key = 105;
            lastPart = true;
        }

        decodedStrings = tempStrings;
        cacheName = decodedStrings[2];
        lockName = decodedStrings[1];
        markerName = decodedStrings[3];
    }
}
