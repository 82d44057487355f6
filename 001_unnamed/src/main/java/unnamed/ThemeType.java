package unnamed;

/**
 * Look-and-feel themes that can be chosen, with their display names and look-and-feel classes.
 */
public enum ThemeType {
    /**
     * Classes are given by name; the com.jtattoo ones need the JTattoo library at run time.
     */
    AERO("Aero", "com.jtattoo.plaf.aero.AeroLookAndFeel"),
    FAST("Fast", "com.jtattoo.plaf.fast.FastLookAndFeel"),
    MCWIN("McWin", "com.jtattoo.plaf.mcwin.McWinLookAndFeel"),
    ALUMINIUM("Aluminium", "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel"),
    GRAPHITE("Graphite", "com.jtattoo.plaf.graphite.GraphiteLookAndFeel"),
    HIFI("HiFi", "com.jtattoo.plaf.hifi.HiFiLookAndFeel"),
    NOIRE("Noire", "com.jtattoo.plaf.noire.NoireLookAndFeel"),
    TEXTURE("Texture", "com.jtattoo.plaf.texture.TextureLookAndFeel"),
    NIMBUS("Nimbus", "javax.swing.plaf.nimbus.NimbusLookAndFeel");

    private final String displayName;
    private final String className;

    ThemeType(String displayName, String className) {
        this.displayName = displayName;
        this.className = className;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * The ordinal, so reordering constants changes which theme a kept index selects.
     */
    public int getIndex() {
        return ordinal();
    }

    /** The theme at the given index, or ALUMINIUM for an index out of range. */
    public static ThemeType fromIndex(int index) {
        ThemeType[] all = values();
        // A negative or too large index falls back to ALUMINIUM.
        return index >= 0 && index < all.length ? all[index] : ALUMINIUM;
    }
}
