package unnamed;

/**
 * Makes the tooltips of the settings dialog: texts on lines of their own, as HTML.
 */
public final class TooltipFormatter {

    private TooltipFormatter() {
    }

    private static String escape(String text) {
        // The ampersand is escaped first, so the entities made after it are not escaped again;
        // null becomes empty.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The project's name in bold over its secondary text; null without a project. */
    public static String format(ProjectInfo info) {
        if (info == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><b>").append(escape(info.getPrimaryText())).append("</b>");
        // No line break without a secondary text.
        if (info.getSecondaryText() != null && !info.getSecondaryText().isEmpty()) {
            html.append("<br>").append(escape(info.getSecondaryText()));
        }
        return html.append("</html>").toString();
    }
}
