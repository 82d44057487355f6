package unnamed;

import java.util.EventListener;

/**
 * A tree or panel that takes part in dragging and selection between views; filter panels keep
 * such listeners in their listener lists.
 */
public interface DragAware extends EventListener {
}
