/*
 * Lets an object pass itself to a visitor and expose its context.
 */
package unnamed;

import annotations.NonNull;

public interface Visitable {
   default void acceptVisitor(@NonNull final AppContext4 visitor) {
      visitor.visit(this);
   }

   AppContext getContext();
}
