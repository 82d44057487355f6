/*
 * Accepts directory entries by name alone: a name passes when its lower-cased form ends with a
 * suffix that the static initializer decodes once and interns. The directory argument is never
 * consulted.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
    final FileListComboBox owner;
    private static final String suffix;

    // Decodes the stored suffix once when the class is loaded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 17;
                    break;
            }
            // The key is 9 XOR a mask picked by the index modulo 7, so the seven masks repeat
            // every seven characters; index 8 uses mask 41, giving 9 ^ 41 = 32.
            chars[i] = (char) (chars[i] ^ (9 ^ mask));
        }
        suffix = new String(chars).intern();
    }

    ExtensionFilter(FileListComboBox owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File file, String s) {
        // Only the name is lower-cased, using the default locale, so a match also depends on the
        // case of the suffix itself.
        if (s.toLowerCase().endsWith(suffix)) {
            return true;
        }
        return false;
    }
}
