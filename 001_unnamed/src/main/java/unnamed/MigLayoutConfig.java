/*
 * Holds the three constraint strings that MigLayout takes (layout, column and row) and builds a
 * MigLayout from them, either on request or straight onto a container. Defaults, the prefix and
 * the output patterns come from a label table decoded once when the class loads. When the
 * inherited enabled flag is set, the layout string is read with a suffix added, while the stored
 * string stays as it was set.
 */
package unnamed;

import java.awt.Container;

import net.miginfocom.swing.MigLayout;

public class MigLayoutConfig extends ConfigBase
{
    private String columnSpec;
    private String rowSpec;
    private String layoutSpec;
    private static final String[] labels;
    
    static {
        // labels are stored as two XOR-masked sources of length-prefixed chunks (the first length is implicit)
        final String[] decoded = new String[7];
        // Counts across both sources: the first fills entries from index 0, and the second
        // continues after it, seven in all at most.
        int count = 0;
        for (int part = 0; part < 2; part++) {
            final String source = part == 0 ? "" : "";
            final int mask = part == 0 ? 50 : 14;
            // Each source starts with its own implicit first chunk length.
            int length = part == 0 ? 4 : 7;
            int pos = 0;
            while (true) {
                final char[] chars = source.substring(pos, pos + length).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    final int key;
                    switch (j % 7) {
                        case 0:
                            key = 55;
                            break;
                        case 1:
                            key = 22;
                            break;
                        case 2:
                            key = 88;
                            break;
                        case 3:
                            key = 27;
                            break;
                        case 4:
                            key = 53;
                            break;
                        case 5:
                            key = 30;
                            break;
                        default:
                            key = 86;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (mask ^ key));
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= source.length()) {
                    break;
                }
                // The length character sits between chunks and is skipped, not unmasked.
                length = source.charAt(pos++);
            }
        }
        labels = decoded;
    }
    
    public MigLayoutConfig() {
        this.columnSpec = MigLayoutConfig.labels[2];
        this.rowSpec = MigLayoutConfig.labels[0];
        this.layoutSpec = MigLayoutConfig.labels[1];
        // Each new config starts with this prefix and, from ConfigBase, with enabled false.
        this.prefix = MigLayoutConfig.labels[6];
    }
    
    public MigLayoutConfig(final MigLayoutConfig migLayoutConfig) {
        // Copies through the getters, so an enabled source passes on its suffixed layout string;
        // the copy itself starts with enabled false and the default prefix.
        this(migLayoutConfig.getLayoutSpec(), migLayoutConfig.getColumnSpec(), migLayoutConfig.getRowSpec());
    }
    
    public MigLayoutConfig(final String layoutSpec, final String columnSpec, final String rowSpec) {
        // Runs the defaults first so the prefix is set, then overwrites the three strings.
        this();
        this.layoutSpec = layoutSpec;
        this.columnSpec = columnSpec;
        this.rowSpec = rowSpec;
    }
    
    @Override
    public String toString() {
        // The pattern receives layout, column, row and prefix in that order, with the layout
        // string as stored, without the enabled suffix.
        return String.format(MigLayoutConfig.labels[3], this.layoutSpec, this.columnSpec, this.rowSpec, this.prefix);
    }
    
    public String getColumnSpec() {
        return this.columnSpec;
    }
    
    public MigLayoutConfig setColumnSpec(final String columnSpec) {
        this.columnSpec = columnSpec;
        return this;
    }
    
    public String getRowSpec() {
        return this.rowSpec;
    }
    
    public MigLayoutConfig setRowSpec(final String rowSpec) {
        this.rowSpec = rowSpec;
        return this;
    }
    
    public String getLayoutSpec() {
        // The suffix is added on each read and never stored, so enabling and then disabling leaves
        // layoutSpec unchanged.
        if (this.enabled) {
            return new StringBuilder(String.valueOf(this.layoutSpec)).append(MigLayoutConfig.labels[5]).toString();
        }
        return this.layoutSpec;
    }
    
    public MigLayoutConfig setLayoutSpec(final String layoutSpec) {
        this.layoutSpec = layoutSpec;
        return this;
    }
    
    @Override
    public MigLayout createLayout() {
        // Reads through the getters, so the enabled suffix reaches MigLayout.
        return new MigLayout(this.getLayoutSpec(), this.getColumnSpec(), this.getRowSpec());
    }
    
    public void applyTo(final Container container) {
        // Each call builds a fresh MigLayout, so no two containers share one layout instance.
        container.setLayout(this.createLayout());
    }
    
    @Override
    public boolean isValid() {
        // Checks the stored strings, so the enabled suffix plays no part; valid only when all
        // three pass the blank check.
        return !CollectionUtil.isBlank(this.layoutSpec) && !CollectionUtil.isBlank(this.columnSpec) && !CollectionUtil.isBlank(this.rowSpec);
    }
    
    @Override
    protected String buildString() {
        return String.join(MigLayoutConfig.labels[4], CollectionUtil.nonBlank(new String[] { this.layoutSpec, this.columnSpec, this.rowSpec }));
    }
}
