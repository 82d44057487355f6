package unnamed;

import java.util.EventListener;

public interface JobListener extends EventListener {

    public void onEvent(OwnerHandle event);

    // the steps of a running task; a listener reacts to the ones it cares about and ignores the others

    default void onProgress(TaskEvent event) {
    }

    default void onFinished(TaskEvent event) {
    }

    default void onPaused(TaskEvent event) {
    }

    default void onResumed(TaskEvent event) {
    }

    default void onChanged(TaskEvent event) {
    }

    default void onNameChanged(TaskEvent event) {
    }

    default void onCancelled(TaskEvent event) {
    }
}
