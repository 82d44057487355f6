package unnamed;

import java.util.List;

/**
 * One entry of a settings page: an editor, a button or a group of entries. It shows itself as a component and
 * describes itself as indented text lines (for the page's printout).
 */
public interface PageSpec extends ComponentProvider {

    /** Adds the lines describing this entry to lines, indented by depth levels. */
    void appendLines(List<String> lines, int depth);

    /** The indentation of a line at the depth. */
    static String indent(int depth) {
        // Two spaces a level; a negative depth counts as zero, since repeat throws on a negative
        // count.
        return "  ".repeat(Math.max(0, depth));
    }
}
