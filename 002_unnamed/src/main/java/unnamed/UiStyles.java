package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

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
import javax.swing.text.JTextComponent;

public class UiStyles {
    // =======================
    // COLOR PALETTE
    // =======================
    private static final int borderWidth = 2;
    private static final Color titleColor = Color.GRAY;

    private static Color defaultForeground;
    // State colors
    private static final Color successColor = Color.GREEN;
    private static final Color warningColor = new Color(220, 170, 0);
    private static final Color errorColor = Color.RED;   
    
    private static final Font titleFont;
    public static Border buttonBorder = BorderFactory.createEmptyBorder(7, 7, 7, 7);
    private static final Insets firstColumnInsets = new Insets(5, 0, 5, 5);
    private static final Insets otherColumnInsets = new Insets(5, 5, 5, 0);

    private static final String[] strings;

    static {
        // Decode the string table from its two encoded blocks
        String[] decoded = new String[31];
        int[] mask = {1, 10, 32, 14, 111, 29, 31};
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0004';
        int pos = -1;
        int key = 76;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            partLength = '\u001b';
            pos = -1;
            key = 86;
            lastBlock = true;
        }
        strings = decoded;
        titleFont = new Font(strings[6], Font.BOLD, 14);
    }

    // Prevent instantiation
    private UiStyles() {}
    public static GridBagConstraints createCellConstraints(int gridx, int gridy) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = 1; // Standard single cell width
        gbc.gridheight = 1; // Standard single cell height
        gbc.anchor = (gridx == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = (gridx == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = (gridx == 0) ? firstColumnInsets : otherColumnInsets;
        gbc.weightx = (gridx == 0) ? 0.1 : 1.0;
        gbc.weighty = 1.0;
        return gbc;
    }
    
    public static GridBagConstraints createSpanConstraints(int gridx, int gridy, int gridwidth, int gridheight) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.anchor = (gridx == 0) ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = (gridx == 0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = (gridx == 0) ? firstColumnInsets : otherColumnInsets;
        gbc.weightx = (gridx == 0) ? 0.1 : 1.0;
        gbc.weighty = 1.0;
        
        return gbc;
    }
    /**
     * Helper to attach a ChangeListener that is notified when the text
     * of the component changes.
     */
    public static void addTextChangeListener(JTextComponent component, ChangeListener listener) {
        addTextChangeListener(component, listener, false);
    }
    
    public static void addTextChangeListener(JTextComponent component, ChangeListener listener, boolean for_model) {
        Objects.requireNonNull(component);
        Objects.requireNonNull(listener);
        // 1. The Relay acts as a bridge between Swing Document Events and your Application Listener
        var relay = new TextChangeRelay(listener, component, for_model);

        // 2. Handle scenario where the Document object itself changes (swapped entirely)
        component.addPropertyChangeListener(strings[5], evt -> {
            var oldDoc = (javax.swing.text.Document) evt.getOldValue();
            var newDoc = (javax.swing.text.Document) evt.getNewValue();
            // Clean up old document listener
            if (oldDoc != null)
                oldDoc.removeDocumentListener(relay);

            if (newDoc != null)
                newDoc.addDocumentListener(relay);

            // Fire an update immediately since the whole text context changed
            relay.changedUpdate(null);
        });

        // 3. Attach to the current document
        var currentDoc = component.getDocument();
        if (currentDoc != null)
            currentDoc.addDocumentListener(relay);
    }

    public static Frame toFrame(Component component) {
        if (component == null)
            throw new IllegalArgumentException(strings[23]);
        
        if (component instanceof JFrame)
            return (JFrame) component;
        
        Window window = SwingUtilities.windowForComponent(component);
        
        return toFrame(window);
    }

    public static Window getWindowAncestor(Component component) {
        if (component == null) {
            return JOptionPane.getRootFrame();
        }
        
        if (component instanceof Window) {
            return (Window) component;
        }
        // Recursively check the parent
        return getWindowAncestor(component.getParent());
    }

    public static TextEditor createValueField(PropertyType propertyType, KeyStroke2 keyStroke, double initialValue, String name, LocalizedMessage label) {
        var valueHolder = new ValueStore<>(new Measure<>(keyStroke, initialValue));
        var binding = Context3.create(propertyType, name, prop -> prop.getValue(null), (prop, value) -> prop.setValue(null, value, true), prop -> ComponentState2.ENABLED);
        var spec = createDefaultSpec();
        var extendedSpec = new ExtendedSpec(label, binding, valueHolder, spec);
        return new TextEditor(extendedSpec);
    }

    public static Border createTitledLineBorder(Color color, String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color), title);
    }
    public static void setPopupMenuRecursive(Container container, JPopupMenu popupMenu) {
             for (Component comp : container.getComponents()) {
                 if (comp instanceof JComponent) {
                     ((JComponent) comp).setComponentPopupMenu(popupMenu);
                 }
                 if (comp instanceof Container) {
                     setPopupMenuRecursive((Container) comp, popupMenu);
                 }
             }    }
    public static void setEnabledRecursive(Container container, boolean enabled) {
        for (Component comp : container.getComponents()) {
            if (comp instanceof JComponent)
                ((JComponent) comp).setEnabled(enabled);

            if (comp instanceof Container)
                setEnabledRecursive((Container) comp, enabled);
        }
    }
    public static void setEnabledRespectingName(Container container, boolean enabled) {
        for (Component comp : container.getComponents()) {
           if (comp instanceof JComponent) {
                String name = ((JComponent) comp).getName();
                if (name != null && name.equals(strings[2]))
                    ((JComponent) comp).setEnabled(false);
                else
                    ((JComponent) comp).setEnabled(enabled);
            
            }
            if (comp instanceof Container)
                setEnabledRespectingName((Container) comp, enabled);
        }       
    }
    public static void setEnabledRespectingTooltip(Container container, boolean enabled) {
        for (Component comp : container.getComponents()) {
            if (comp instanceof JComponent)
                ((JComponent) comp).setEnabled(enabled);
            if (comp instanceof Container) {
                String tooltip = "";
                if (comp instanceof JPanel)
                    tooltip = ((JPanel) comp).getToolTipText();
                if (tooltip != null && tooltip.equals(strings[19]))
                    setEnabledRecursive((Container) comp, false);
                else
                    setEnabledRecursive((Container) comp, enabled);
            }
        }        
    }
    public static <T extends Component> void setEnabledForType(Container container, boolean enabled, Class<T> withType) {
            for (Component comp : container.getComponents()) {
               if (withType != null && withType.isInstance(comp)) continue;
               if (comp instanceof JComponent)
                   ((JComponent) comp).setEnabled(enabled);
                    
               if (comp instanceof Container)
                   setEnabledForType((Container) comp, enabled, withType);
            }
    }
    public static void setDefaultForeground(Color color) {
        defaultForeground = color;
    }
    public static Color getDefaultForeground() {
        return UIManager.getColor(strings[18]);
    }
    public static Color getUiSecondaryColor() {
        return UIManager.getColor(strings[8]);
    }
    public static Color getUiPrimaryColor() {
        return UIManager.getColor(strings[1]);
    }
    public static void refreshDefaultForeground() {
        defaultForeground = getDefaultForeground();
    }
    public static Color deriveColor(Color base, ColorChannel channel) {
        return deriveColor(base, channel, 0.1f, 0.2f);
    }
    @Nullable2
    public static Color deriveColor(Color base, ColorChannel channel, float up, float down) {
        // Convert to float 0.0 - 1.0
        var r = base.getRed() / 255f;
        var g = base.getGreen() / 255f;
        var b = base.getBlue() / 255f;
        switch (channel) {
            case BLUE -> {
                // High Blue, Low Red/Green
                r = Math.max(r - down, 0f);
                g = Math.max(g - down, 0f);
                b = Math.min(b + up, 1f);
            }
            case GREEN -> {
                r = Math.max(r - down, 0f);
                g = Math.min(g + up, 1f);
                b = Math.max(b - down, 0f);
            }
            case RED -> {
                r = Math.min(r + up, 1f);
                g = Math.max(g - down, 0f);
                b = Math.max(b - down, 0f);
            }
            default -> {
                return null;
            }
        }
        return new Color(r, g, b);
    }
    public static Color getBlueTintedColor() {
        return deriveColor(getDefaultForeground(), ColorChannel.BLUE, 0.9f, 0.4f);
    }
    public static Color getContrastingTextColor(Color background) {
        var luminance = ( 299 * background.getRed() +
                  587 * background.getGreen() +
                  114 * background.getBlue()) / 1000.0f ; 
        return (luminance >= 128) ? Color.black : Color.white;
    }
    public static void setForegroundByState(JComponent component, int state) {
        Color targetColor;
        switch (state) {
            case 1 -> targetColor = successColor;
            case 2 -> targetColor = warningColor;
            case 3 -> targetColor = errorColor;
            default -> targetColor = defaultForeground;
        }
        component.setForeground(targetColor);
    }
    public static MigLayoutSpec createPrimarySpec() {
        return new MigLayoutSpec(strings[17], strings[22], strings[30]);
    }
    public static MigLayoutSpec createSecondarySpec() {
        return new MigLayoutSpec(strings[20], strings[0], strings[4]);
    }
    public static MigLayoutSpec createDefaultSpec() {
        return new MigLayoutSpec(strings[21], strings[13], strings[14]);
    }
    public static MigLayoutSpec createTertiarySpec() {
        return new MigLayoutSpec(strings[11], strings[16], strings[3]);
    }
    public static MigLayoutSpec createDefaultSpecWithHint() {
        return new MigLayoutSpec(createDefaultSpec())
                .setRowConstraints(strings[10]);
    }
    public static MigLayoutSpec createQuaternarySpec() {
        return new MigLayoutSpec(strings[9], strings[24], strings[26]);
    }
    public static MigLayoutSpec createQuinarySpec() {
        return new MigLayoutSpec(strings[29], strings[7], strings[15]);
    }
    public static MigLayoutSpec createSenarySpec() {
        return new MigLayoutSpec(strings[25], strings[12], strings[28]);
    }
    public static Check3 createReadOnlyTextArea() {
        return new Check3(LocalizedMessage.EMPTY, LocalizedMessage.EMPTY, ComponentState2.READ_ONLY, JTextArea.class, null, true, null, strings[27]);
    }    
    public static void setEnabledState(JComponent comp, ComponentState2 state) {
        if (comp instanceof JLabel) {
            comp.setEnabled(true); // Labels usually don't need read only editable logic
            return;
        } 
        if (comp instanceof JTextComponent) {
            comp.setEnabled(true);
            ((JTextComponent) comp).setEditable(state == ComponentState2.ENABLED);
        }
        else
            comp.setEnabled(state == ComponentState2.ENABLED);
    }
    public static JButton createButton(
        String name,
        String iconPath,
        int iconSize,
        String toolTipText
    ) {
        JButton button = new JButton();
        return configureButton(name, iconPath, iconSize, toolTipText, button);
    }
    public static JToggleButton createToggleButton(String name, String iconPath, int iconSize, String toolTipText) {
        JToggleButton toggle =  new JToggleButton();
        return configureButton(name, iconPath, iconSize, toolTipText, toggle);
    }
    public static <T extends AbstractButton> T configureButton(String name, String iconPath, int iconSize, String toolTipText, T button) {
        button.setText(name);
        button.setIcon(ImageIcons.loadScaledIcon(iconPath, iconSize));
        button.setRolloverIcon(ImageIcons.loadScaledIcon(iconPath, (int) (iconSize * 1.2)));
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setToolTipText(toolTipText);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(buttonBorder);
        button.setFocusPainted(false);
        button.setOpaque(true);
        button.setContentAreaFilled(false);
        return button;
    }
    public static boolean setTaskbarProgress(@Nullable2 Window window, @Nullable2 Float percentage) {
        if (window == null || percentage == null)
            return false;

        var taskbar = Taskbar.getTaskbar();
        taskbar.setWindowProgressState(window, Taskbar.State.NORMAL);
        taskbar.setWindowProgressValue(window, percentage.intValue());
        return true;
    }
    /**
     * Attaches a {@link PathLinkMouseListener} for the given path to the component.
     *
     * @param parent     The component handed to the listener.
     * @param component  The component that receives the mouse listener.
     * @param targetPath The path handed to the listener.
     */
    public static void addPathMouseListener(@NonNull Component parent, @NonNull Component component, @NonNull Path targetPath) {
        component.addMouseListener(new PathLinkMouseListener(targetPath, parent));
    }
    public static boolean hasFocusWithin(@NonNull Component component) {
        var manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        var focusOwner = manager.getFocusOwner();
        while (focusOwner != null) {
            if (focusOwner == component)
                return true;

            focusOwner = focusOwner.getParent();
        }
        return false;
    }
    /**
     * Creates a {@link TitledBorder} around a line border.
     *
     * @param title The text to display on the border.
     * @param titleColor The border color.
     * @param borderWidth The border width.
     * @param titleFont The title font.
     * @return A TitledBorder instance.
     */
    public static TitledBorder createTitledBorder(String title, Color titleColor, int borderWidth, Font titleFont) {  
        return BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(titleColor, borderWidth),
                LocalizedMessage.getLocalString(title), 
                TitledBorder.LEFT, 
                TitledBorder.TOP, 
                titleFont);        
    }
    public static TitledBorder createTitledBorder(String title) {
        return createTitledBorder(title, titleColor, borderWidth, titleFont); 
    }

    public static void fireChangeEvent(EventListenerList listenerList, ChangeEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class)
                ((ChangeListener) listeners[i + 1]).stateChanged(evt);
        }
    }
}
