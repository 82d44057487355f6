package unnamed;

public class SettingsHolder {

    private PropertyMap settings = null;
    public PropertyMap getSettings() { return settings; }

    public SettingsHolder(PropertyMap settings) { this.settings = settings; }
}
