/*
 * Gives each thread its own value, created lazily by the supplier on that thread's first current
 * call. Every value created is also added to a shared synchronized list, so other threads can
 * reach it.
 */
package unnamed;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class ThreadLocalRegistry<T> {
   @Nullable2
   protected final List<T> items = Collections.synchronizedList(new ArrayList());
   @Nullable2
   protected final ThreadLocal<T> locals;

   ThreadLocalRegistry(Supplier<? extends T> supplier) {
      Supplier<? extends T> sup = (Supplier)Objects.requireNonNull(supplier);
      this.locals = ThreadLocal.withInitial(() -> {
         T val = sup.get();
         this.items.add(val);
         return val;
      });
   }

   public T current() {
      return this.locals.get();
   }

   @Nullable2
   public List<T> getItems() {
      // Iterating this list needs a synchronized block on it, as with any
      // Collections.synchronizedList.
      return this.items;
   }
}
