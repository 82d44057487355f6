package unnamed;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Builds the application's buttons: text, icons, tooltip, action and state.
 * <p>
 * Icons are given as lists (or as separate arguments) in the order normal, rollover, pressed
 * (also used when selected) and disabled. An entry is an {@link Icon} or the resource name of an
 * image, looked up under an optional base path with the class loader; icons are scaled to the
 * button size when one is given. Texts are taken from their {@code toString()}, so localized
 * strings and messages work alike; an empty text leaves the button without one.
 * <p>
 * A factory instance describes one button (or a set of choice buttons, its items) and builds
 * it with {@link #build()}; the static methods build a button in one call. Radio and toggle
 * buttons built with the same group name belong to one {@link ButtonGroup}.
 */
public class ButtonFactory {

    /**
     * Shared by every factory and every static method, so equal group names anywhere in the
     * application mean one group. It is a plain HashMap, so each access holds its lock; a group,
     * once created, is never removed.
     */
    private static final Map<String, ButtonGroup> GROUPS = new HashMap<>();

    /** The button's text. */
    public Object text;

    /** The label shown when there is no text. */
    public Object label;

    /** The tooltip. */
    public Object tooltip;

    /** The icons, or the choices of a choice button. */
    public List<?> items;

    /** The size of the button's icons, in pixels. */
    public Integer count;

    /** The access of the property behind the button, if given as an access level. */
    public AccessLevel access;

    /** The state of the button's component, if given as one. */
    public ComponentState2 state;

    /** The access of the property behind the button, if given as an access mode. */
    public AccessMode mode;

    private String iconBase;

    private Object altIcon;

    private boolean iconOnly;

    private Class<? extends AbstractButton> type = JButton.class;

    private Cursor cursor;

    private String group;

    private int code;

    private Action action;

    /** An extra object handed to the factory (a listener, guard or check), kept for the caller. */
    private Object extra;

    /**
     * @param text     the button's text
     * @param tooltip  the tooltip
     * @param icons    an icon resource name, or a list of icons or choices
     * @param size     the icon size in pixels (0 for none)
     * @param state    an AccessLevel, ComponentState2 or AccessMode
     * @param iconOnly whether the button shows its icon without text
     * @param type     the kind of button
     */
    public ButtonFactory(Object text, Object tooltip, Object icons, int size, Object state, boolean iconOnly,
                         Class<? extends AbstractButton> type) {
        this(text, tooltip, null, icons, Integer.valueOf(size), state, Boolean.valueOf(iconOnly), type, null, null,
                null);
    }

    /**
     * @param icon   an icon resource name
     * @param action the action the button runs
     */
    public ButtonFactory(Object text, Object tooltip, String icon, int size, Object state, boolean iconOnly,
                         Class<? extends AbstractButton> type, Cursor cursor, String group, Object action) {
        this(text, tooltip, icon, null, Integer.valueOf(size), state, Boolean.valueOf(iconOnly), type, cursor, group,
                action);
    }

    /**
     * @param icon   an icon resource name, used when items holds no icons
     * @param items  a list of icons or choices, or the label text
     * @param cursor the cursor over the button, or null
     * @param group  the name of the button group, or null
     * @param extra  the action the button runs, or another object kept for the caller
     */
    public ButtonFactory(Object text, Object tooltip, String icon, Object items, Integer size, Object state,
                         Boolean iconOnly, Class<? extends AbstractButton> type, Cursor cursor, String group,
                         Object extra) {
        this.text = text;
        this.tooltip = tooltip;
        // A list is kept as given, not copied, so later changes to it show in buttons built
        // afterwards. Otherwise a String with an icon name becomes the label, with the icon as the
        // only item; any other object becomes the only item; an icon name alone becomes the only
        // item; nothing at all gives an empty list.
        if (items instanceof List<?> list) {
            this.items = list;
        } else if (items instanceof String s && icon != null) {
            this.label = s;
            this.items = toList(icon);
        } else if (items != null) {
            this.items = toList(items);
        } else if (icon != null) {
            this.items = toList(icon);
        } else {
            this.items = new ArrayList<>();
        }
        // A String without an icon is both the label and, through the branch above, the only item.
        // toIcon looks that item up as a resource name, and when no resource has that name no icon
        // is set.
        if (items instanceof String s && icon == null) {
            this.label = s;
        }
        this.count = size;
        setState(state);
        // A null flag counts as false, and a null type as JButton.
        this.iconOnly = iconOnly != null && iconOnly;
        this.type = type == null ? JButton.class : type;
        this.cursor = cursor;
        this.group = group;
        // An Action becomes the button's action and is not kept as extra; anything else, null
        // included, is only stored.
        if (extra instanceof Action a) {
            this.action = a;
        } else {
            this.extra = extra;
        }
    }

    private void setState(Object state) {
        // Objects of other types, and null, set nothing, which leaves the button enabled.
        if (state instanceof AccessLevel a) {
            this.access = a;
        } else if (state instanceof ComponentState2 s) {
            this.state = s;
        } else if (state instanceof AccessMode m) {
            this.mode = m;
        }
    }

    private String stateName() {
        // Only the first of the three that is set counts, in this order; the public fields may
        // hold more than one.
        if (access != null) {
            return access.name();
        }
        if (state != null) {
            return state.name();
        }
        if (mode != null) {
            return mode.name();
        }
        return "ENABLED";
    }

    // Builder

    public ButtonFactory withSize(int size) {
        this.count = size;
        return this;
    }

    /** The size given as text: its leading digits are the size in pixels; other text keeps the size. */
    public ButtonFactory withSize(String size) {
        // Example: " 24px" gives 24, and "abc" keeps the size, because replaceFirst leaves text
        // that does not match as it is and the digit check then rejects it. Digits beyond the int
        // range make Integer.valueOf throw NumberFormatException.
        if (size != null) {
            String digits = size.trim().replaceFirst("^(\\d+).*$", "$1");
            if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
                this.count = Integer.valueOf(digits);
            }
        }
        return this;
    }

    /** The tooltip message. */
    public ButtonFactory withMessage(Object message) {
        this.tooltip = message;
        return this;
    }

    public ButtonFactory withLabel(Object label) {
        this.label = label;
        return this;
    }

    public ButtonFactory withAction(Action action) {
        this.action = action;
        return this;
    }

    /** An icon (or icon resource name) shown instead of the normal one while the button is selected. */
    public ButtonFactory withAltIcon(Object icon) {
        this.altIcon = icon;
        return this;
    }

    public ButtonFactory withText(String text) {
        this.text = text;
        return this;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /** Binds the action to the button and returns it. */
    public Action bindAction(Action action) {
        this.action = action;
        return action;
    }

    public Action getAction() {
        return action;
    }

    public Object getExtra() {
        return extra;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Builds the button described. */
    public AbstractButton build() {
        AbstractButton button = newButton(type);
        applyTo(button);
        return button;
    }

    public AbstractButton createButton() {
        return build();
    }

    public JComponent createComponent() {
        return build();
    }

    /** Gives button this factory's action, text, icons, tooltip, cursor, group and state. */
    public void applyTo(AbstractButton button) {
        // A null size means no scaling: toIcon only scales for sizes above 0.
        int size = count == null ? 0 : count;
        // An icon-only button gets neither text nor label; configure then clears any text the
        // action set, as long as there are icons.
        configure(button, iconOnly ? null : text, iconOnly ? null : label, items, iconBase, action, tooltip, size);
        // Set after configure, which also gives the pressed icon to the selected state, so the alt
        // icon is the one shown while selected.
        if (altIcon != null) {
            Icon alt = toIcon(altIcon, iconBase, size);
            if (alt != null) {
                button.setSelectedIcon(alt);
            }
        }
        if (cursor != null) {
            button.setCursor(cursor);
        }
        if (group != null) {
            join(button, group);
        }
        // Last, because setAction takes the enabled state from the action; the factory's state has
        // to override it.
        update(button);
    }

    /** Brings the button's enabled and visible state up to date with the factory's state. */
    public void update(AbstractButton button) {
        String s = stateName();
        // States are compared by name: only HIDDEN hides the button and only ENABLED enables it,
        // so any other name leaves it visible but disabled.
        button.setVisible(!"HIDDEN".equals(s));
        button.setEnabled("ENABLED".equals(s));
    }

    /**
     * A toolbar button: it shows only its icons when it has no text, and runs the listener when pressed.
     *
     * @param text     the button's text, empty for an icon-only button
     * @param icons    its icons (resource names or icons)
     * @param altIcon  the icon shown while selected, empty for none
     * @param state    an AccessLevel, ComponentState2 or AccessMode, null for enabled
     * @param listener what runs when the button is pressed, may be null
     * @param tooltip  the tooltip
     * @param code     the button's place among the toolbar's buttons
     */
    public static AbstractButton createToolbarButton(Object text, List<?> icons, String altIcon, Object state,
                                                     java.awt.event.ActionListener listener, Object tooltip,
                                                     int code) {
        // Null or empty text makes the button icon-only. No size is given, so the icons keep their
        // own size.
        boolean iconOnly = text == null || text.toString().isEmpty();
        ButtonFactory factory = new ButtonFactory(text, tooltip, null, icons, null, state, iconOnly, JButton.class,
                null, null, null);
        if (altIcon != null && !altIcon.isEmpty()) {
            factory.withAltIcon(altIcon);
        }
        factory.setCode(code);
        AbstractButton button = factory.build();
        if (listener != null) {
            button.addActionListener(listener);
        }
        return button;
    }

    // Lists

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        // Copied into a new ArrayList, so the list can grow and does not write through to the
        // varargs array. A null array throws NullPointerException.
        return new ArrayList<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return toList(items);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return toList(items);
    }

    @SafeVarargs
    public static <T> List<T> buildList(T... items) {
        return toList(items);
    }

    @SafeVarargs
    public static <T> List<T> createList(T... items) {
        return toList(items);
    }

    @SafeVarargs
    public static <T> List<T> groupOf(T... items) {
        return toList(items);
    }

    public static List<String> labelList(String... labels) {
        return toList(labels);
    }

    public static List<String> toLabelList(String... labels) {
        return toList(labels);
    }

    public static List<String> createLabel(String... labels) {
        return toList(labels);
    }

    public static List<String> createOptions(String... names) {
        return toList(names);
    }

    public static List<String> buildOptions(String... names) {
        return toList(names);
    }

    public static List<String> createShortcuts(String... names) {
        return toList(names);
    }

    /** Icon resource names: normal, rollover, pressed, disabled. */
    public static List<String> createIconList(String... names) {
        return toList(names);
    }

    public static List<String> createIconSet(String... names) {
        return toList(names);
    }

    public static List<String> createIcon(String... names) {
        return toList(names);
    }

    public static List<String> loadIcon(String... names) {
        return toList(names);
    }

    public static List<String> loadImages(String... names) {
        return toList(names);
    }

    /** The icon names of a toggle: normal and selected. */
    public static List<String> loadToggleIcon(String normal, String selected) {
        // The normal name fills both the normal and the rollover place, and selected fills the
        // pressed place, which configure also uses for the selected state.
        return toList(normal, normal, selected);
    }

    /** The images with these resource names; names that are not found give null entries. */
    public static List<Icon> createStates(String... names) {
        // Names that are not found keep their place as null, so positions still mean normal,
        // rollover, pressed, disabled; configure skips null entries.
        List<Icon> icons = new ArrayList<>(names.length);
        for (String name : names) {
            icons.add(toIcon(name, null, 0));
        }
        return icons;
    }

    /** Messages for the given keys. */
    public static List<Messages> toMessages(String... keys) {
        List<Messages> messages = new ArrayList<>(keys.length);
        for (String key : keys) {
            messages.add(new Messages(key));
        }
        return messages;
    }

    // Actions

    /** An action that runs task. */
    public static Action createAction(Runnable task) {
        return new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // A null task throws NullPointerException only when the action fires, not when it
                // is created.
                task.run();
            }
        };
    }

    public static Action actionOf(Runnable task) {
        return createAction(task);
    }

    public static Action action(Runnable task) {
        return createAction(task);
    }

    public static Action wrap(Runnable task) {
        return createAction(task);
    }

    // Buttons in one call

    public static JButton createButton(Object text, Object tooltip, Action action) {
        JButton b = new JButton();
        configure(b, text, null, null, null, action, tooltip, 0);
        return b;
    }

    public static JButton createButton(List<?> icons, String iconBase, Object tooltip, int size, Action action) {
        JButton b = new JButton();
        configure(b, null, null, icons, iconBase, action, tooltip, size);
        return b;
    }

    /**
     * @param icons    icons or icon names: normal, rollover, pressed, disabled
     * @param iconBase path the icon names are under, or null
     * @param label    text shown when text is empty, or null
     */
    public static JButton createButton(Object text, List<?> icons, String iconBase, String label, Action action,
                                       Object tooltip, int size) {
        JButton b = new JButton();
        configure(b, text, label, icons, iconBase, action, tooltip, size);
        return b;
    }

    /** A button with its four icon names (normal, rollover, pressed, disabled) given one by one. */
    public static JButton createButton(Object text, String normal, String rollover, String pressed, String disabled,
                                       String iconBase, String label, Action action, Object tooltip, int size) {
        return createButton(text, toList(normal, rollover, pressed, disabled), iconBase, label, action, tooltip, size);
    }

    public static JButton create(Object text, List<?> icons, String iconBase, String label, Action action,
                                 Object tooltip, int size) {
        return createButton(text, icons, iconBase, label, action, tooltip, size);
    }

    public static JButton create(Object text, String normal, String rollover, String pressed, String disabled,
                                 String iconBase, String label, Action action, Object tooltip, int size) {
        return createButton(text, normal, rollover, pressed, disabled, iconBase, label, action, tooltip, size);
    }

    public static JButton buildButton(Object text, List<?> icons, String iconBase, String label, Action action,
                                      Object tooltip, int size) {
        return createButton(text, icons, iconBase, label, action, tooltip, size);
    }

    public static JButton createActionButton(Object text, String normal, String rollover, String pressed,
                                             String disabled, String iconBase, String label, Action action,
                                             Object tooltip, int size) {
        return createButton(text, normal, rollover, pressed, disabled, iconBase, label, action, tooltip, size);
    }

    /**
     * A radio button whose icon names are under iconBase; group is the name of its button group (null for none).
     */
    public static JRadioButton createRadioButton(Object text, List<?> icons, String iconBase, String label,
                                                 Action action, Object tooltip, int size, String group) {
        JRadioButton b = new JRadioButton();
        configure(b, text, label, icons, iconBase, action, tooltip, size);
        if (group != null) {
            join(b, group);
        }
        return b;
    }

    /**
     * A radio button; group is the name of its button group (null for none).
     */
    public static JRadioButton createRadioButton(Object text, List<?> icons, String group, String label,
                                                 Action action, Object tooltip, int size) {
        JRadioButton b = new JRadioButton();
        configure(b, text, label, icons, null, action, tooltip, size);
        if (group != null) {
            join(b, group);
        }
        return b;
    }

    public static JRadioButton createRadioButton(Object text, String normal, String rollover, String pressed,
                                                 String disabled, String iconBase, String label, Action action,
                                                 Object tooltip, int size) {
        JRadioButton b = new JRadioButton();
        configure(b, text, label, toList(normal, rollover, pressed, disabled), iconBase, action, tooltip, size);
        return b;
    }

    public static JRadioButton createActionRadioButton(Object text, String normal, String rollover, String pressed,
                                                       String disabled, String iconBase, String label,
                                                       Action action, Object tooltip, int size) {
        return createRadioButton(text, normal, rollover, pressed, disabled, iconBase, label, action, tooltip, size);
    }

    public static JRadioButton createToggleRadioButton(Object text, String normal, String rollover, String pressed,
                                                       String disabled, String iconBase, String label,
                                                       Action action, Object tooltip, int size) {
        return createRadioButton(text, normal, rollover, pressed, disabled, iconBase, label, action, tooltip, size);
    }

    public static JToggleButton createToggle(Object text, List<?> icons, String iconBase, String label,
                                             Action action, Object tooltip, int size) {
        JToggleButton b = new JToggleButton();
        configure(b, text, label, icons, iconBase, action, tooltip, size);
        return b;
    }

    public static JToggleButton createToggle(Object text, String normal, String rollover, String pressed,
                                             String disabled, String iconBase, String label, Action action,
                                             Object tooltip, int size) {
        return createToggle(text, toList(normal, rollover, pressed, disabled), iconBase, label, action, tooltip,
                size);
    }

    /** A button showing only its icons. */
    public static JButton createToggleIconButton(Object text, String normal, String rollover, String pressed,
                                                 String disabled, String iconBase, String label, Action action,
                                                 Object tooltip, int size) {
        return createButton(text, normal, rollover, pressed, disabled, iconBase, label, action, tooltip, size);
    }

    /** A toggle button, selected or not. */
    public static JToggleButton createToggle(Object text, List<?> icons, String iconBase, Object tooltip, int size,
                                             boolean selected) {
        JToggleButton b = new JToggleButton();
        configure(b, text, null, icons, iconBase, null, tooltip, size);
        b.setSelected(selected);
        return b;
    }

    public static JToggleButton createToggleButton(Object text, List<?> icons, String iconBase, Object tooltip,
                                                   int size, boolean selected) {
        return createToggle(text, icons, iconBase, tooltip, size, selected);
    }

    // Building blocks

    private static AbstractButton newButton(Class<? extends AbstractButton> type) {
        // Known kinds are created directly. Any other type needs a no-argument constructor that
        // can be called; otherwise IllegalArgumentException is thrown with the cause.
        if (type == null || type == JButton.class) {
            return new JButton();
        }
        if (type == JToggleButton.class) {
            return new JToggleButton();
        }
        if (type == JRadioButton.class) {
            return new JRadioButton();
        }
        if (type == JCheckBox.class) {
            return new JCheckBox();
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create a " + type.getName(), e);
        }
    }

    private static boolean isEmpty(Object text) {
        // Emptiness is judged on toString(), so a message object whose text is empty counts as
        // empty.
        return text == null || text.toString().isEmpty();
    }

    private static void configure(AbstractButton b, Object text, Object label, List<?> icons, String iconBase,
                                  Action action, Object tooltip, int size) {
        // The action goes first because setAction copies its text, icon, tooltip and enabled state
        // onto the button; the values set below then replace them.
        if (action != null) {
            b.setAction(action);
        }
        // Text, then label. With neither, the text is cleared only when icons follow; otherwise
        // whatever text the action set stays.
        if (!isEmpty(text)) {
            b.setText(text.toString());
        } else if (!isEmpty(label)) {
            b.setText(label.toString());
        } else if (icons != null && !icons.isEmpty()) {
            b.setText(null);
        }
        if (icons != null) {
            // Only the first four entries are used. A null or unresolved entry leaves that icon as
            // it was, for example the one the action set.
            for (int i = 0; i < icons.size() && i < 4; i++) {
                Icon icon = toIcon(icons.get(i), iconBase, size);
                if (icon == null) {
                    continue;
                }
                switch (i) {
                    case 0:
                        b.setIcon(icon);
                        break;
                    case 1:
                        b.setRolloverIcon(icon);
                        break;
                    // The pressed icon doubles as the selected icon, so toggles show it while
                    // selected.
                    case 2:
                        b.setPressedIcon(icon);
                        b.setSelectedIcon(icon);
                        break;
                    default:
                        b.setDisabledIcon(icon);
                        break;
                }
            }
        }
        // An empty tooltip leaves the action's tooltip in place.
        if (!isEmpty(tooltip)) {
            b.setToolTipText(tooltip.toString());
        }
    }

    /** An icon, or the image with this resource name under base, scaled to size; null if not found. */
    private static Icon toIcon(Object entry, String base, int size) {
        if (entry instanceof Icon icon) {
            return icon;
        }
        // Any entry that is neither an Icon nor a non-empty String gives null.
        if (!(entry instanceof String name) || name.isEmpty()) {
            return null;
        }
        // The base is joined to the name without a separator, so it needs its own trailing slash:
        // "icons/" and "save.png" give "icons/save.png".
        String path = (base == null ? "" : base) + name;
        // Class loader resource names take no leading slash, so "/icons/save.png" is looked up as
        // "icons/save.png".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        URL url = ButtonFactory.class.getClassLoader().getResource(path);
        if (url == null) {
            return null;
        }
        ImageIcon icon = new ImageIcon(url);
        // Scales only for a positive size, an icon that is not already size by size, and an image
        // that loaded (width above 0). At size 24 a 32x32 image becomes 24x24, and a 48x16 image
        // is stretched to 24x24.
        if (size > 0 && (icon.getIconWidth() != size || icon.getIconHeight() != size) && icon.getIconWidth() > 0) {
            return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
        }
        return icon;
    }

    private static void join(AbstractButton button, String group) {
        ButtonGroup buttons;
        // GROUPS is a plain HashMap, so the lookup and the add both hold its lock.
        synchronized (GROUPS) {
            buttons = GROUPS.computeIfAbsent(group, g -> new ButtonGroup());
            buttons.add(button);
        }
        // When the button stops being displayable, as when its window is disposed, it leaves the
        // group, so the shared group no longer holds it; it rejoins when it becomes displayable
        // again. Removing it first keeps it from being in the group twice.
        button.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                synchronized (GROUPS) {
                    buttons.remove(button);
                    if (button.isDisplayable()) {
                        buttons.add(button);
                    }
                }
            }
        });
    }
}
