package unnamed;

import javax.swing.ImageIcon;

/**
 * The tabs of the settings dialog, in display order.
 */
public enum SettingsSection {
    GENERAL("General", "settings_general.png"),
    SHARING("Sharing", "settings_sharing.png"),
    BINDINGS("Bindings", "settings_bindings.png"),
    INTERFACE("Interface", "settings_interface.png"),
    /**
     * Declaration order is the tab order: fromIndex and ordinal() follow it, so reordering
     * constants moves tabs.
     */
    SYSTEM("System", "settings_system.png");

    private final String title;
    private final String iconName;

    SettingsSection(String title, String iconName) {
        this.title = title;
        this.iconName = iconName;
    }

    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    /** The tab's 24-pixel icon, or null when the icon file is missing. */
    public ImageIcon getIcon() {
        return ImageIcons.loadIcon(iconName, 24);
    }

    /** The tab at the given display index. */
    public static SettingsSection fromIndex(int index) {
        // Valid indices are 0 to 4; others throw ArrayIndexOutOfBoundsException.
        return values()[index];
    }
}
