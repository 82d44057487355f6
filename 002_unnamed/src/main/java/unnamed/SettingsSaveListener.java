/*
 * Saves the user settings for the owning context on pause, resume, stop and reset events. Start,
 * data, end, error and cancel events fall through to the adapter's empty defaults.
 */
package unnamed;

class SettingsSaveListener implements SceneEventAdapter {

    final AppContext2 owner;
    private final UserSettings target;

    SettingsSaveListener(AppContext2 appContext, UserSettings settings) {
        this.owner = appContext;
        this.target = settings;
    }

    @Override
    public void onEventPause(ErrorEvent e) {
        this.target.saveSettings(this.owner);
    }

    @Override
    public void onEventResume(ErrorEvent e) {
        this.target.saveSettings(this.owner);
    }

    @Override
    public void onEventStop(ErrorEvent e) {
        this.target.saveSettings(this.owner);
    }

    @Override
    public void onEventReset(ErrorEvent e) {
        this.target.saveSettings(this.owner);
    }
}
