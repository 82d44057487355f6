/*
 * Gives every SceneEventListener callback an empty default body, so an implementing class
 * overrides only the events it reacts to and silently ignores the rest.
 */
package unnamed;

public interface SceneEventAdapter extends SceneEventListener {
    @Override
    default public void onEventStart(ErrorEvent e) {
    }

    @Override
    default public void onDataEvent(DataEvent e) {
    }

    @Override
    default public void onEventEnd(ErrorEvent e) {
    }

    @Override
    default public void onEventPause(ErrorEvent e) {
    }

    @Override
    default public void onEventResume(ErrorEvent e) {
    }

    @Override
    default public void onEventStop(ErrorEvent e) {
    }

    @Override
    default public void onEventReset(ErrorEvent e) {
    }

    /**
     * Left empty here; SettingsApplyListener overrides just this callback to apply its settings.
     */
    @Override
    default public void onEventError(ErrorEvent e) {
    }

    @Override
    default public void onEventCancel(ErrorEvent e) {
    }
}
