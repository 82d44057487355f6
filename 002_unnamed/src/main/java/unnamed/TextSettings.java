package unnamed;

/**
 * The text setting that the settings file keeps for the labels of the views: the font they are written in, as
 * its text form (family-style-size, as {@link java.awt.Font#decode(String)} reads it).
 */
public final class TextSettings {

    /** The labels' font as text; the default dialog font until the settings say otherwise. */
    public static String value = "Dialog-PLAIN-12";

    private TextSettings() {
    }

    /** The font that value names. */
    public static java.awt.Font getFont() {
        // The value is decoded anew on every call, so a change to value takes effect on the next
        // call.
        return java.awt.Font.decode(value);
    }
}
