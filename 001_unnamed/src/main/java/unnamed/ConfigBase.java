/*
 * Base for layout settings objects: subclasses decide when their settings are complete and how to
 * render them as text, and may supply a LayoutManager. This class keeps a text prefix and an
 * enabled flag behind setters that return this for chaining. A static integer state, shared by all
 * instances, is set while the class loads and is read or replaced through static methods.
 */
package unnamed;

import java.awt.LayoutManager;

public abstract class ConfigBase
{
    private static final boolean verbose;
    protected String prefix;
    protected boolean enabled;
    private static final String suffixFormat;
    private static int state;
    
    ConfigBase() {
        this.prefix = "";
        this.enabled = false;
    }
    
    public abstract boolean isValid();
    
    protected abstract String buildString();
    
    /**
     * The default supplies no layout manager; MigLayoutConfig overrides this with a MigLayout.
     */
    public LayoutManager createLayout() {
        return null;
    }
    
    /**
     * The prefix becomes part of the format pattern, so any % in it is read as a specifier, not as
     * text.
     */
    public String formatPrefixed(final int n) {
        return String.format(this.prefix + ConfigBase.suffixFormat, n);
    }
    
    public String getPrefix() {
        return this.prefix;
    }
    
    public ConfigBase setPrefix(final String prefix) {
        this.prefix = prefix;
        return this;
    }
    
    public ConfigBase setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }
    
    public static void setState(final int state) {
        ConfigBase.state = state;
    }
    
    public static int getState() {
        return ConfigBase.state;
    }
    
    /**
     * Maps state 0 to 79 and every other state to 0.
     */
    public static int stateCode() {
        if (getState() == 0) {
            return 79;
        }
        return 0;
    }
    
    static {
        verbose = false;
        // State starts at 0, so stateCode gives 79 here and the state becomes 89 before any
        // instance exists.
        if (stateCode() != 0) {
            setState(89);
        }
        // the suffix is stored XOR-masked and unmasked on class load
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 24;
                    break;
                case 4:
                    key = 2;
                    break;
                case 5:
                    key = 9;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (6 ^ key));
        }
        suffixFormat = new String(chars).intern();
    }
}
