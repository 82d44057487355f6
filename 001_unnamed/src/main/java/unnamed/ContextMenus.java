/*
 * Installs right-click popup menus on Swing text fields, text areas, labels and tables, with items
 * that put text on the system clipboard. Each constructor builds a JPopupMenu, hooks it to the
 * component through attachMenuListener, and adds one item whose action reads the component's text
 * when clicked, optionally reshapes or prefixes it, and copies it. installTableMenu instead adds
 * two items fed by a caller-supplied row getter. Menu labels and several patterns come from the
 * replacements array, which the static initializer fills at class load, so every method that
 * indexes it depends on that block.
 */
package unnamed;

import geometry.EqualityTarget;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.function.IntFunction;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * simple helper class for adding clipboard context menus to Swing components
 */
public class ContextMenus {

    /**
     * Global defaults read by normalizeTextDefault, so changing them affects every later copy made
     * from a text field menu.
     */
    public static boolean stripIcons = true;
    public static boolean stripTabs = false;

    public static String rowToText(EqualityTarget row) {
        return Colors.toText(row);
    }

    public static String normalizeTextDefault(String s) {
        return normalizeText(s, stripIcons, stripTabs);
    }

    /**
     * Optional icon and tab stripping run first, then the text is trimmed and passed through a
     * fixed chain of regex replacements that ends by turning each remaining space into a tab.
     */
    public static String normalizeText(String s, boolean stripIcons, boolean stripTabs) {
        String replacement = s;
        if (stripIcons) {
            // Removes every match of the icon regex supplied by LengthUnit2.instance().
            replacement = replacement.replaceAll(LengthUnit2.instance().iconPattern(), "");
        }
        if (stripTabs) {
            replacement = replacement.replace("", "");
        }
        return replacement.trim()
                .replaceAll("", "")
                .replaceAll("", " ")
                .replaceAll(replacements[2], " ")
                .replaceAll(replacements[1], " ")
                .replaceAll(" ", "\t");
    }

    /**
     *
     * @param textField Text field with context menu to install (and copy the text value of)
     * @param menuText Text of context menu item
     * @param prefix Prepended text using notation of (prefix)\t(menu item text value)
     */
    public ContextMenus(JTextField textField, String menuText, String prefix) {
        // The menu is a local, and it stays reachable only through the mouse listener that
        // attachMenuListener registers on the field.
        JPopupMenu menu = new JPopupMenu();
        attachMenuListener(textField, menu);
        JMenuItem decorating = new JMenuItem(menuText);
        decorating.addActionListener(e -> {
            // The text is read at click time, not when the menu is built, so later edits to the
            // field are what gets copied.
            String text = normalizeTextDefault(textField.getText());
            // An empty prefix copies the normalized text alone; otherwise the clipboard gets the
            // prefix, one tab, then the text.
            if (prefix.equals("")) {
                StringSelection selection = new StringSelection(text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            } else {
                StringSelection selection = new StringSelection(prefix + "\t" + text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            }
        });
        menu.add(decorating);
    }

    public ContextMenus(JTextArea textArea, String menuText, String prefix) {
        JPopupMenu menu = new JPopupMenu();
        attachMenuListener(textArea, menu);
        JMenuItem decorating = new JMenuItem(menuText);
        decorating.addActionListener(e -> {
            // Same shape as the text field variant, but the area's text is copied raw, without
            // normalizeText.
            String text = textArea.getText();
            if (prefix.equals("")) {
                StringSelection selection = new StringSelection(text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            } else {
                StringSelection selection = new StringSelection(prefix + "\t" + text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            }
        });
        menu.add(decorating);
    }

    /**
     *
     * @param label Label to wrap with context menu item
     * @param menuText Text of context menu item
     * @param prefix Text from whose first occurrence on the copied text starts
     * @param useToolTip Use the tool tip (rather than label) text when setting clipboard data text value
     */
    public ContextMenus(JLabel label, String menuText, String prefix, boolean useToolTip) {
        JPopupMenu menu = new JPopupMenu();
        attachMenuListener(label, menu);
        JMenuItem decorating = new JMenuItem(menuText);
        decorating.addActionListener(e -> {
            String text = "";
            // Picks the tool tip or the visible text, then applies literal, non-regex
            // substitutions: entries 5 and 4 are deleted and entry 3 becomes a newline.
            text = useToolTip ? label.getToolTipText() : label.getText();
            text = text.replace(replacements[5], "");
            text = text.replace(replacements[4], "");
            text = text.replace(replacements[3], "\n");
            // Drops everything before the first occurrence of the prefix. For example, text "Name:
            // x1" with prefix "x" copies "x1". A null, empty or absent prefix leaves the text
            // whole.
            if (prefix!=null && !prefix.equals("") && text.contains(prefix)) {
                 text = text.substring(text.indexOf(prefix));
            }

            StringSelection selection = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
        });
        menu.add(decorating);
    }

    /**
     * Row indices come straight from the table and are passed unchanged to caseDataGetter. One
     * item copies the selected row's object through Clipboard2, and the other builds text from all
     * rows.
     */
    public static void installTableMenu(JTable table, IntFunction<EqualityTarget> caseDataGetter, String intro) {
        JPopupMenu popupMenu = new JPopupMenu();
        attachTableListener(table, popupMenu);
        JMenuItem menuItem = new JMenuItem(SwingLocalizedString.getMessage(replacements[6]));
        menuItem.addActionListener(e -> {
            // getSelectedRow returns -1 when nothing is selected, and that -1 goes to the getter
            // as is.
            int row = table.getSelectedRow();
            EqualityTarget data = caseDataGetter.apply(row);
            Clipboard2.setClipboardItem(data);
        });
        popupMenu.add(menuItem);
        JMenuItem exportItem = new JMenuItem(SwingLocalizedString.getMessage(replacements[0]));
        exportItem.addActionListener(e -> {
            // The cast requires the table to be backed by a DefaultTableModel, or the click throws
            // ClassCastException; only its row count is used.
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            int rowCount = model.getRowCount();
            // The output starts with intro, then each row appends the replacements[7] separator
            // followed by rowToText. Three rows therefore give intro plus three separator/row
            // pairs.
            StringBuilder buffer = new StringBuilder(intro);
            for (int i = 0; i < rowCount; i++) {
                EqualityTarget data = caseDataGetter.apply(i);
                buffer.append(String.format(replacements[7]));
                String rowText = rowToText(data);
                buffer.append(rowText);
            }
            Clipboard2.setClipboardText(buffer.toString());
        });
        popupMenu.add(exportItem);
    }

    /**
     * The table variant hands the table as well as the menu to its listener.
     */
    protected static void attachTableListener(JTable table, JPopupMenu menu) {
        table.addMouseListener(new TablePopupMouseListener(table, menu));
    }

    protected static void attachMenuListener(Component component, JPopupMenu menu) {
        component.addMouseListener(new PopupMouseListener(menu));
    }


    /**
     * Labels and patterns indexed by the methods above; filled once by the static initializer
     * below.
     */
    private static final String[] replacements;

    // decodes the obfuscated strings, stored in two blocks with different seeds
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '#';
        int pos = -1;
        int seed = 42;
        boolean secondBlock = false;
        // Each pass takes one chunk from data and XORs each char with seed ^ key, where key cycles
        // through seven values by position. The first chunk's length is the starting chunkLength.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 13;
                        break;
                    case 3:
                        key = 87;
                        break;
                    case 4:
                        key = 92;
                        break;
                    case 5:
                        key = 103;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            // If data remains, the next char gives the following chunk's length; otherwise the
            // first block switches to the second, and the second ends the loop.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Resets position, start length and data for the second block and uses seed 92 instead
            // of 42; decoded strings keep filling the array in order.
            secondBlock = true;
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '"';
            pos = -1;
            seed = 92;
        }
        replacements = decoded;
    }
}
