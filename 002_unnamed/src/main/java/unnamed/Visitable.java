/*
 * Objects an EditorContext visits through accept; they also expose a Listenable target.
 */
package unnamed;

import annotations.NonNull;

public interface Visitable {

    default void accept(@NonNull EditorContext visitor){
        visitor.visit(this);
    }

    Listenable getTarget();
}
