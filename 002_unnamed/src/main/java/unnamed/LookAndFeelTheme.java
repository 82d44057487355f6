package unnamed;

/**
 * Look-and-feel themes the user can choose, in the order of the theme menu: the JTattoo themes and Nimbus.
 */
public enum LookAndFeelTheme {
    AERO("Aero", "com.jtattoo.plaf.aero.AeroLookAndFeel"),
    FAST("Fast", "com.jtattoo.plaf.fast.FastLookAndFeel"),
    MCWIN("McWin", "com.jtattoo.plaf.mcwin.McWinLookAndFeel"),
    ALUMINIUM("Aluminium", "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel"),
    GRAPHITE("Graphite", "com.jtattoo.plaf.graphite.GraphiteLookAndFeel"),
    HIFI("HiFi", "com.jtattoo.plaf.hifi.HiFiLookAndFeel"),
    NOIRE("Noire", "com.jtattoo.plaf.noire.NoireLookAndFeel"),
    TEXTURE("Texture", "com.jtattoo.plaf.texture.TextureLookAndFeel"),
    NIMBUS("Nimbus", "javax.swing.plaf.nimbus.NimbusLookAndFeel");

    private final String themeName;
    private final String className;

    LookAndFeelTheme(String themeName, String className) {
        this.themeName = themeName;
        this.className = className;
    }

    public String getThemeName() {
        return themeName;
    }

    /** @return the look-and-feel class to install */
    public String getClassName() {
        return className;
    }

    /** @return the position of the theme in the theme menu */
    public int getIndex() {
        // The menu position is the ordinal, so reordering constants changes which theme an index
        // stands for.
        return ordinal();
    }

    /** @return the theme at a menu position, the default theme ({@link #ALUMINIUM}) for another number */
    public static LookAndFeelTheme fromIndex(int index) {
        LookAndFeelTheme[] themes = values();
        // Out-of-range numbers fall back to ALUMINIUM rather than throwing: index 8 gives NIMBUS,
        // while 9 and -1 both give ALUMINIUM.
        return index >= 0 && index < themes.length ? themes[index] : ALUMINIUM;
    }

    @Override
    public String toString() {
        // Gives the display name, so the name shows wherever a constant is rendered as text.
        return themeName;
    }
}
