/*
 * A tree node that wraps one EventGroup under its owning Schedule. evaluate routes an expression
 * to the group: it uses NodeSource.invoke with a fixed key when the group implements NodeSource,
 * and ComponentFactory otherwise. The key is built once at class load.
 */
package unnamed;

import annotations.Dynamic;

public class ItemNode4 implements TreeItem {
    private Schedule parent;
    public Schedule getParent() {
        return parent;
    }

    private EventGroup group;
    public EventGroup getGroup() {
        return group;
    }
    public boolean isEnabled() {
        return true;
    }

    @Dynamic
    public Object evaluate(String expr) {
        // A node without a group yields null, which evaluateToString turns into empty text.
        if (group == null)
            return null;

        if (group instanceof NodeSource) {
            NodeSource src = (NodeSource)group;
            // expr.split("") breaks the expression into one-char strings, so "ab" becomes ["a",
            // "b"], and these are passed as the arguments.
            return src.invoke(keyName, expr.split(""));
        }
        else {
            return ComponentFactory.resolve(expr, group);
        }
    }

    @Dynamic
    public Object evaluateToString(String expr) {
        Object val = evaluate(expr);

        if (val == null)
            return new String("");
        return val.toString();
    }

    private static final String keyName;

    // decodes the obfuscated lookup key
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 123;
                    break;
            }
            // Uses the same XOR scheme as the other classes, with 6 as the fixed value, and runs
            // once because keyName is static final.
            chars[index] = (char) (chars[index] ^ (6 ^ mask));
            index++;
        } while (index < chars.length);
        keyName = new String(chars).intern();
    }

    public Object resolveValue(String name) {
        return null;
    }

    public String formatValue(String formatSpec) {
        return null;
    }

    /**
     * Parent and group are stored as given; a null group is handled by evaluate.
     */
    public ItemNode4(Schedule parent, EventGroup group) {
        this.parent = parent;
        this.group = group;
    }
}
