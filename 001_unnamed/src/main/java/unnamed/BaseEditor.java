package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/**
 * The editor of one property of a bindable object. Its model names the property, the object that owns it, the label
 * and the layout; the editor reads the value from the owner, shows it in the Swing component its subclass makes, and
 * writes the values the user enters back to the owner. An owner that tells its observers about changes of the
 * property (as a {@link ValuePair3}) can register the editor, which then shows the new value.
 *
 * @param <T> the type of the values the editor shows
 */
public abstract class BaseEditor<T> implements Observer {

    /** Action code: read the value from the owner again and show it. */
    public static final int ACTION_REFRESH = 0;

    /** Action code: put the focus in the editor, its text selected, so that the user can type a new value. */
    public static final int ACTION_EDIT = 1;

    /**
     * What an editor edits: a property (its definition) of an owner, the label shown for it and the layout its
     * component goes in. The group is the setup of the editor component, made with the access the owner gives to
     * the property when the model is made.
     */
    public static class Model {

        public final LocalizedString label;
        public final Bindable owner;
        public final ConfigBase layout;
        public final ClipboardGuard group;
        private final PropertyKey definition;

        public Model(LocalizedString label, PropertyKey definition, Bindable owner, ConfigBase layout) {
            this.label = label;
            // Definition and owner are required; label and layout may be null.
            this.definition = Objects.requireNonNull(definition);
            this.owner = Objects.requireNonNull(owner);
            this.layout = layout;
            // getAccessLevel reads definition and owner, so this line must stay below the lines
            // that set them.
            this.group = new ClipboardGuard(label, label, getAccessLevel(), NumberSpinner.class);
        }

        /** The property edited. */
        public PropertyKey getDefinition() {
            return definition;
        }

        /** The quantity of the property's values; {@link Formatter#NONE} when its type has none. */
        public Formatter getFormatter() {
            PropertyType type = definition.getType();
            // Falls back on NONE, so callers never get a null formatter.
            return type == null || type.getFormatter() == null ? Formatter.NONE : type.getFormatter();
        }

        /** The quantity whose unit the values are shown in, or null if the property's type has none. */
        public Link getValidator() {
            PropertyType type = definition.getType();
            return type == null ? null : type.getLink();
        }

        /** The property's value on the owner: read by the property when it reads values, else asked of the owner. */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Object readValue() {
            // A property that reads values takes precedence over the owner's own getValue.
            if (definition instanceof PropertyReader reader) {
                return reader.evaluate(owner);
            }
            return owner.getValue(definition);
        }

        /** Writes the value to the owner; false if it was refused. */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public boolean writeValue(Object value) {
            // A selector takes precedence over the owner's setValue.
            if (definition instanceof ValueSelector selector) {
                return selector.accept(owner, value, true);
            }
            return owner.setValue(definition, value, true);
        }

        /** The access the owner gives to the property. */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public AccessLevel getAccessLevel() {
            AccessLevel level = definition instanceof ValueSelector selector ? selector.resolve(owner)
                    : owner.stateFor(definition, null);
            // Unknown access counts as read-only, so it never allows editing.
            return level == null ? AccessLevel.READ_ONLY : level;
        }
    }

    protected final Model model;

    /** The component that shows the value when it can't be edited; made by the subclass. */
    protected JComponent readOnlyComponent;

    /** The component users drag over to change the value, or null if there is none. */
    protected JComponent dragComponent;

    /**
     * Editors start writable.
     */
    private boolean writable = true;

    protected BaseEditor(Model model) {
        this.model = Objects.requireNonNull(model);
    }

    protected Model getModel() {
        return model;
    }

    /** The property's value as the editor's type, converted from the {@link #getRawValue() raw value}. */
    protected abstract T getValue();

    /** Shows the value in the editor's component. */
    protected abstract void refreshView(T value);

    /** The value the editor's component shows now, as the user may have changed it. */
    public abstract T getSelectedValue();

    /** The component the editor shows, made on first use. */
    public abstract JComponent getComponent();

    /** The property's value on the owner as it is stored there. */
    protected Object getRawValue() {
        return model.readValue();
    }

    /** The property's value, see {@link #getValue()}. */
    public T get() {
        return getValue();
    }

    /** Writes the value to the owner; a refused value is logged and the owner's value is left as it is. */
    protected void storeValue(T value) {
        // A refused value is not thrown as an error, only logged.
        if (!model.writeValue(value)) {
            Log.logger.warn("the value " + value + " was refused for " + getDisplayName());
        }
    }

    /** The component the value is shown in. */
    public JComponent getDisplayComponent() {
        return getComponent();
    }

    /** The label of the edited property; the property's name when the model has no label. */
    public String getDisplayName() {
        return model.label != null ? model.label.toString() : model.getDefinition().getName();
    }

    /** The access users have: read-only when the editor was made not writable, else what the owner gives. */
    public AccessLevel getAccessLevel() {
        AccessLevel level = model.getAccessLevel();
        // Not being writable only downgrades ENABLED. DISABLED and HIDDEN stay as the owner gives
        // them.
        if (!writable && level == AccessLevel.ENABLED) {
            return AccessLevel.READ_ONLY;
        }
        return level;
    }

    public boolean isWritable() {
        return writable;
    }

    /** Whether users may change the value; components made afterwards follow it. */
    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /** Gives a component of the editor the property's name, its label as tooltip, and the editor's actions. */
    protected void setupComponent(JComponent component) {
        component.setName(model.getDefinition().getName());
        component.setToolTipText(getDisplayName());
        // A read-only component stays enabled: only DISABLED greys it out, and only HIDDEN hides
        // it.
        component.setEnabled(getAccessLevel() != AccessLevel.DISABLED);
        component.setVisible(getAccessLevel() != AccessLevel.HIDDEN);
        List<MenuEntry2> actions = getActions();
        // With no actions the component gets no popup menu. The base list is always empty.
        if (!actions.isEmpty()) {
            JPopupMenu menu = new JPopupMenu();
            for (MenuEntry2 action : actions) {
                menu.add(action.createMenuItem());
            }
            component.setComponentPopupMenu(menu);
        }
    }

    /** Shows the owner's current value; called when the owner tells of a change of the property. */
    @Deprecated
    protected void updateView(ValuePair3 valuePair) {
        // The pair is not used; the value is read afresh from the owner.
        refreshView(getValue());
    }

    @Override
    public void update(Observable observable, Object change) {
        // Notifications other than a value pair are ignored.
        if (change instanceof ValuePair3 pair) {
            updateView(pair);
        }
    }

    /** The actions the editor offers in its menu; subclasses add theirs to the list. */
    public List<MenuEntry2> getActions() {
        // Returns a new list on each call, so subclasses can add to what the super call returns.
        return new ArrayList<>();
    }

    /** Runs the action with the given code ({@link #ACTION_REFRESH}, {@link #ACTION_EDIT}). */
    protected void handleAction(int action) {
        switch (action) {
            case ACTION_REFRESH:
                refreshView(getValue());
                break;
            case ACTION_EDIT:
                JComponent component = getComponent();
                // For a spinner the focus goes to its text field, so selectAll selects the
                // number's text.
                JComponent text = component instanceof JSpinner spinner ? spinner.getEditor() : component;
                if (text instanceof JSpinner.DefaultEditor editor) {
                    text = editor.getTextField();
                }
                // The text is selected even if the focus request is refused.
                text.requestFocusInWindow();
                if (text instanceof JTextComponent field) {
                    field.selectAll();
                }
                break;
            default:
                // An unknown code is only logged, never thrown.
                Log.logger.warn("unknown action " + action + " of the editor of " + getDisplayName());
        }
    }
}
