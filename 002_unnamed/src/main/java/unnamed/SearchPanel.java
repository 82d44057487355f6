package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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

public class SearchPanel {
    final ItemListFrame2 owner;

    JComboBox<String> filterCombo;
    final Set<String> comboItems;
    Box resultsBox;
    public JScrollPane scrollPane;
    private Box searchBar;
    private Box dropdownBox;
    Popup popup;

    SearchPanel(ItemListFrame2 owner) {
        this.owner = owner;

        comboItems = new TreeSet<String>();

        owner.screenSize.setSize(Toolkit.getDefaultToolkit().getScreenSize());
        ItemListFrame2.popupSize = new Dimension(
                Math.max((int)owner.button.getSize().getWidth(), 
                        (int)owner.screenSize.getWidth()/8), (int)owner.screenSize.getHeight()/3);

        resultsBox = Box.createVerticalBox();

        resultsBox = new LayoutBox(this, BoxLayout.Y_AXIS);
        resultsBox.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        scrollPane = new JScrollPane(resultsBox);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(owner.getSize());

        resultsBox.add(Box.createVerticalGlue());

        dropdownBox = Box.createVerticalBox();

        searchBar = Box.createHorizontalBox();
        searchBar.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        final JButton clearButton = new JButton(labels[3]);
        clearButton.addActionListener(new ClearActionListener(this));

        comboItems.add("");
        comboItems.add(labels[0]);
        final String[] items = new String[comboItems.size()];
        comboItems.toArray(items);
        filterCombo = new JComboBox(items);
        filterCombo.setEditable(true);
        filterCombo.setEditor(new BasicComboBoxEditor());
        filterCombo.addActionListener(new FilterActionListener(this));
        
        searchBar.add(filterCombo);
        searchBar.add(Box.createHorizontalGlue());
        searchBar.add(clearButton);

        dropdownBox.add(scrollPane);
        dropdownBox.add(searchBar);
        refresh(owner.status);
    }

    void refresh(final String filter) {
        resultsBox .removeAll();
        comboItems.clear();
        
        final JFrame f = owner.frame;

        int x = 0;
        int y = 0;
        x = (int)owner.button.getLocationOnScreen().getX() + owner.button.getWidth() - (int)scrollPane.getPreferredSize().getWidth();
        y = (int)owner.button.getLocationOnScreen().getY() - (int)owner.getSize().getHeight() - (int)searchBar.getPreferredSize().getHeight();
        if (popup == null) {
            popup = PopupFactory.getSharedInstance().getPopup(owner.button, dropdownBox, x, y);
            popup.show();
        }

        final List<Component> itemList = new ArrayList<Component>(owner.itemsById.size());

        final Iterator<Map.Entry<Integer, ActionResult>> it
                = owner.itemsById.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Integer, ActionResult> entry = it.next();
            final ActionResult ar = entry.getValue();
            collectNames(ar);
            if ("".equals(filter) || matches(ar)) {
                if (resultsBox.getComponentCount() > 0) {
                    resultsBox.add(Box.createVerticalStrut(2));
                }
                final Component item = entry.getValue().createComponent(Layout2.LIST);
                resultsBox.add(item);
                itemList.add(item);
            }

        }

        resultsBox.add(Box.createVerticalGlue());
        final int width = (int)scrollPane.getViewport().getExtentSize().getWidth();
        System.out.println(labels[2] + width);
        Layout2.LIST.setWidth(width);
        resultsBox.setPreferredSize(new Dimension(width, 100));
        int h = 0;

        for (final Component component : itemList) {
            component.getPreferredSize();
            component.setMaximumSize(new Dimension(width, (int)component.getPreferredSize().getHeight()));
            h += component.getPreferredSize().getHeight();
            System.out.println(width + labels[4] + resultsBox.getWidth());
            System.out.println(h);
        }
        resultsBox.setPreferredSize(new Dimension(width, h));

        comboItems.add("");
        comboItems.add(labels[1]);
        final String[] items = new String[comboItems.size()];
        comboItems.toArray(items);
        filterCombo.setModel(new DefaultComboBoxModel(items));
        filterCombo.setEditable(true);
        filterCombo.setSelectedItem(owner.status);
        owner.closing = true;

    }

    private void collectNames(final ActionResult ar) {
        final List<String> names = ar.getNames();
        for (final String name : names) {
            comboItems.add(name);
        }
    }
    private boolean matches(final ActionResult matcher) {
        for (final String match : matcher.getNames()) {
            if (match.equals(owner.status)) {
                return true;
            }
        }
        return false;
    }

    private void handleFilter(final String filter) {}
    static ItemListFrame2 getOwner(final SearchPanel ma) {return ma.owner;}
    private static final String[] labels;

    static {
        // the labels are stored XOR-encoded in two packed strings of length-prefixed chunks
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int offset = -1;
        int key = 50;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else if (secondPart) {
                break;
            } else {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\t';
                offset = -1;
                key = 32;
                secondPart = true;
            }
        }
        labels = decoded;
    }
}
