package unnamed;

/**
 * Parses numbers typed by users: a decimal comma is read as a point, blanks are ignored.
 */
public final class FloatParser {

    private FloatParser() {
    }

    /**
     * @param text the text
     * @param defaultValue value returned when the text holds no number
     * @return the number, or the default
     */
    public static Double parse(String text, Double defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        // Non-breaking spaces are removed as well, so "1 000,5" gives 1000.5.
        String cleaned = text.replaceAll("[\\s\\u00a0]", "");
        // A comma becomes a point only when no point is present; "1,000.5" fails and gives the
        // default.
        if (cleaned.indexOf(',') >= 0 && cleaned.indexOf('.') < 0) {
            cleaned = cleaned.replace(',', '.');
        }
        if (cleaned.isEmpty()) {
            return defaultValue;
        }
        try {
            return Double.valueOf(cleaned);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
