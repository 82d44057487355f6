package unnamed;

import java.util.EventListener;

/**
 * Listen for changes to the user settings.
 */
public interface SettingsListener extends EventListener {

    void onSettingsChanged(SettingsHolder holder);

}
