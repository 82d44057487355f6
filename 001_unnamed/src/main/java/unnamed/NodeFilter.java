/*
 * Predicate over non-null ItemGroup items that is also Bindable.
 */
package unnamed;

import annotations.NonNull;

public interface NodeFilter extends Bindable {
    boolean accepts(@NonNull ItemGroup item);
}
