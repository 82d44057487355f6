package unnamed;

/**
 * Adapter for a settings change listener
 */
public abstract class AbstractSettingsListener implements SettingsListener {
    @Override
    public void onSettingsChanged(SettingsHolder settings) {}
}
