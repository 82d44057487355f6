package unnamed;

import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import annotations.Nullable2;

/**
 * One property of a settings object bound to an editor: the label shown, the key of the property and the store
 * holding it, and optionally the layout of the editor's panel. The editor is chosen by the property's type.
 */
public class AxisBinding implements ControlContext, PageSpec {

    private final LocalizedMessage label;
    private final PropertyKey key;
    private final Context3 store;
    @Nullable2
    private final MigLayoutSpec layout;
    private JComponent component;

    public AxisBinding(LocalizedMessage label, PropertyKey key, Context3 store, @Nullable2 MigLayoutSpec layout) {
        this.label = label;
        this.key = Objects.requireNonNull(key);
        this.store = store;
        this.layout = layout;
    }

    /**
     * A placeholder binding on a report holder, which keeps no properties: it has no store, so it stays hidden and
     * shows nothing.
     */
    public AxisBinding(LocalizedMessage label, PropertyKey key, ValueHolder2 holder, @Nullable2 MigLayoutSpec layout) {
        // The cast selects the main constructor. The holder is not kept, so the binding has no
        // store.
        this(label, key, (Context3) null, layout);
    }

    /** A binding labelled with plain text, such as a key's own label. */
    public AxisBinding(String label, PropertyKey key, Context3 store, @Nullable2 MigLayoutSpec layout) {
        this(new LocalizedMessage(label), key, store, layout);
    }

    public AxisBinding(LocalizedMessage label, PropertyKey key, Context3 store) {
        this(label, key, store, null);
    }

    @Override
    public Context3 getStore() {
        return store;
    }

    @Override
    public PropertyKey getKey() {
        return key;
    }

    /** The state of the editor as the store has it for the key; hidden without a store. */
    @Override
    public ComponentState2 getState() {
        // Without a store the binding is hidden, which also keeps it out of appendLines.
        return store == null ? ComponentState2.HIDDEN : store.getAvailability(key, null);
    }

    @Override
    public LocalizedMessage getLabel() {
        return label;
    }

    @Override
    public LocalizedMessage getTooltip() {
        return null;
    }

    @Nullable2
    public MigLayoutSpec getLayout() {
        return layout;
    }

    /** The editor of the property, made on first use: a check box, a color, a vector or a text field by type. */
    @Override
    public JComponent getComponent() {
        // Built once and reused. Later calls return the same component, wrapped or not.
        if (component == null) {
            JComponent editor = createEditor().getComponent();
            // With a layout the editor sits in a panel, and that panel is what getComponent
            // returns.
            if (layout != null) {
                JPanel panel = new JPanel(layout.createLayout());
                panel.add(editor);
                editor = panel;
            }
            component = editor;
        }
        return component;
    }

    ValueBinding<?> createEditor() {
        // All eight vector kinds share one editor, and MATRIX3 gets the axis panel. Every other
        // type is edited as text.
        switch (getType()) {
            case BOOLEAN:
                return new BooleanBinding(this);
            case COLOR:
                return new ColorBinding(this);
            case POSITION3:
            case DISPLACEMENT3:
            case DIRECTION3:
            case ANGLE3:
            case POSITION3_INVARIANT:
            case DISPLACEMENT3_INVARIANT:
            case DIRECTION3_INVARIANT:
            case ANGLE3_INVARIANT:
                return new VectorPropertyEditor(this);
            case MATRIX3:
                return new AxisCoordinatePanel(this);
            case GENERIC_LIST:
                return new ListEditor<>(this);
            default:
                return new TextEditor(this);
        }
    }

    @Override
    public void appendLines(List<String> lines, int depth) {
        if (getState() == ComponentState2.HIDDEN) {
            return;
        }
        // An empty label falls back to the key's name.
        String name = label != null && !label.toString().isEmpty() ? label.toString() : key.getName();
        // Concatenation prints a missing value as "null".
        Object value = store != null ? store.getValue(key) : null;
        lines.add(PageSpec.indent(depth) + name + ": " + value);
    }

    /** The editor of a property shown as text: the value's text, written back on enter. */
    private static final class TextEditor extends PropertyEditor<String> {
        private JTextField field;

        TextEditor(Property property) {
            super(property);
        }

        @Override
        protected JComponent createComponent() {
            field = new JTextField(fetchValue(), 12);
            // The value is written back only on Enter, not when focus leaves the field.
            field.addActionListener(e -> commitValue(field.getText()));
            return field;
        }

        @Override
        protected void applyValue(String value) {
            if (field != null) {
                // A null value shows as empty text.
                field.setText(value == null ? "" : value);
            }
        }

        @Override
        protected String fetchValue() {
            Object value = readProperty();
            return value == null ? "" : value.toString();
        }

        @Override
        public String currentValue() {
            // Returns the text as typed, even if not yet committed, once the field exists.
            return field != null ? field.getText() : fetchValue();
        }
    }
}
