/*
 * Draws each tree row as a reusable panel holding a toggle label, one icon label per configured
 * property and a fixed width text label. The static block builds UI_KEYS once per class load and
 * picks the open and closed node icons from UIManager with them. The constructor creates all
 * labels, and getTreeCellRendererComponent reuses them for every row: it hides them all, then
 * shows only those whose node data yields a value. Index 0 of iconLabels is always the toggle, and
 * index i+1 belongs to propertyNames entry i, so both lists must keep the same order and length.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

public class IconRowRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;
    private static final Icon closedNodeIcon;
    private static final Icon openNodeIcon;
    /**
     * Negative top insets pull the label and panel up by a couple of pixels so the row content
     * sits tighter than the default layout.
     */
    private Border labelBorder = BorderFactory.createEmptyBorder(-2,0,0,0);
    private Border panelBorder = BorderFactory.createEmptyBorder(-3,0,0,0);
    JPanel  container;
    ConfigMap iconResolver;
    List<String> propertyNames;
    String labelKey;
    int labelWidth;
    ImageIcon defaultIcon = null;
    JLabel textLabel;
    List<JLabel> iconLabels = new ArrayList<JLabel>();
    private static final String[] UI_KEYS;

    static {
        // the look-and-feel keys are stored encrypted: each text is a run of chunks,
        // every chunk after the first preceded by its length
        String[] encoded = { "", "" };
        // Length of the first chunk of each encoded text; later chunk lengths are read from the
        // data itself.
        int[] firstLengths = { 26, 4 };
        int[] seeds = { 70, 88 };
        int[] masks = { 61, 112, 23, 49, 37, 48, 62 };
        String[] keys = new String[4];
        int count = 0;
        for (int part = 0; part < encoded.length; part++) {
            String data = encoded[part];
            int chunkLength = firstLengths[part];
            int offset = 0;
            while (true) {
                // The char index n restarts at 0 for each chunk, so the mask cycle also restarts
                // per chunk; with seed 70 and mask 61 the first char is XORed with 70 ^ 61 = 123.
                char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    chars[n] = (char) (chars[n] ^ (seeds[part] ^ masks[n % 7]));
                }
                // count runs across both encoded texts, so all chunks together fill the four-slot
                // keys array in order.
                keys[count++] = new String(chars).intern();
                offset += chunkLength;
                if (offset >= data.length()) {
                    break;
                }
                // The char right after a chunk is read as the next chunk's length and skipped by
                // the increment below.
                chunkLength = data.charAt(offset);
                offset++;
            }
        }
        UI_KEYS = keys;
        // Either icon is null when UIManager has no entry for its key.
        closedNodeIcon = (Icon) UIManager.get(UI_KEYS[0]);
        openNodeIcon = (Icon) UIManager.get(UI_KEYS[3]);
    }

    /**
     * Creates an instance: a toggle label, one icon label per property name and a 
     * fixed width text label. The node icons are taken from the UIManager.
     */
    public IconRowRenderer(ConfigMap      iconTable, 
    		                                   List<String>      propertyNames,
    		                                   String            labelKey,
    		                                   ImageIcon         defaultIcon,
    		                                   int               labelWidth) {
        // The shared table is read before any label exists, so its state at construction decides
        // whether SharedFlags is updated below.
        String[] flags = ScaledIconRowRenderer.getStringTable();
    	this.iconResolver = iconTable;
        this.propertyNames = propertyNames;
        this.labelKey  = labelKey;
        this.labelWidth = labelWidth;
        this.defaultIcon = defaultIcon;
        container = new JPanel(new BorderLayout());
        container.setOpaque(true);
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        // The toggle is added first so it lands at index 0 of iconLabels, ahead of the property
        // icons.
        ToggleLabel checkBoxLabel = new ToggleLabel(this, this.defaultIcon);
        iconLabels.add(checkBoxLabel);
        panel.add(checkBoxLabel);
        if (flags != null) {
            SharedFlags.setFlags(new String[3]);
        }
        // Exactly one label per property name, each with an empty icon until a row supplies one.
        for (String s: this.propertyNames ) {
            JLabel label = new JLabel(new ImageIcon());
            iconLabels.add(label);
            panel.add(label);
        }
        // UI_KEYS entries serve as BorderLayout constraints that place the icon panel and the text
        // label within the container.
        container.add(panel, UI_KEYS[2]);
        textLabel = new JLabel(" ");
        // A height of 0 leaves the height to the layout while the width fixes the text column for
        // every row.
        textLabel.setPreferredSize(new Dimension(labelWidth,0));
        textLabel.setBorder(labelBorder);
        panel.setBorder(panelBorder);
        setBorder(labelBorder);
        container.add(textLabel, UI_KEYS[1]);
    }
    /**
     *  Set an icon for each registered property/icon name if set. 
     *  
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, 
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        String[] flags = ScaledIconRowRenderer.getStringTable();
        // set Java defaults
        super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
        // value must be a MutableTreeTableNode whose user object is a TransferableNode; anything
        // else throws ClassCastException.
        TransferableNode mtn = (TransferableNode)((MutableTreeTableNode)value).getUserObject();
        // The labels are shared across rows, so they are hidden first to keep icons from the
        // previously drawn row from showing here.
        for (JLabel label: this.iconLabels ) {
            label.setVisible(false);
        }
        ToggleLabel         checkBoxLabel = (ToggleLabel)iconLabels.get(0);
        checkBoxLabel.setVisible(false);
        if (mtn.getLevel() instanceof Context3 ) {
            Context3 c3 = (Context3)(mtn.getLevel());
            FileNode doc = c3.getDocument();
            if (doc!=null) {
                checkBoxLabel.setState(doc.getState());
                // The toggle state shown follows the Context3 checked flag.
                if (c3.isChecked() ) {
                    checkBoxLabel.setState(true);
                    // with the shared table set, the toggle is cleared again
                    if (flags != null) {
                        checkBoxLabel.setState(false);
                    }
                }else {
                    checkBoxLabel.setState(false);
                }
                // The toggle is only made active and visible for Context3 levels that have a
                // document.
                checkBoxLabel.setActive(true);
                checkBoxLabel.setVisible(true);
            }
        }
        // Starts at 1 because index 0 holds the toggle label.
        int i = 1;
        for (String property: propertyNames ) {
            JLabel label = iconLabels.get(i);
            boolean hasValue = false;
            Object propertyValue = null;
            // hasValue becomes true only when getProperty returns without throwing; any exception
            // is treated as no value.
            try {
                propertyValue = mtn.getProperty(property);
                hasValue = true;
            }catch (Exception e) {
                // assume no value.
            }
            if ((propertyValue != null)&&(hasValue)) {
                // Two lookups: iconResolver maps the property name to another ConfigMap, which
                // maps the property's value to its icon; a property name missing from iconResolver
                // makes the cast target null and the second get throws.
                ImageIcon   icon =(ImageIcon) ((ConfigMap) iconResolver.get(property)).get(propertyValue);
                if (icon!=null){
                    label.setIcon(icon);
                    label.setVisible(true);
                }
            }
            i++;
        }
        // These are the icons resolved once at class load.
        setOpenIcon(openNodeIcon);
        setClosedIcon(closedNodeIcon);
        // Transparent so the tree's own row background shows behind the labels.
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
            Font   font = textLabel.getFont();
            // The font is reset to plain on every call because the label is reused; otherwise bold
            // from a checked row would carry into the next row.
            textLabel.setFont(font.deriveFont(java.awt.Font.PLAIN));
            if (mtn.getLevel() instanceof Context3 ) {
                Context3 c3 = (Context3)(mtn.getLevel());
                if (c3.isChecked() ) {
                    textLabel.setFont(font.deriveFont(java.awt.Font.BOLD));
                }
            }
        }
        // Returns the composed panel rather than the renderer label itself.
        return(container);
    }

    
}
