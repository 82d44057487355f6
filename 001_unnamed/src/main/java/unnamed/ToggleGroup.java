/*
 * Builds a Swing panel that shows a titled group of child nodes, laid out by a layout config, and
 * writes an indented text description of the group and its children. When a selection flag is
 * attached, a toggle button collapses or expands the children. Text for the layout specs, icon
 * names, border prefix and description lines comes from a table decoded once in the static
 * initializer. The flag must be attached through asSelected, withSelected or withSelectedFlag
 * before getComponent is called, because getComponent checks it only when it builds the panel.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A titled group of nodes that can optionally be collapsed with a toggle button.
 */
public class ToggleGroup implements ToolContext2 {
    /**
     * Holds a copy of the constructor's array, so later changes to the caller's array do not reach
     * the group; null entries become blank label placeholders in the panel.
     */
    public final ToolContext2[] children;
    public final LocalizedString title;
    @Deprecated
    private final int style;
    private final ConfigBase layout;
    /**
     * A null value means the group cannot be collapsed; otherwise true means collapsed, because
     * getComponent removes the children from the panel while the flag is true.
     */
    private AtomicBoolean selected = null;
    private static final String[] STRINGS;

    // Decodes the packed string table
    static {
        String[] strings = new String[13];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 15;
        int key = 28;
        int pos = -1;
        boolean lastPart = false;
        // Each pass decodes consecutive parts of data: the first part has a fixed length, and each
        // later part's length is read from the character just after the previous part, which the
        // pos increment at the top of the loop then skips.
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                // Every character is XORed with the pass key combined with one of seven masks
                // chosen by its position in the part.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // After the first data string is used up, a second string is decoded with its own
            // start length and key, and the loop ends once that pass is finished.
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            dataLength = data.length();
            partLength = 14;
            pos = -1;
            key = 33;
        }
        STRINGS = strings;
    }


    /**
     * Makes this group collapsible with a toggle button
     */
    @Deprecated
    public ToggleGroup withSelected(boolean selected) {
        return withSelectedFlag(new AtomicBoolean(selected));
    }

    /**
     * Makes this group collapsible with a toggle button
     */
    public ToggleGroup asSelected() {
        return withSelectedFlag(new AtomicBoolean(true));
    }

    /**
     * The AtomicBoolean is kept by reference, so a caller holding the same object sees each toggle
     * made by the button; asSelected starts the group collapsed.
     */
    public ToggleGroup withSelectedFlag(AtomicBoolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * Reports whether the group is collapsible, not whether it is currently collapsed.
     */
    public boolean isSelected() {
        return selected != null;
    }


    /**
     * Creates a new node
     */
    public ToggleGroup(LocalizedString title, int style, ConfigBase layout, ToolContext2... children) {
        this.title = title;
        this.children = Arrays.copyOf(children, children.length);
        this.style = style;
        // Without a layout, a default MigLayoutConfig is built from table entries and an empty row
        // spec.
        if (layout != null) {
            this.layout = layout;
        } else {
            this.layout = new MigLayoutConfig()
                    .setLayoutSpec(STRINGS[4])
                    .setColumnSpec(STRINGS[3])
                    .setRowSpec("");
        }
    }

    public boolean isEmpty() {
        return children.length == 0;
    }

    public ToggleGroup(LocalizedString title, int style, ToolContext2... children) {
        this(title, style, null, children);
    }

    public ToggleGroup(LocalizedString title, ToolContext2... children) {
        this(title, -1, null, children);
    }

    public ToggleGroup(ToolContext2... children) {
        this(null, -1, null, children);
    }

    public ToggleGroup(LocalizedString title, List<ToolContext2> children) {
        this(title, -1, null, children.toArray(new ToolContext2[children.size()]));
    }

    @Override
    public int getPriority() {
        return style;
    }

    @Override
    public ConfigBase getView() {
        return this.layout;
    }

    @Override
    public JComponent getComponent() {

        // A group with no children returns a blank label, so no icons are loaded and no panel is
        // built.
        if (isEmpty()) return new JLabel();
        ImageIcon collapsedIcon = IconLoader.loadIcon("", STRINGS[7], 16);
        ImageIcon expandedIcon = IconLoader.loadIcon("", STRINGS[9], 16);

        final JPanel panelPanel = new JPanel(layout.createLayout());

        // The border depends on the title and the flag: with no title but a flag, a single-space
        // title; with a key-only title and no flag, an empty title; otherwise the title text,
        // prefixed from the table when the flag is set.
        if (title != null || isSelected()) {
            if (title == null) {
                panelPanel.setBorder(BorderFactory.createTitledBorder(" "));
            } else if (title.isKeyOnly() && !isSelected()) {
                panelPanel.setBorder(BorderFactory.createTitledBorder(""));
            } else {
                if (isSelected()) {
                    panelPanel.setBorder(BorderFactory.createTitledBorder(STRINGS[2] + title.toString()));
                } else {
                    panelPanel.setBorder(BorderFactory.createTitledBorder(title.toString()));
                }
                panelPanel.setToolTipText(title.child().toString());
            }
        }

        if (isSelected()) {
            final JButton button = new JButton("");
            button.setContentAreaFilled(false);
            button.setBorder(BorderFactory.createEmptyBorder(2, 8, 0, 0));

            // Each click flips the flag. True shows the collapsed icon and clears the panel; false
            // shows the expanded icon and adds the children. The button is added last each time,
            // so it stays after the children.
            ActionListener action = event -> {
                button.setText(" ");
                if (event != null) {
                    this.selected.set(!this.selected.get());
                }

                if (this.selected.get()) {
                    button.setIcon(collapsedIcon);
                    panelPanel.removeAll();
                } else {
                    button.setIcon(expandedIcon);
                    addChildren(panelPanel);
                }

                panelPanel.add(button, STRINGS[0]);
                button.setText("");
            };
            button.addActionListener(action);
            // A null event draws the starting state without flipping the flag.
            action.actionPerformed(null);
        } else {
            addChildren(panelPanel);
        }

        return panelPanel;
    }

    private void addChildren(JPanel panelPanel) {
        for (int i = 0; i < children.length; i++) {
            final ToolContext2 node = children[i];
            if (node != null) {
                final JComponent component = PropertyEditorFactory.createComponent(node);
                ConfigBase pview = node.getView();
                // A child with no view of its own is added with this group's layout prefix.
                String prefix = pview == null ? layout.prefix : pview.getPrefix();
                panelPanel.add(component, prefix);
            } else {
                panelPanel.add(new JLabel());
            }
        }
    }

    @Override
    public PropertyKey getHandler() {
        return Bindable.GROUP;
    }

    @Override
    public Bindable getState() {
        return null;
    }

    @Override
    public boolean accepts(List<String> output, int indent) {
        String prefix = TextUtils.indent(indent);
        // Writes the title key, or a table entry when there is no title, then the flag or a
        // placeholder. Children are written at indent plus two, between opening and closing lines
        // that appear only when there are children.
        output.add(prefix + STRINGS[10] + (title == null ? STRINGS[8] : title.getKey()));
        output.add(prefix + STRINGS[5]);
        output.add(prefix + STRINGS[6] + (selected == null ? (Object) STRINGS[12] : (Object) selected));
        if (children.length > 0) {
            output.add(prefix + STRINGS[11]);
            for (ToolContext2 child : children) {
                child.accepts(output, indent + 2);
            }
            output.add(prefix + STRINGS[1]);
        }
        return true;
    }
}
