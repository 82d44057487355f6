/*
 * Hands each thread its own lazily created instance from a supplier, and records every instance
 * created this way in one shared list, so all of them stay reachable from any thread.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class InstanceTracker<T>
{
    @NonNull
    protected final List<T> items = Collections.synchronizedList(new ArrayList<>());   

    @NonNull
    protected final ThreadLocal<T> perThread;

    InstanceTracker(Supplier<? extends T> supplier)
    {
        final Supplier<? extends T> _supplier = Objects.requireNonNull(supplier);
        this.perThread = ThreadLocal.withInitial(() -> {
            T item = _supplier.get();
            this.items.add(item);
            return item;
        });
    }

    public T get()
    {
        return this.perThread.get();
    }

    @NonNull
    public List<T> getItems()
    {
        // Returns the live synchronized list; iterating it needs a synchronized block on the list.
        return this.items;
    }
}
