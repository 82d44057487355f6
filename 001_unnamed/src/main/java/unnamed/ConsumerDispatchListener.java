/*
 * Binds one ActiveModel value and one Consumer at construction. Every action event, whatever its
 * source, hands that same value to the consumer, so each click re-sends a fixed value.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class ConsumerDispatchListener implements ActionListener {

    /**
     * Outer class reference
     */
    final DataEditorPanel owner;
    private final Consumer consumer;
    private final ActiveModel value;

    ConsumerDispatchListener(final DataEditorPanel owner, final Consumer consumer, final ActiveModel value) {
        this.owner = owner;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public void actionPerformed(final ActionEvent evt) {
        consumer.accept(value);
    }

}
