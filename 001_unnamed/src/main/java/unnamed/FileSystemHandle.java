package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Report of an import: entries of a title and a text, kept in order until cleared, and written
 * out as one text.
 */
public class FileSystemHandle {

    private final List<String[]> entries = new ArrayList<>();

    public synchronized void addEntry(String title, String text) {
        // Each entry is a two-element array with the title first, the layout that dump reads.
        entries.add(new String[] { title, text });
    }

    public synchronized void clear() {
        entries.clear();
    }

    /** The entries, one "title: text" line each. */
    public synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (String[] e : entries) {
            // A null title or text is written as "null", and every line ends with a newline, the
            // last one included.
            sb.append(e[0]).append(": ").append(e[1]).append('\n');
        }
        return sb.toString();
    }
}
