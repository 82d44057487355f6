package unnamed;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Locale;

/**
 * Finds installed fonts by family name.
 */
public final class FontLookup {

    private FontLookup() {
    }

    /**
     * @param family the family name, compared without case
     * @return a plain 12 point font of the family, null if no such family is installed
     */
    public static Font find(String family) {
        if (family == null || family.isBlank()) {
            return null;
        }
        // Trimmed and lower-cased with Locale.ROOT, so the match does not depend on the default
        // locale's case rules.
        String wanted = family.trim().toLowerCase(Locale.ROOT);
        for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (name.toLowerCase(Locale.ROOT).equals(wanted)) {
                // The first matching family wins. The font takes the installed spelling of the
                // name, not the caller's spelling.
                return new Font(name, Font.PLAIN, 12);
            }
        }
        return null;
    }
}
