/*
 * Declares the callbacks of a scene event's lifecycle. Every callback except onDataEvent receives
 * an ErrorEvent, and the listeners in this code implement it through SceneEventAdapter.
 */
package unnamed;

import java.util.EventListener;

public interface SceneEventListener
extends EventListener {
    public void onEventStart(ErrorEvent event);

    public void onDataEvent(DataEvent event);

    public void onEventEnd(ErrorEvent event);

    public void onEventPause(ErrorEvent event);

    public void onEventResume(ErrorEvent event);

    public void onEventStop(ErrorEvent event);

    public void onEventReset(ErrorEvent event);

    public void onEventError(ErrorEvent event);

    public void onEventCancel(ErrorEvent event);
}
