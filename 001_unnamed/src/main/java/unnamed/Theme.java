package unnamed;

import java.awt.Color;

/**
 * Colours of the interface that do not come from the look and feel.
 */
public final class Theme {

    /** Selection background of tables. */
    public static final Color SELECTION = new Color(184, 207, 229);
    /** Selection background while a search result is highlighted. */
    public static final Color SEARCH_SELECTION = new Color(255, 230, 120);
    /** Selection background in the dark phase of a blink. */
    public static final Color SELECTION_BLINK = new Color(120, 160, 210);

    /**
     * Starts as SELECTION; not final, so any code can reassign it.
     */
    public static Color selectionBackground = SELECTION;
    /** Background of the focused text field. */
    public static Color focusBackground = new Color(255, 255, 220);
    public static Color textColor = Color.BLACK;
    public static Color warnColor = new Color(200, 0, 0);
    public static Color progressForeground = new Color(60, 140, 60);

    private Theme() {
    }

    /**
     * The colour moved towards the contrasting end by amount (0 to 255): darker for a light colour,
     * lighter for a dark one. Alpha is kept.
     */
    public static Color tint(Color color, int amount) {
        // Weighted sum in thousandths with integer division; 128 and up counts as light. For
        // example white with amount 40 gives (215, 215, 215).
        int brightness = (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
        // A negative amount moves the colour the other way.
        int d = brightness >= 128 ? -amount : amount;
        return new Color(clamp(color.getRed() + d), clamp(color.getGreen() + d), clamp(color.getBlue() + d),
                color.getAlpha());
    }

    /**
     * Color rejects channels outside 0 to 255, which a large amount would produce.
     */
    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
