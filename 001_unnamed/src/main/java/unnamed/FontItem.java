package unnamed;

import java.awt.Font;

/**
 * An entry of the font combo box: a font family shown in its own font, or a separator when it has no family.
 */
public class FontItem {

    /** the font of the family at the box's size, null for a separator */
    final Font font;
    private final String family;

    public FontItem(FontComboBox owner, String family) {
        this.family = family;
        // A null family means a separator: no font is made, and isSeparator and toString both rely
        // on that null.
        this.font = family == null ? null : new Font(family, Font.PLAIN, owner.getFontSize());
    }

    public String getFamily() {
        return family;
    }

    public boolean isSeparator() {
        return family == null;
    }

    @Override
    public String toString() {
        // A separator shows as empty text.
        return family == null ? "" : family;
    }
}
