package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Taskbar;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Centralized class for default swing components' visual styling and declarative swing component definition.
 */
public class SwingStyles {

    // === Constants ===
    private static final int DEFAULT_LEVEL = 2; // for titled borders
    private static final Color grayColor;
    private static final Font titleFont;
    public static Border emptyBorder;
    private static final Insets leftInsets, rightInsets;

    // Foreground for states without a dedicated color
    private static Color defaultForeground;

    // Foreground colors for states 1, 2 and 3
    private static final Color greenColor, amberColor, redColor;

    private static final String[] strings;
    static {
        // Decode the packed string table: two sources of length-prefixed chunks, each with its own key
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001b';
        int key = 65;
        int index = -1;
        boolean lastSource = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastSource) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            key = 94;
            index = -1;
            lastSource = true;
        }
        strings = decoded;
        grayColor = Color.GRAY;
        titleFont = new Font(strings[27], Font.BOLD, 14);
        emptyBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
        leftInsets = new Insets(5, 0, 5, 5);
        rightInsets = new Insets(5, 5, 5, 0);
        greenColor = Color.GREEN;
        amberColor = new Color(220, 170, 0);
        redColor = Color.RED;
    }

    private SwingStyles() {
    }

    public static GridBagConstraints createConstraints(int columnInd, int row) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = columnInd;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = columnInd == 0 ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = columnInd == 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = columnInd == 0 ? leftInsets : rightInsets;
        gbc.weightx = columnInd == 0 ? 0.1 : 1;
        gbc.weighty = 1;
        return gbc;
    }

    public static GridBagConstraints createSpanConstraints(int columnInd, int row, int columnLen, int rowLen) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = columnInd;
        gbc.gridy = row;
        gbc.gridwidth = columnLen;
        gbc.gridheight = rowLen;
        gbc.anchor = columnInd == 0 ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = columnInd == 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = columnInd == 0 ? leftInsets : rightInsets;
        gbc.weightx = columnInd == 0 ? 0.1 : 1;
        gbc.weighty = 1;
        return gbc;
    }

    public static void addTextListener(JTextComponent textComponent, ChangeListener listener) {
        addTextListenerWithOptions(textComponent, listener, false);
    }

    public static void addTextListenerWithOptions(JTextComponent textComponent, ChangeListener listener, boolean getNewValue) {
        Objects.requireNonNull(textComponent);
        Objects.requireNonNull(listener);

        DocumentListenerAdapter documentListener = new DocumentListenerAdapter(listener, textComponent, getNewValue);

        textComponent.addPropertyChangeListener(strings[2], evt -> {
            Document oldDocument = (Document) evt.getOldValue();
            Document newDocument = (Document) evt.getNewValue();

            if (oldDocument != null) {
                oldDocument.removeDocumentListener(documentListener);
            }
            if (newDocument != null) {
                newDocument.addDocumentListener(documentListener);
            }

            // Trigger change listener on document switch
            documentListener.changedUpdate(null);
        });

        Document doc = textComponent.getDocument();
        if (doc != null) {
            doc.addDocumentListener(documentListener);
        }
    }

    public static Frame toFrame(Component component) {
        if (component == null) throw new IllegalArgumentException(strings[1]);
        if (component instanceof JFrame) return (JFrame) component;

        return toFrame(SwingUtilities.windowForComponent(component));
    }

    public static Window toWindow(Component component) {
        if (component == null) {
            return JOptionPane.getRootFrame();
        }
        if (component instanceof Window) {
            return (Window) component;
        }
        return toWindow(component.getParent());
    }

    public static TextValueEditor createValueWidget(PropertyType type, ListItem listItem, double step, String propertyKey, LocalizedString label) {
        EmptyState emptyState = new EmptyState<>(new Debug<>(listItem, step));
        WritableProperty writableProperty = Bindable.bind(type, propertyKey, target -> target.getValue((PropertyKey) null), (target, owner) -> target.setValue(null, owner, true), target -> AccessLevel.ENABLED);
        MigLayoutConfig layoutConfig = createDefaultSpec();
        BaseEditor.Model model = new BaseEditor.Model(label, writableProperty, emptyState, layoutConfig);
        return new TextValueEditor(model);
    }

    public static Border createLabeledBorder(Color lineColor, String label) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(lineColor), label);
    }

    public static void setPopupMenuRecursive(Container root, JPopupMenu menu) {
        for (Component c : root.getComponents()) {
            if (c instanceof JComponent) {
                ((JComponent) c).setComponentPopupMenu(menu);
            }
            if (c instanceof Container) {
                setPopupMenuRecursive((Container) c, menu);
            }
        }
    }

    public static void setEnabledRecursive(Container container, boolean enabled) {
        for (Component component : container.getComponents()) {
            if (component instanceof JComponent) {
                ((JComponent) component).setEnabled(enabled);
            }
            if (component instanceof Container) {
                setEnabledRecursive((Container) component, enabled);
            }
        }
    }

    public static void setEnabledExceptNamed(Container container, boolean enabled) {
        for (Component component : container.getComponents()) {
            if (component instanceof JComponent) {
                String name = ((JComponent) component).getName();
                if (name != null && name.equals(strings[20])) {
                    ((JComponent) component).setEnabled(false);
                } else {
                    ((JComponent) component).setEnabled(enabled);
                }
            }
            if (component instanceof Container) {
                setEnabledExceptNamed((Container) component, enabled);
            }
        }
    }

    public static void setEnabledExceptTooltip(Container container, boolean enabled) {
        for (Component component : container.getComponents()) {
            if (component instanceof JComponent) {
                ((JComponent) component).setEnabled(enabled);
            }
            if (component instanceof Container) {
                String tooltip = "";
                if (component instanceof JPanel) {
                    tooltip = ((JPanel) component).getToolTipText();
                }
                if (tooltip != null && tooltip.equals(strings[8])) {
                    setEnabledRecursive((Container) component, false);
                } else {
                    setEnabledRecursive((Container) component, enabled);
                }
            }
        }
    }

    public static <T extends Component> void setEnabledForClass(Container container, boolean enabled, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type != null && type.isInstance(component)) {
                continue;
            }
            if (component instanceof JComponent) {
                ((JComponent) component).setEnabled(enabled);
            }
            if (component instanceof Container) {
                setEnabledForClass((Container) component, enabled, type);
            }
        }
    }

    public static void setDefaultForeground(Color color) {
        defaultForeground = color;
    }

    public static Color getUiColorPrimary() {
        return UIManager.getColor(strings[12]);
    }

    public static Color getUiColorSecondary() {
        return UIManager.getColor(strings[18]);
    }

    public static Color getUiColorTertiary() {
        return UIManager.getColor(strings[25]);
    }

    public static void resetDefaultForeground() {
        defaultForeground = getUiColorPrimary();
    }

    public static Color adjustColor(Color color, ColorChannel channel) {
        return shiftColor(color, channel, 0.1f, 0.2f);
    }

    @Nullable
    public static Color shiftColor(Color color, ColorChannel channel, float increase, float decrease) {
        float r = color.getRed() / 255f;
        float g = color.getGreen() / 255f;
        float b = color.getBlue() / 255f;
        switch (channel) {
            case RED:
                return new Color(Math.min(r + increase, 1.0f), Math.max(g - decrease, 0.0f), Math.max(b - decrease, 0.0f));
            case GREEN:
                return new Color(Math.max(r - decrease, 0.0f), Math.min(g + increase, 1.0f), Math.max(b - decrease, 0.0f));
            case BLUE:
                return new Color(Math.max(r - decrease, 0.0f), Math.max(g - decrease, 0.0f), Math.min(b + increase, 1.0f));
        }
        return null;
    }

    public static Color getAccentColor() {
        return shiftColor(getUiColorPrimary(), ColorChannel.BLUE, 0.9f, 0.4f);
    }

    public static Color contrastingTextColor(Color background) {
        // W3C standard brightness calculation
        double brightness = (299 * background.getRed() + 587 * background.getGreen() + 114 * background.getBlue()) / 1000f;
        return (brightness >= 128) ? Color.black : Color.white;
    }

    public static void setForegroundByState(JComponent component, int state) {
        Color color = switch (state) {
            case 1 -> greenColor;
            case 2 -> amberColor;
            case 3 -> redColor;
            default -> defaultForeground;
        };
        component.setForeground(color);
    }

    public static MigLayoutConfig createSaveSpec() {
        return new MigLayoutConfig(strings[15], strings[26], strings[29]);
    }

    public static MigLayoutConfig createOpenSpec() {
        return new MigLayoutConfig(strings[4], strings[14], strings[22]);
    }

    public static MigLayoutConfig createDefaultSpec() {
        return new MigLayoutConfig(strings[21], strings[30], strings[7]);
    }

    public static MigLayoutConfig createEditSpec() {
        return new MigLayoutConfig(strings[19], strings[24], strings[23]);
    }

    public static MigLayoutConfig createHelpSpec() {
        return new MigLayoutConfig(createDefaultSpec()).setRowSpec(strings[16]);
    }

    public static MigLayoutConfig createCancelSpec() {
        return new MigLayoutConfig(strings[10], strings[6], strings[5]);
    }

    public static MigLayoutConfig createRefreshSpec() {
        return new MigLayoutConfig(strings[3], strings[17], strings[28]);
    }

    public static MigLayoutConfig createDeleteSpec() {
        return new MigLayoutConfig(strings[0], strings[13], strings[11]);
    }

    public static ClipboardGuard createReadOnlyTextArea() {
        return new ClipboardGuard(LocalizedString.empty, LocalizedString.empty, AccessLevel.READ_ONLY, JTextArea.class, null, true, null, strings[9]);
    }

    public static void setEditState(JComponent component, AccessLevel accessLevel) {
        if (component instanceof JLabel) {
            component.setEnabled(true);
            return;
        }
        if (component instanceof JTextComponent) {
            component.setEnabled(true);
            ((JTextComponent) component).setEditable(accessLevel == AccessLevel.ENABLED);
            return;
        }
        component.setEnabled(accessLevel == AccessLevel.ENABLED);
    }

    public static JButton createButton(String label, String iconPath, int size, String tooltip) {
        return configureButton(label, iconPath, size, tooltip, new JButton());
    }

    public static JToggleButton createToggleButton(String label, String iconPath, int size, String tooltip) {
        return configureButton(label, iconPath, size, tooltip, new JToggleButton());
    }

    public static <T extends AbstractButton> T configureButton(String label, String iconPath, int size, String tooltip, T button) {
        button.setText(label);
        button.setIcon(IconLoader.loadScaledIcon(iconPath, size));
        button.setRolloverIcon(IconLoader.loadScaledIcon(iconPath, (int) (size * 1.2)));
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setToolTipText(tooltip);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(emptyBorder);
        button.setFocusPainted(false);
        button.setOpaque(true);
        button.setContentAreaFilled(false);
        return button;
    }

    public static boolean setTaskbarProgress(@Nullable Window window, @Nullable Float progress) {
        if (window == null || progress == null) return false;
        Taskbar taskbar = Taskbar.getTaskbar();
        taskbar.setWindowProgressState(window, Taskbar.State.NORMAL);
        taskbar.setWindowProgressValue(window, progress.intValue());
        return true;
    }

    public static void bindPathOnClick(@NonNull Component dialogWindow, @NonNull Component target, @NonNull Path path) {
        target.addMouseListener(new PathLinkMouseListener(path, dialogWindow));
    }

    public static boolean hasFocusWithin(@NonNull Component component) {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        while (focusOwner != null) {
            if (focusOwner == component) return true;
            focusOwner = focusOwner.getParent();
        }
        return false;
    }

    public static TitledBorder createNamedBorder(String title, Color color, int level, Font font) {
        return BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(color, level),
                SwingLocalizedString.getMessage(title),
                TitledBorder.LEFT,
                TitledBorder.TOP,
                font
        );
    }

    public static TitledBorder createDefaultTitledBorder(String title) {
        return createNamedBorder(title, grayColor, DEFAULT_LEVEL, titleFont);
    }

    public static void fireChangeEvent(EventListenerList listenerList, ChangeEvent event) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(event);
            }
        }
    }
}
