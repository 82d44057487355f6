/*
 * Supplies a fixed kind name for this file-tree node type: a static initializer builds the name
 * once, when the class loads, by XOR-ing each character with a key that cycles through seven
 * values, and getKind returns that shared string.
 */
package unnamed;

import annotations.Dynamic;

class NamedKind extends FileNode
{
    private static final String kindName;

    static
    {
        // decodes the kind name
        char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            int mask;
            // The mask is chosen by position modulo 7, so the key pattern repeats every seven
            // characters, and each mask is XOR-ed with 2 first.
            switch (index % 7)
            {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (2 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning makes every getKind call return one canonical instance.
        kindName = new String(chars).intern();
    }

    @Override
    @Dynamic
    public String getKind() {
        return kindName;
    }
}
