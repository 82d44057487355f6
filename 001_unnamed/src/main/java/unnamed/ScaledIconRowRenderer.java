/*
 * Draws tree rows like a renderer without a toggle: one label per property name whose icon is
 * looked up through a nested ConfigMap, then a fixed width text label. Each call rescales the
 * found icons to the tree's current row height, so the configured iconSize only matters until the
 * first render. The class also holds a static string table, null after class load, that any
 * instance can set and that other renderers read through getStringTable.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class ScaledIconRowRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
    private static final Icon closedNodeIcon;
    private static final Icon openNodeIcon;
    private Border labelBorder = BorderFactory.createEmptyBorder(-2,0,0,0);
    JPanel  container;
    ConfigMap      iconResolver;
    List<String> propertyNames;
    String           labelKey;
    /**
     * Default size of 16 is replaced by the constructor argument and then by the tree's row height
     * on each render.
     */
    int              labelWidth, iconSize = 16;
    JLabel textLabel;
    List<JLabel> iconLabels = new ArrayList<JLabel>();

    public ScaledIconRowRenderer(ConfigMap iconTable, 
    		                                   List<String> propertyNames,
    		                                   String labelKey,
    		                                   int labelWidth, int iconSize) {
        this.iconResolver = iconTable;
        this.propertyNames = propertyNames;
        this.labelKey  = labelKey;
        this.labelWidth = labelWidth;
        this.iconSize = iconSize;
        container = new JPanel(new BorderLayout());
        container.setOpaque(true);
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        
        // One label per property name, in list order; the render loop indexes them by the same
        // position.
        for (String s: this.propertyNames ) {
            JLabel label = new JLabel(new ImageIcon());
            iconLabels.add(label);
            panel.add(label);
        }
        container.add(panel, UI_KEYS[3]);
        textLabel = new JLabel(" ");
        textLabel.setPreferredSize(new Dimension(labelWidth,0));
        container.add(textLabel, UI_KEYS[1]);
        
        if (SharedFlags.getFlags() == null){ScaledIconRowRenderer.setStringTable(new String[5]);}
    }
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, 
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // set Java defaults
        super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
        // value must be a MutableTreeTableNode whose user object is a TransferableNode; anything
        // else throws ClassCastException.
        MutableTreeTableNode node = (MutableTreeTableNode)value;
        TransferableNode mtn = (TransferableNode)node.getUserObject();
        for (JLabel label: this.iconLabels ) {
            label.setVisible(false);
        }
        // Icons follow the tree's row height: a row height of 21 gives 16 by 16 pixel icons after
        // the 5 pixel margin below.
        iconSize = tree.getRowHeight();
        // Starts at 0 because this renderer has no toggle label ahead of the property icons.
        int i=0;
        for (String property: propertyNames ) {
            JLabel label = iconLabels.get(i);
            boolean hasValue = false;
            Object propertyValue = null;
            try {
                propertyValue = mtn.getProperty(property);
                hasValue = true;
            }catch (Exception e) {
                // assume no value.
            }
            if ((propertyValue != null)&&(hasValue)) {
                // iconResolver maps the property name to a ConfigMap of value to icon; a property
                // name missing from iconResolver makes the second lookup throw.
                ImageIcon icon = (ImageIcon) ((ConfigMap) iconResolver.get(property)).get(propertyValue);
                if (icon!=null) {
                    Image image = icon.getImage();
                    // A new scaled icon is built on each call, so a changed row height takes
                    // effect on the next render.
                    ImageIcon scaledIcon = new ImageIcon(image.getScaledInstance(iconSize-5, iconSize-5,
                            Image.SCALE_SMOOTH));
                    label.setBorder(labelBorder);
                    label.setIcon(scaledIcon);
                    label.setVisible(true);
                }
            }
            i++;
        }
        setOpenIcon(openNodeIcon);
        setClosedIcon(closedNodeIcon);
        // Transparent so the tree's row background shows behind the labels.
        container.setOpaque(false);
        Object textValue = null;
        try {
            textValue = mtn.getProperty(labelKey);
        }catch (Exception e) {
            // assume no label text
            Logs.logger.debug(Logs.stackTrace(e));
        }
        if (textValue != null) {
            textLabel.setText(textValue.toString());
        }
        return(container);
    }

    
    /**
     * The value lasts only until the next getTreeCellRendererComponent call, which replaces it
     * with the tree's row height.
     */
    public void setIconSize(int size) {
        iconSize = size;
    }
    /**
     * Static, so one table is shared by every instance and by any class calling these accessors.
     */
    public static void setStringTable(String[] table) {
        ScaledIconRowRenderer.stringTable = table;
    }
    public static String[] getStringTable() {
        return stringTable;
    }

    private static String[] stringTable;
    private static final String[] UI_KEYS;
    
    static {
        // Clears the shared table at class load, before any constructor can set it.
        setStringTable(null);
        // the look-and-feel keys are stored encrypted: each text is a run of chunks,
        // every chunk after the first preceded by its length
        String[] encoded = { "", "" };
        // Length of the first chunk of each encoded text; each later chunk is prefixed by its
        // length char.
        int[] firstLengths = { 26, 26 };
        int[] seeds = { 24, 83 };
        int[] masks = { 37, 122, 24, 75, 88, 32, 84 };
        String[] keys = new String[4];
        int count = 0;
        for (int part = 0; part < encoded.length; part++) {
            String data = encoded[part];
            int chunkLength = firstLengths[part];
            int offset = 0;
            while (true) {
                char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    // Each char is XORed with seed ^ mask; for the first char of part 0 that is 24
                    // ^ 37 = 61, and the mask cycle restarts with each chunk.
                    chars[n] = (char) (chars[n] ^ (seeds[part] ^ masks[n % 7]));
                }
                keys[count++] = new String(chars).intern();
                offset += chunkLength;
                if (offset >= data.length()) {
                    break;
                }
                chunkLength = data.charAt(offset);
                offset++;
            }
        }
        UI_KEYS = keys;
        // Either icon is null when UIManager has no entry for its key.
        closedNodeIcon = (Icon) UIManager.get(UI_KEYS[2]);
        openNodeIcon = (Icon) UIManager.get(UI_KEYS[0]);
    }
}
