package unnamed;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A setting whose value is shown as text: a labelled property of an owner object, edited in a text field set up by
 * a {@link ClipboardGuard} (read-only fields keep their text selectable). It can carry a toggle of a second
 * property of the owner (such as whether the value is shown), made by a button factory.
 */
public class ValueItem extends BooleanSetting {

    /** How the text field is set up. */
    public final ClipboardGuard field;
    /** The property the toggle switches; null without a toggle. */
    public final PropertyKey toggleKey;
    /** Makes the toggle's button; null without a toggle. */
    public final ButtonFactory toggleFactory;

    public ValueItem(LocalizedString label, PropertyKey key, Bindable parent, ClipboardGuard field, ConfigBase view) {
        // No toggle key or factory, so the component is the text editor alone.
        this(label, key, null, parent, view, field, null);
    }

    public ValueItem(LocalizedString label, PropertyKey key, PropertyKey toggleKey, Bindable parent, ConfigBase view,
            ClipboardGuard field, ButtonFactory toggleFactory) {
        super(label, key, parent, view);
        // A null field falls back to ClipboardGuard.DEFAULT, so field is never null.
        this.field = field != null ? field : ClipboardGuard.DEFAULT;
        this.toggleKey = toggleKey;
        this.toggleFactory = toggleFactory;
    }

    /** The text field showing the owner's value, and the toggle when there is one. */
    @Override
    public JComponent getComponent() {
        JTextComponent editor = createEditor();
        Object value = getValue();
        editor.setText(value == null ? "" : value.toString());
        // The description, when set, wins over the field's tooltip; an empty tooltip sets none.
        if (getDescription() != null) {
            editor.setToolTipText(getDescription().toString());
        } else if (field.tooltip != null && !field.tooltip.toString().isEmpty()) {
            editor.setToolTipText(field.tooltip.toString());
        }
        field.bindEditor(editor);
        // Disabled only at AccessLevel.DISABLED; every other level leaves the editor enabled.
        editor.setEnabled(getAccessLevel() != AccessLevel.DISABLED);
        // Non-editable fields get no listeners, so their text is never handed to the owner.
        if (field.isEditable()) {
            // Enter commits only in a JTextField; other editors commit on focus loss alone.
            if (editor instanceof JTextField textField) {
                textField.addActionListener(e -> commit(editor));
            }
            editor.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    commit(editor);
                }
            });
        }
        // The toggle needs both key and factory; with either missing the editor is returned bare.
        if (toggleKey == null || toggleFactory == null) {
            return editor;
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(editor, BorderLayout.CENTER);
        // The toggle works on the same owner; when it yields no component the panel holds only the
        // editor.
        JComponent toggle = new EditableItem(LocalizedString.empty, toggleKey, getBindable(), toggleFactory, null)
                .getComponent();
        if (toggle != null) {
            panel.add(toggle, BorderLayout.EAST);
        }
        return panel;
    }

    /** The editor of the field's Swing class; a text field when the class is no text component. */
    private JTextComponent createEditor() {
        // The class needs an accessible no-argument constructor; any failure is logged at debug
        // level and a plain JTextField is used.
        if (field.editorClass != null && JTextComponent.class.isAssignableFrom(field.editorClass)) {
            try {
                return (JTextComponent) field.editorClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.Logs.debug("cannot make a " + field.editorClass.getName() + ": " + e);
            }
        }
        return new JTextField();
    }

    /** Hands the edited text to the owner; shows the owner's value again when it refused it. */
    private void commit(JTextComponent editor) {
        Object current = getValue();
        String text = editor.getText();
        // Unchanged text is not written again, so Enter followed by focus loss commits once. With
        // no current value, even empty text is handed over.
        if (current != null && text.equals(current.toString())) {
            return;
        }
        // A refused value puts the owner's value back in the field, empty when it has none.
        if (!setValue(text)) {
            editor.setText(current == null ? "" : current.toString());
        }
    }
}
