package unnamed;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import annotations.Nullable2;

/**
 * A property whose value is one of a set of choices, edited with a combo box: the choices come from the supplier
 * each time the editor is made, and each is shown by the name the namer gives it. The value is read from and
 * written to the store as for an {@link AxisBinding}.
 */
public class ChoiceBinding<T> extends AxisBinding {

    private final Supplier<T[]> choices;
    private final Function<? super T, String> namer;

    public ChoiceBinding(LocalizedMessage label, PropertyKey key, Context3 store, Supplier<T[]> choices,
            Function<? super T, String> namer, @Nullable2 MigLayoutSpec layout) {
        super(label, key, store, layout);
        this.choices = choices;
        this.namer = namer;
    }

    /** The choices offered now; none without a supplier. */
    public Object[] getChoices() {
        // The supplier is asked again on each call, so each new editor shows the choices of that
        // moment; a null array means no choices.
        T[] values = choices != null ? choices.get() : null;
        return values != null ? values : new Object[0];
    }

    /** The name shown for a choice: the namer's, else its text. */
    @SuppressWarnings("unchecked")
    public String nameOf(Object choice) {
        if (choice == null) {
            return "";
        }
        // A choice that is not a T reaches the namer unchecked and fails there with a
        // ClassCastException.
        return namer != null ? namer.apply((T) choice) : String.valueOf(choice);
    }

    /** The label and a combo box that shows and sets the store's value. */
    @Override
    public JComponent getComponent() {
        Context3 store = getStore();
        JComboBox<Object> box = new JComboBox<>(getChoices());
        box.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Only the shown text is replaced; the selected item, which is written to the
                // store, stays the choice object.
                return super.getListCellRendererComponent(list, nameOf(value), index, isSelected, cellHasFocus);
            }
        });
        // This is set before the listener is added, so showing the stored value writes nothing
        // back. A stored value not among the choices is ignored by a non-editable JComboBox, which
        // keeps its own selection.
        box.setSelectedItem(store != null ? store.getValue(getKey()) : null);
        // Any state but ENABLED shows the box greyed out.
        box.setEnabled(getState() == ComponentState2.ENABLED);
        box.addActionListener(e -> {
            // With no store, or when the store refuses the value, the box is put back to the
            // stored value.
            if (store == null || !store.setValue(getKey(), box.getSelectedItem(), true)) {
                box.setSelectedItem(store != null ? store.getValue(getKey()) : null);
            }
        });
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        panel.add(new JLabel(getLabel() == null ? "" : getLabel().toString()));
        panel.add(box);
        return panel;
    }
}
