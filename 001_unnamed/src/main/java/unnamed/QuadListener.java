/*
 * Receives notice when a Quad is added, removed or changed.
 */
package unnamed;

import java.util.EventListener;

// Слушатель событий для Quad
public interface QuadListener extends EventListener {
    void onAdded(Quad quad);

    void onRemoved(Quad quad);

    void onChanged(Quad quad);
}
