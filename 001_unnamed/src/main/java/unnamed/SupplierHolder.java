/*
 * Pairs a supplier of Projector3 values with two public flags, enabled and closable; get delegates
 * each call to the supplier.
 */
package unnamed;

import java.util.function.Supplier;

public class SupplierHolder {
   public boolean enabled;
   public boolean closable;
   private final Supplier<? extends Projector3> supplier;

   public SupplierHolder(Supplier<? extends Projector3> supplier, boolean enabled, boolean closable) {
      this.supplier = supplier;
      this.enabled = enabled;
      this.closable = closable;
   }

   public Projector3 get() {
      return this.supplier.get();
   }
}
