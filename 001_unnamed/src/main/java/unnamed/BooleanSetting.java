package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * One setting shown in a settings panel: a labelled property (its key) of an owner object, laid
 * out by an optional view. The value is read from and written to the owner: through
 * {@link Context3} when the owner is one, else through the owner's public
 * getValue/getSettingValue/getProperty(PropertyKey) and setValue/setSettingValue/setProperty
 * (PropertyKey, Object, boolean) methods, and the user's access to it from the owner's
 * getAvailability/getSettingState/getPropertyState(PropertyKey, Object). A boolean setting is
 * edited with a check box.
 */
public class BooleanSetting implements ToolContext2, PropertySpec {

    /**
     * Names are tried in order, and the first public method the owner's class has is used.
     */
    private static final String[] GETTERS = { "getValue", "getSettingValue", "getProperty" };
    private static final String[] SETTERS = { "setValue", "setSettingValue", "setProperty" };
    private static final String[] ACCESS = { "getAvailability", "getSettingState", "getPropertyState" };

    /** The object whose property this is. */
    public final Bindable parent;
    private final PropertyKey key;
    private final LocalizedString label;
    private final ConfigBase view;
    /** A longer text shown as the tool tip; null for none. */
    public LocalizedString description;
    private int priority;

    public BooleanSetting(LocalizedString label, PropertyKey key, Bindable parent) {
        this(label, key, parent, null);
    }

    public BooleanSetting(LocalizedString label, PropertyKey key, Bindable parent, ConfigBase view) {
        this.label = label;
        this.key = key;
        this.parent = parent;
        this.view = view;
    }

    public BooleanSetting(String label, PropertyKey key, Bindable parent, ConfigBase view) {
        this(new PlainString(label), key, parent, view);
    }

    @Override
    public LocalizedString getLabel() {
        return label;
    }

    @Override
    public LocalizedString getDescription() {
        return description;
    }

    @Override
    public Bindable getBindable() {
        return parent;
    }

    /** The user's access to the property as the owner tells it; enabled when the owner does not say. */
    @Override
    public AccessLevel getAccessLevel() {
        // The owner also gets the current value. A missing method, a failed call or a result that
        // is not an AccessLevel all give ENABLED.
        Method access = find(ACCESS, PropertyKey.class, Object.class);
        Object level = access == null ? null : invoke(access, key, getValue());
        return level instanceof AccessLevel accessLevel ? accessLevel : AccessLevel.ENABLED;
    }

    public String getName() {
        return key.name();
    }

    @Override
    public PropertyKey getKey() {
        return key;
    }

    @Override
    public PropertyType getType() {
        return key.getType();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The owner's value of the property, or null if the owner has no such property. */
    public Object getValue() {
        // A Context3 owner is asked directly; the method lookup is only for other owners.
        if (parent instanceof Context3 context) {
            return context.getValue(key);
        }
        Method getter = find(GETTERS, PropertyKey.class);
        return getter == null ? null : invoke(getter, key);
    }

    /** Sets the owner's value of the property; false if the owner has no such property or refused it. */
    public boolean setValue(Object value) {
        if (parent instanceof Context3 context) {
            return context.setValue(key, value, true);
        }
        Method setter = find(SETTERS, PropertyKey.class, Object.class, boolean.class);
        // Only a Boolean.TRUE result counts as stored. A void setter, a false or null result, or a
        // failed call all read as refused.
        return setter != null && Boolean.TRUE.equals(invoke(setter, key, value, true));
    }

    private Method find(String[] names, Class<?>... types) {
        // Without an owner every lookup fails, so the value reads null and access ENABLED.
        if (parent == null) {
            return null;
        }
        for (String name : names) {
            try {
                // getMethod finds only public methods, inherited ones included.
                return parent.getClass().getMethod(name, types);
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        }
        return null;
    }

    private Object invoke(Method method, Object... args) {
        try {
            // An exception thrown inside the owner's method arrives wrapped in
            // InvocationTargetException. It is logged and gives null, like an access error.
            return method.invoke(parent, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.Logs.error("setting " + key.name() + " of " + parent + ": " + e);
            return null;
        }
    }

    /** A check box that shows and sets the owner's value; null for a setting that is not a boolean. */
    @Override
    public JComponent getComponent() {
        if (getType() != PropertyType.BOOLEAN) {
            return null;
        }
        JCheckBox box = new JCheckBox(label == null ? "" : label.toString());
        // Only Boolean.TRUE checks the box; null or a non-Boolean leaves it clear.
        box.setSelected(Boolean.TRUE.equals(getValue()));
        if (description != null) {
            box.setToolTipText(description.toString());
        }
        // Access is read once, here; the box does not follow later changes on the owner.
        box.setEnabled(getAccessLevel() == AccessLevel.ENABLED);
        box.addActionListener(e -> {
            // On refusal the box is set back to the owner's actual value, so it never shows a
            // value that was not stored.
            if (!setValue(box.isSelected())) {
                box.setSelected(Boolean.TRUE.equals(getValue()));
            }
        });
        return box;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public PropertyKey getHandler() {
        return key;
    }

    @Override
    public ConfigBase getView() {
        return view;
    }

    @Override
    public Bindable getState() {
        return parent;
    }

    /** Writes a line describing the setting (its key, label and value) at the given indent. */
    @Override
    public boolean accepts(List<String> output, int indent) {
        // The label's key is written, not its text. With key name grid, no label and no getter,
        // the line ends "grid () = null".
        output.add(TextUtils.indent(indent) + key.name() + " (" + (label == null ? "" : label.getKey()) + ") = "
                + getValue());
        return true;
    }
}
