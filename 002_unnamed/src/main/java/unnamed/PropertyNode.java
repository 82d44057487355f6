/*
 * Builds, once and on first request, a panel holding a text field made by the Checks spec and,
 * optionally, a toggle button. The field starts with the store's current value of the key. When a
 * store exists and the field is enabled, the field writes its text back to the store. The button
 * reads and writes the boolean under the toggle key. Without a store the property reports itself
 * hidden.
 */
package unnamed;

import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import annotations.Nullable2;

/**
 * A property of a settings object edited as text, in a field that {@link Checks} describes; optionally with a
 * toggle button beside it that switches a second, boolean property (such as whether the name is shown). An enabled
 * field writes its text back on enter, or on each change when the spec says so.
 */
public class PropertyNode extends AxisBinding {

    private final Checks field;
    @Nullable2
    private final PropertyKey toggleKey;
    @Nullable2
    private final ButtonFactory toggle;
    @Nullable2
    private final MigLayoutSpec panelLayout;
    /**
     * Built on the first getComponent call and returned from then on, so later changes to the
     * store do not refresh the text already shown.
     */
    private JComponent component;

    public PropertyNode(LocalizedMessage label, PropertyKey key, @Nullable2 PropertyKey toggleKey, Context3 store,
            @Nullable2 MigLayoutSpec layout, Checks field, @Nullable2 ButtonFactory toggle) {
        super(label, key, store, layout);
        // A null spec is replaced by Checks.NONE, so getState and getComponent never have to test
        // for it.
        this.field = field == null ? Checks.NONE : field;
        this.toggleKey = toggleKey;
        this.toggle = toggle;
        // With no layout the panel falls back to a leading FlowLayout with a 4-pixel horizontal
        // gap.
        this.panelLayout = layout;
    }

    public PropertyNode(LocalizedMessage label, PropertyKey key, Context3 store, Checks field,
            @Nullable2 MigLayoutSpec layout) {
        this(label, key, null, store, layout, field, null);
    }

    public Checks getField() {
        return field;
    }

    @Override
    public ComponentState2 getState() {
        // Without a store the property is hidden, whatever state the field spec gives.
        return getStore() == null ? ComponentState2.HIDDEN : field.getState();
    }

    @Override
    public JComponent getComponent() {
        if (component == null) {
            JPanel panel = panelLayout != null ? new JPanel(panelLayout.createLayout())
                    : new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
            Context3 store = getStore();
            JTextComponent text = field.createField();
            Object value = store != null ? store.getValue(getKey()) : null;
            // The text is set before any listener is added, so loading the value does not write it
            // straight back.
            text.setText(value == null ? "" : value.toString());
            // A read-only or disabled field still shows the value, but it gets no listeners and
            // never writes to the store.
            if (store != null && field.getState() == ComponentState2.ENABLED) {
                if (text instanceof javax.swing.JTextField tf) {
                    // Only a single-line field commits on enter; other text components commit only
                    // through the document listener below.
                    tf.addActionListener(e -> store.setValue(getKey(), tf.getText(), true));
                }
                if (field.isCommitOnChange()) {
                    // Each edit writes the whole text: typing "ab" stores "a", then "ab".
                    text.getDocument().addDocumentListener(new DocumentListener() {
                        @Override
                        public void insertUpdate(DocumentEvent e) {
                            store.setValue(getKey(), text.getText(), true);
                        }

                        @Override
                        public void removeUpdate(DocumentEvent e) {
                            store.setValue(getKey(), text.getText(), true);
                        }

                        @Override
                        public void changedUpdate(DocumentEvent e) {
                            store.setValue(getKey(), text.getText(), true);
                        }
                    });
                }
            }
            panel.add(text);
            if (toggle != null && toggleKey != null) {
                AbstractButton button = toggle.build();
                if (store != null) {
                    // Only Boolean.TRUE selects the button; a null or non-boolean value leaves it
                    // unselected.
                    button.setSelected(Boolean.TRUE.equals(store.getValue(toggleKey)));
                    button.addActionListener(e -> store.setValue(toggleKey, button.isSelected(), true));
                }
                panel.add(button);
            }
            component = panel;
        }
        return component;
    }
}
