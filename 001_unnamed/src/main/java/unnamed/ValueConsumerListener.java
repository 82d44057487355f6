/*
 * Stores a Consumer and an ActiveModel value at construction. Every action event hands the
 * unchanged value to the consumer and ignores the event itself, so repeated clicks repeat the same
 * call.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

class ValueConsumerListener implements ActionListener {

    /**
     * Outer class reference
     */
    final ActionPanel owner;
    private final Consumer consumer;
    private final ActiveModel value;

    ValueConsumerListener(final ActionPanel owner, final Consumer consumer, final ActiveModel value) {
        this.owner = owner;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public void actionPerformed(final ActionEvent _ev) {
        consumer.accept(value);
    }

}
