package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a {@link Describable} cell as a centered icon with its description as tooltip.
 * 
 */
class DescriptionCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    /** Prefix of the logged error message. **/
    private final static String logPrefix = decrypt("");
    final FileTablePanel style;

    /**
     * Instantiates a new description cell renderer.
     *
     * @param style the style
     */
    DescriptionCellRenderer(FileTablePanel style) {
	super();
	this.style = style;
    }

    private static String decrypt(String text) {
	int[] key = { 16, 99, 80, 26, 122, 12, 23 };
	char[] chars = text.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    chars[i] = (char) (chars[i] ^ (58 ^ key[i % 7]));
	}
	return new String(chars).intern();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	try {
	    String d = "";
	    String e = "";
	    String t = "";

	    t = ((Describable) value).getDescription();
	    String file = ((Describable) value).getIconName();

	    /* Use empty border by forcing left indentation */
	    this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	    this.setToolTipText(t);
	    this.setIcon(IconLoader.loadScaledIcon(file, 20));

	    this.setHorizontalAlignment(SwingConstants.CENTER);
	} catch (Exception x) {
	    Log.Logs.error(logPrefix + x.toString());
	}
	/* Do not show text */
	super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
	return (Component) this;
    }
}
