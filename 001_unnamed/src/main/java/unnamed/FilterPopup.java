/*
 * Shows the dialog's event records in a scrollable popup above its anchor component, with an
 * editable combo box and a clear button below the list for filtering by name. The constructor
 * sizes and assembles the panel, then rebuild fills the list. On its first call rebuild opens the
 * popup; on each call it lists every record whose names hold dialog.filterText (or all records
 * when the filter is empty), gathers all names into the combo box and sizes the list to fit. The
 * filter text lives in the shared DialogContext, which both listeners update before calling
 * rebuild.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class FilterPopup
{
    /**
     * Created and shown by the first rebuild and kept afterwards, so the popup stays at its first
     * screen position.
     */
    Popup popup;
    public JScrollPane scrollPane;
    private Box popupPanel;
    private Box filterBar;
    JComboBox<String> searchBox;
    /**
     * Holds one component per listed record, separated by struts and ended by glue.
     */
    Box listBox;
    /**
     * Sorted, duplicate-free names offered by the combo box; refilled on every rebuild.
     */
    final Set<String> names;
    final DialogContext dialog;
    private static final String[] labels;
    
    static {
        // labels are stored as two XOR-masked sources of length-prefixed chunks (the first length is implicit)
        final String[] decoded = new String[5];
        // Runs on across both sources, so the second source's entries follow the first's in the
        // array, which has room for five.
        int count = 0;
        for (int part = 0; part < 2; part++) {
            final String source = part == 0 ? "" : "";
            final int mask = part == 0 ? 121 : 64;
            int length = 3;
            int pos = 0;
            while (true) {
                // Each chunk restarts the key cycle at position 0, and its source's mask is XORed
                // into every key.
                final char[] chars = source.substring(pos, pos + length).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    final int key;
                    switch (j % 7) {
                        case 0:
                            key = 121;
                            break;
                        case 1:
                            key = 44;
                            break;
                        case 2:
                            key = 4;
                            break;
                        case 3:
                            key = 60;
                            break;
                        case 4:
                            key = 59;
                            break;
                        case 5:
                            key = 93;
                            break;
                        default:
                            key = 28;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (mask ^ key));
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= source.length()) {
                    break;
                }
                // The character after a chunk gives the next chunk's length and is skipped, so it
                // never reaches the output.
                length = source.charAt(pos++);
            }
        }
        labels = decoded;
    }
    
    FilterPopup(final DialogContext dialog) {
        this.dialog = dialog;
        this.names = new TreeSet<String>();
        this.dialog.screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        // Width is the anchor's width or an eighth of the screen width, whichever is larger;
        // height is a third of the screen height. On a 1920 by 1080 screen with a 150 pixel anchor
        // this gives 240 by 360. The size is static, so all dialogs share it.
        DialogContext.popupSize = new Dimension(Math.max((int)dialog.anchor.getSize().getWidth(), (int)this.dialog.screenSize.getWidth() / 8), (int)this.dialog.screenSize.getHeight() / 3);
        this.listBox = Box.createVerticalBox();
        // The plain box made just above is replaced by a LayoutHostBox on the vertical axis, which
        // lets the scroll pane fit the list to its width.
        this.listBox = new LayoutHostBox(this, 1);
        this.listBox.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        (this.scrollPane = new JScrollPane(this.listBox)).setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Keeping the vertical bar always visible stops the viewport width, which rebuild reads,
        // from changing as the list grows.
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.scrollPane.setPreferredSize(this.dialog.getPopupSize());
        this.listBox.add(Box.createVerticalGlue());
        this.popupPanel = Box.createVerticalBox();
        this.filterBar = Box.createHorizontalBox();
        this.filterBar.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        final JButton button;
        (button = new JButton(FilterPopup.labels[1])).addActionListener(new ButtonActionListener(this));
        // Starting entries for the combo box before any record is read; rebuild replaces them.
        this.names.add("");
        this.names.add(FilterPopup.labels[3]);
        final String[] array = new String[this.names.size()];
        this.names.toArray(array);
        (this.searchBox = new JComboBox<String>(array)).setEditable(true);
        this.searchBox.setEditor(new BasicComboBoxEditor());
        this.searchBox.addActionListener(new ComboActionListener(this));
        this.filterBar.add(this.searchBox);
        this.filterBar.add(Box.createHorizontalGlue());
        this.filterBar.add(button);
        this.popupPanel.add(this.scrollPane);
        this.popupPanel.add(this.filterBar);
        // Fills the list at once for the current filter, which also opens the popup.
        this.rebuild(dialog.filterText);
    }
    
    void rebuild(final String s) {
        final int[] flags = TableFrame.getFlags();
        // Old rows and names are dropped first, since both are gathered again from the current
        // records.
        this.listBox.removeAll();
        this.names.clear();
        final JFrame frame = this.dialog.frame;
        // Right-aligns the scroll pane with the anchor's right edge: an anchor at screen x 500 and
        // 150 wide with a 240 wide pane gives x 410. The y value puts the list and filter bar just
        // above the anchor.
        final int x = (int)this.dialog.anchor.getLocationOnScreen().getX() + this.dialog.anchor.getWidth() - (int)this.scrollPane.getPreferredSize().getWidth();
        final int y = (int)((int)this.dialog.anchor.getLocationOnScreen().getY() - (int)this.dialog.getPopupSize().getHeight() - this.filterBar.getPreferredSize().getHeight());
        // Later rebuilds reuse the popup already shown, so these coordinates only take effect the
        // first time.
        if (this.popup == null) {
            (this.popup = PopupFactory.getSharedInstance().getPopup(this.dialog.anchor, this.popupPanel, x, y)).show();
        }
        final ArrayList list = new ArrayList(this.dialog.events.size());
        final Iterator iterator = this.dialog.events.entrySet().iterator();
        // without flags the first hasNext check is skipped
        boolean skipCheck = flags == null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            final Map.Entry entry = (Map.Entry) iterator.next();
            final EventRecord eventRecord = (EventRecord) entry.getValue();
            // Names come from every record, matched or not, so the combo box offers all names, not
            // only those of listed rows.
            this.collectNames(eventRecord);
            // The argument only chooses between listing every record and filtering; the match
            // itself uses dialog.filterText.
            if ("".equals(s) || this.matchesSelection(eventRecord)) {
                // A 2 pixel strut goes between rows, never before the first.
                if (this.listBox.getComponentCount() > 0) {
                    this.listBox.add(Box.createVerticalStrut(2));
                }
                final Component component = ((EventRecord) entry.getValue()).getComponent(ViewMode.LIST);
                this.listBox.add(component);
                list.add(component);
            }
        }
        this.listBox.add(Box.createVerticalGlue());
        // The visible width inside the scroll pane, given to ViewMode.LIST before the loop below
        // reads the rows' preferred sizes.
        final int width = (int)this.scrollPane.getViewport().getExtentSize().getWidth();
        System.out.println(new StringBuilder(FilterPopup.labels[4]).append(width).toString());
        ViewMode.LIST.setWidth(width);
        this.listBox.setPreferredSize(new Dimension(width, 100));
        int height = 0;
        final Iterator<Component> iterator2 = list.iterator();
        skipCheck = flags == null;
        while (skipCheck || iterator2.hasNext()) {
            skipCheck = false;
            final Component component = iterator2.next();
            component.getPreferredSize();
            // Capping each row's maximum at the view width and its preferred height keeps the box
            // layout from stretching rows into spare space.
            component.setMaximumSize(new Dimension(width, (int)component.getPreferredSize().getHeight()));
            height = (int)(height + component.getPreferredSize().getHeight());
            System.out.println(new StringBuilder(String.valueOf(width)).append(FilterPopup.labels[2]).append(this.listBox.getWidth()).toString());
            System.out.println(height);
        }
        // The list's preferred height becomes the sum of the rows' heights, so the pane scrolls
        // once that exceeds the viewport.
        this.listBox.setPreferredSize(new Dimension(width, height));
        this.names.add("");
        // The TreeSet sorts the entries, so the blank one comes first, and a name also found on a
        // record appears only once.
        this.names.add(FilterPopup.labels[0]);
        final String[] array = new String[this.names.size()];
        this.names.toArray(array);
        this.searchBox.setModel(new DefaultComboBoxModel<String>(array));
        this.searchBox.setEditable(true);
        // Shows the current filter again after the model swap; ComboActionListener lets this pass
        // because the text equals dialog.filterText.
        this.searchBox.setSelectedItem(this.dialog.filterText);
        this.dialog.popupOpen = true;
    }
    
    private void collectNames(final EventRecord eventRecord) {
        final int[] flags = TableFrame.getFlags();
        final Iterator<String> iterator = eventRecord.getNames().iterator();
        boolean skipCheck = flags == null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            this.names.add(iterator.next());
        }
    }
    
    /**
     * True when any of the record's names equals the dialog's current filter text exactly, case
     * included.
     */
    private boolean matchesSelection(final EventRecord eventRecord) {
        final int[] flags = TableFrame.getFlags();
        final Iterator<String> iterator = eventRecord.getNames().iterator();
        boolean skipCheck = flags == null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            if (iterator.next().equals(this.dialog.filterText)) {
                return true;
            }
        }
        return false;
    }
    
    private void clearFilter(final String str) {
    }
    
    /**
     * Gives the nested listener classes the dialog this popup belongs to.
     */
    static DialogContext dialogOf(final FilterPopup filterPopup) {
        return filterPopup.dialog;
    }

    /** The box of the popup's list: it takes the width of the scroll pane's view and scrolls only up and down. */
    static class LayoutHostBox extends Box implements javax.swing.Scrollable {
        private static final long serialVersionUID = 1L;
        final FilterPopup owner;

        LayoutHostBox(final FilterPopup owner, final int axis) {
            super(axis);
            this.owner = owner;
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return FilterPopup.dialogOf(this.owner).getPopupSize();
        }

        @Override
        public int getScrollableUnitIncrement(final java.awt.Rectangle visibleRect, final int orientation, final int direction) {
            // One wheel or arrow step scrolls 16 pixels.
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(final java.awt.Rectangle visibleRect, final int orientation, final int direction) {
            // A page step scrolls one full visible height, or width for the horizontal axis.
            return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    /** The button of the filter bar: clears the filter and lists all records again. */
    static class ButtonActionListener implements java.awt.event.ActionListener {
        final FilterPopup owner;

        ButtonActionListener(final FilterPopup owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(final java.awt.event.ActionEvent event) {
            // Cleared before rebuild so that matchesSelection and the final reselect both see the
            // empty filter.
            FilterPopup.dialogOf(this.owner).filterText = "";
            this.owner.searchBox.getEditor().setItem("");
            this.owner.rebuild("");
        }
    }

    /**
     * The filter box: a name the user types or picks becomes the filter and the list is built again. The box's own
     * changes while the list is built (new names, the filter shown again) are not the user's and are let pass.
     */
    static class ComboActionListener implements java.awt.event.ActionListener {
        final FilterPopup owner;

        ComboActionListener(final FilterPopup owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(final java.awt.event.ActionEvent event) {
            final JComboBox<String> box = this.owner.searchBox;
            // Only an edit confirmed in the editor or a pick from the open list counts as the
            // user's choice; any other event stops here.
            if (!"comboBoxEdited".equals(event.getActionCommand()) && !box.isPopupVisible()) {
                return;
            }
            final Object item = box.getSelectedItem();
            // No selection is treated as the empty filter, which lists every record.
            final String text = item == null ? "" : item.toString();
            final DialogContext dialog = FilterPopup.dialogOf(this.owner);
            // Rebuilding only on a real change stops rebuild's own reselect from starting another
            // rebuild.
            if (!text.equals(dialog.filterText)) {
                dialog.filterText = text;
                this.owner.rebuild(text);
            }
        }
    }
}
