/*
 * Holds two required actions and runs either one on demand; neither runs when the pair is built.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Objects;

public class ActionPair {

    @NonNull
    protected Runnable firstAction;
    @NonNull
    protected Runnable secondAction;

    ActionPair(@Nullable2 Runnable firstAction,
               @Nullable2 Runnable secondAction) {
        // A null argument throws NullPointerException here, with an empty message, so a pair
        // cannot be built missing an action.
        this.firstAction = Objects.requireNonNull(firstAction, "");
        this.secondAction = Objects.requireNonNull(secondAction, "");
    }


    public void runFirst() {
        this.firstAction.run();
    }

    public void runSecond() {
        this.secondAction.run();
    }
}
