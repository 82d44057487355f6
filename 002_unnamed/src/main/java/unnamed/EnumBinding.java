package unnamed;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import annotations.Nullable2;

/**
 * An entry of a settings page that chooses one of the constants of an enum for a property of a store: a combo box
 * listing the choices by their names, showing the store's value and handing the chosen one back to it.
 *
 * @param <T> the type of the choices
 */
public class EnumBinding<T> implements PageSpec {

    private final LocalizedMessage label;
    private final PropertyKey key;
    private final Context3 store;
    private final Supplier<T[]> choices;
    private final Function<? super T, String> namer;
    @Nullable2
    private final MigLayoutSpec layout;
    private JComponent component;

    public EnumBinding(LocalizedMessage label, PropertyKey key, Context3 store, Supplier<T[]> choices,
            Function<? super T, String> namer, @Nullable2 MigLayoutSpec layout) {
        this.label = label;
        // Key and choices must not be null. Label, store, namer and layout may be.
        this.key = Objects.requireNonNull(key);
        this.store = store;
        this.choices = Objects.requireNonNull(choices);
        this.namer = namer;
        this.layout = layout;
    }

    public LocalizedMessage getLabel() {
        return label;
    }

    public PropertyKey getKey() {
        return key;
    }

    /** The state of the editor as the store has it for the key; hidden without a store. */
    public ComponentState2 getState() {
        // Without a store the editor is hidden, and appendLines then prints nothing.
        return store == null ? ComponentState2.HIDDEN : store.getAvailability(key, null);
    }

    /** The name a choice is shown with. */
    private String nameOf(Object choice) {
        // A null choice, such as no selection, shows as an empty name.
        if (choice == null) {
            return "";
        }
        // The cast is unchecked. A value that is not a T fails only inside the namer.
        @SuppressWarnings("unchecked")
        T typed = (T) choice;
        return namer != null ? namer.apply(typed) : choice.toString();
    }

    /** The combo box of the choices, made on first use. */
    @Override
    public JComponent getComponent() {
        // The editor is built once and cached. Its choices, selection and enabled state are read
        // only at that point.
        if (component == null) {
            JComboBox<T> box = new JComboBox<>(choices.get());
            box.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    // The renderer is handed the name instead of the value, so the list shows
                    // names from the namer while holding the constants.
                    return super.getListCellRendererComponent(list, nameOf(value), index, isSelected, cellHasFocus);
                }
            });
            box.setSelectedItem(store != null ? store.getValue(key) : null);
            box.setEnabled(getState() == ComponentState2.ENABLED);
            if (label != null && !label.toString().isEmpty()) {
                box.setToolTipText(label.toString());
            }
            box.addActionListener(e -> {
                Object chosen = box.getSelectedItem();
                // If the store rejects the choice, the box goes back to the store's value so it
                // never shows an unstored value.
                if (store != null && chosen != null && !store.setValue(key, chosen, false)) {
                    box.setSelectedItem(store.getValue(key));
                }
            });
            JComponent editor = box;
            // With a layout the returned component is a panel holding the box, not the box itself.
            if (layout != null) {
                JPanel panel = new JPanel(layout.createLayout());
                panel.add(box);
                editor = panel;
            }
            component = editor;
        }
        return component;
    }

    @Override
    public void appendLines(List<String> lines, int depth) {
        if (getState() == ComponentState2.HIDDEN) {
            return;
        }
        // A missing or empty label falls back to the key's name. Example: depth 1, key "mode" and
        // value X give indent(1) + "mode: X".
        String name = label != null && !label.toString().isEmpty() ? label.toString() : key.getName();
        Object value = store != null ? store.getValue(key) : null;
        lines.add(PageSpec.indent(depth) + name + ": " + nameOf(value));
    }
}
