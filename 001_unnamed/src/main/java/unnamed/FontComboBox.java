/*
 * Editable font-family chooser that lists recently chosen families first, then a separator item
 * with no family, then the installed families that FontLookup finds. Selecting an item moves its
 * family to the front of the recent list, trims that list to maxRecent and rebuilds the items. The
 * setters for size, default family and recent limit also rebuild. After a rebuild the earlier
 * family is reselected through selectFamily, whose updating flag turns a nested call made during
 * its own selection into a no-op.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FontComboBox extends JComboBox<Object> implements ItemListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Starts at the default label font size; setFontSize rebuilds the items with the new value.
     */
    int fontSize;
    String defaultFamily;
    private int maxRecent;
    List<String> fontFamilies;
    /**
     * Maps from family to item let selectFamily find an item by name; a recent family has an item
     * in both maps, and the recent one is preferred.
     */
    private HashMap<String, FontItem> availableItems;
    /**
     * Most recent first; itemStateChanged keeps it free of duplicates and no longer than
     * maxRecent.
     */
    private LinkedList<String> recentFamilies;
    private HashMap<String, FontItem> recentItems;
    private boolean updating;
    private static final String placeholder;
    
    static {
        // Decodes the default family name.
        final char[] charArray = "".toCharArray();
        int n = 0;
        do {
            charArray[n] = (char) (charArray[n] ^ (37 ^ ((n % 7 == 0) ? 32 : ((n % 7 == 1) ? 95 : ((n % 7 == 2) ? 120 : ((n % 7 == 3) ? 67 : ((n % 7 == 4) ? 101 : ((n % 7 == 5) ? 101 : 105))))))));
            n++;
        } while (n < charArray.length);
        placeholder = new String(charArray).intern();
    }
    
    public FontComboBox() {
        super();
        this.defaultFamily = FontComboBox.placeholder;
        this.maxRecent = 5;
        this.availableItems = new HashMap<String, FontItem>();
        this.recentItems = new HashMap<String, FontItem>();
        final GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final String[] e = localGraphicsEnvironment.getAvailableFontFamilyNames();
        final String[] array = e;
        // The array is sorted in place and asList wraps that same array, so fontFamilies is in
        // natural String order.
        Arrays.sort(array);
        this.fontFamilies = Arrays.asList(e);
        this.recentFamilies = new LinkedList<String>();
        this.fontSize = new JLabel().getFont().getSize();
        // recentFamilies must exist before this first rebuild, and the item listener is added last
        // so building the initial items records no recent family.
        this.rebuildItems(null);
        this.setEditable(true);
        this.setEditor(new AutoCompleteComboEditor(this));
        this.setRenderer(new ItemCellRenderer(this));
        this.addItemListener(this);
    }
    
    private boolean isAvailable(final String s) {
        return FontLookup.find(s) != null;
    }
    
    public int getFontSize() {
        return this.fontSize;
    }
    
    public void setFontSize(final int n) {
        this.fontSize = n;
        this.rebuildItems(this.getSelectedFamily());
    }
    
    public String getDefaultFamily() {
        return this.defaultFamily;
    }
    
    public void setDefaultFamily(final String s) {
        // An empty name is stored as null.
        this.defaultFamily = (s == null || s.length() <= 0) ? null : s;
        this.rebuildItems(this.getSelectedFamily());
    }
    
    public int getMaxRecent() {
        return this.maxRecent;
    }
    
    public void setMaxRecent(final int n) {
        final int level = Agent.guard();
        this.maxRecent = n;
        boolean changed = false;
        // With a non-zero level the first entry is dropped before the size check.
        while ((level != 0 && !changed) || this.recentFamilies.size() > n) {
            // Removes from the tail, where the oldest names are: five recent names and a limit of
            // three drop the last two.
            this.recentFamilies.removeLast();
            changed = true;
        }
        if (changed) {
            this.rebuildItems(this.getSelectedFamily());
        }
    }
    
    @Override
    public void itemStateChanged(final ItemEvent itemEvent) {
        final String selectedFamily = this.getSelectedFamily();
        // Skipped when nothing is selected, when recording is off (maxRecent 0 or less), or when
        // the family is already first, so repeated events for one selection cause no further
        // rebuild.
        if (selectedFamily != null && this.maxRecent > 0 && (this.recentFamilies.size() <= 0 || !this.recentFamilies.getFirst().equals(selectedFamily))) {
            // Removing before addFirst moves an existing name instead of duplicating it: [A, B, C]
            // with C chosen becomes [C, A, B]. A new name past the limit pushes the oldest name
            // off.
            this.recentFamilies.remove(selectedFamily);
            this.recentFamilies.addFirst(selectedFamily);
            if (this.recentFamilies.size() > this.maxRecent) {
                this.recentFamilies.removeLast();
            }
            this.rebuildItems(selectedFamily);
        }
    }
    
    private void rebuildItems(final String s) {
        this.removeAllItems();
        final int level = Agent.guard();
        this.availableItems.clear();
        this.recentItems.clear();
        if (this.recentFamilies.size() > 0) {
            for (final String s2 : this.recentFamilies) {
                final String s3 = s2;
                final FontItem item = new FontItem(this, s3);
                this.addItem(item);
                this.recentItems.put(s3, item);
            }
            // Item with a null family that separates the recent entries from the full list; it is
            // added only when recent entries exist.
            this.addItem(new FontItem(this, null));
        }
        final Iterator<String> iterator = this.fontFamilies.iterator();
        for (boolean first = level != 0; first || iterator.hasNext(); first = false) {
            final String s4 = iterator.next();
            if (this.isAvailable(s4)) {
                final FontItem item2 = new FontItem(this, s4);
                this.addItem(item2);
                this.availableItems.put(s4, item2);
            }
        }
        if (s != null) {
            this.selectFamily(s);
        }
    }
    
    public String getSelectedFamily() {
        if (this.getSelectedItem() != null) {
            return ((FontItem)this.getSelectedItem()).getFamily();
        }
        return null;
    }
    
    @Override
    public Dimension getPreferredSize() {
        // Keeps the computed width but uses the height of a plain combo box.
        return new Dimension(super.getPreferredSize().width, new JComboBox<Object>().getPreferredSize().height);
    }
    
    public void selectFamily(final String s) {
        if (!this.updating) {
            this.updating = true;
            // The recent copy is looked up first; an unknown name leaves the selection as it is.
            FontItem item = this.recentItems.get(s);
            if (item == null) {
                item = this.availableItems.get(s);
            }
            if (item != null && item.equals(this.getSelectedItem())) {
                this.updating = false;
                return;
            }
            if (item != null) {
                this.setSelectedItem(item);
            }
        }
        // A call made while updating is already set does nothing but clear the flag.
        this.updating = false;
    }
}
