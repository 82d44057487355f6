/*
 * Declares six callbacks that each receive the ReferenceHolder of the event; extending
 * EventListener lets instances be stored in the Swing EventListenerList that MapViewController
 * keeps.
 */
package unnamed;

import java.util.EventListener;

/**
 * Слушатель событий {@link MapViewController}.
 */
public interface MapListener extends EventListener {

    void onStart(ReferenceHolder reference);
    void onStop(ReferenceHolder reference);
    void onPause(ReferenceHolder reference);
    void onResume(ReferenceHolder reference);
    void onProgress(ReferenceHolder reference);
    void onFinish(ReferenceHolder reference);
}
