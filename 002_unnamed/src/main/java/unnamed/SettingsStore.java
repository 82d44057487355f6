/*
 * Named, timestamped Context3 that stores keyed settings, flags and a mode label, with a save
 * step.
 */
package unnamed;

public interface SettingsStore extends Context3 {
    String getName();

    long getTimestamp();

    String getModeLabel();

    Object getSetting(String string);

    void putSetting(String string, Object object, boolean bl);

    void setFlag(String string, boolean value);

    void save();
}
