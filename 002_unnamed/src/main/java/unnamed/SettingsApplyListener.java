/*
 * Applies its Settings4 target to the owning context whenever an error event arrives, and ignores
 * every other scene event.
 */
package unnamed;

class SettingsApplyListener implements SceneEventAdapter {

    final AppContext2 owner;
    private final Settings4 target;

    SettingsApplyListener(AppContext2 appContext, Settings4 applyTarget) {
        this.owner = appContext;
        this.target = applyTarget;
    }

    @Override
    public void onEventError(ErrorEvent e) {
        this.target.apply(this.owner);
    }
}
