package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

/** Listener that hands the model of the item chosen in the data editor's filter row to the consumer. */
class SecondaryDispatchListener implements ActionListener {

    final DataEditorPanel owner;
    private final Consumer<ActiveModel> consumer;

    SecondaryDispatchListener(final DataEditorPanel owner, final Consumer<ActiveModel> consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        // The selected item is cast to String; a name with no item gives null, and nothing
        // happens.
        final Item item = owner.itemsByName.get((String) owner.nameCombo.getSelectedItem());
        // The consumer runs only when the item's component is an ActiveModel; otherwise the event
        // is ignored.
        if (item != null && item.getComponent() instanceof ActiveModel model) {
            consumer.accept(model);
        }
    }
}
