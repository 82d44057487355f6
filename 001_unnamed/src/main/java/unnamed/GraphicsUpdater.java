/*
 * Applies one of three graphics-settings changes, chosen by constructor flags, to SettingsManager.
 * It then registers itself with AppContext3 under the graphics-settings update action.
 */
package unnamed;

import java.util.function.Consumer;

public class GraphicsUpdater {

    private boolean reset;
    private boolean fireEvents;
    private boolean cached;

    public GraphicsUpdater(
        boolean reset,
        boolean cached,
        boolean update
    ) {
        this.reset = reset;
        this.cached = cached;
        this.fireEvents = update;
    }

    public void apply() {
        final PovWindow window = PovWindow.findActive();
        // If there is no active window, color support stays false for adjustLevel.
        boolean supportColor = false;

        if (window != null) {
            supportColor = window
                .getRecordingState()
                .getColorMode() != ColorMode.GRAY;
        }

        // The reset flag takes priority. Otherwise the update flag selects contrast, and when both
        // are false the level is adjusted.
        if (reset) {
            SettingsManager.restoreBackup();
        } else if (fireEvents) {
            SettingsManager.adjustContrast(cached);
        } else {
            SettingsManager.adjustLevel(cached, supportColor);
        }

        AppContext3.withContext((Consumer<AppContext3>) context -> context.register(
            ActionTypes.ON_UPDATE_GRAPHICAl_SETTINGS, this));
    }
}
