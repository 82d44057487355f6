/*
 * Stands for a file without an extension: both extension forms are empty strings, and getHandler
 * gives null instead of an ExtensionFileFilter. Its text form is a constant decoded once when the
 * class loads.
 */
package unnamed;

class BlankExtension implements FileFilter2 {
    private static final String NAME;

    // XOR-decodes the string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // The flag alternates passes: when false, the loop decodes chars[index] and advances; when
        // true, it stops once index reaches length. An array longer than one character starts by
        // checking, and a shorter one starts by decoding.
        boolean checkEnd = length > 1;
        while (true) {
            if (!checkEnd) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 45;
                        break;
                    case 4:
                        key = 38;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 86;
                        break;
                }
                // Each character is XORed with 78 mixed with a key picked by index modulo 7, so
                // the key pattern repeats every seven characters.
                chars[index] = (char) (chars[index] ^ (78 ^ key));
                index++;
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                NAME = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
    }

    @Override
    public String getExtension() {
        return "";
    }

    @Override
    public String getDottedExtension() {
        return "";
    }

    @Override
    public ExtensionFileFilter getHandler() {
        return null;
    }

    @Override
    public String toString() {
        return NAME;
    }
}
