/*
 * Wraps another Number supplier and forwards each get call to it unchanged; priority is taken from
 * the caller, while timestamp and hits are only set to zero here.
 */
package unnamed;

import java.util.function.Supplier;

public class DelegatingSupplier implements Supplier<Number> {

    protected int priority;
    private final Supplier<Number> source;
    long timestamp;
    int hits;
    
    DelegatingSupplier(final Supplier<Number> source, final int priority) {
        super();
        this.timestamp = 0L;
        this.hits = 0;
        this.source = source;
        this.priority = priority;
    }

    @Override
    public Number get() {
        return this.source.get();
    }
}
