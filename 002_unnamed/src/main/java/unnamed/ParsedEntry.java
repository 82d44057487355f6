/*
 * Splits one text line into a trimmed name and an optional description, and tags it with an index
 * that alone sets its sort order. sequentialFactory numbers the entries from a shared counter, so
 * sorting restores the order in which lines were converted.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class ParsedEntry implements Comparable<ParsedEntry> {

    ParsedEntry(final String line, final int index) {
        // split reads the separator as a regular expression, and only the first two pieces are
        // used, so text after a second separator is dropped.
        final String[] labels = line.split(separator);
        final String argument = MigrationContext.getKey();
        this.name = labels[0].trim();
        this.hasDescription = labels.length > 1;
        if (this.hasDescription) {
            String text = labels[1].trim();
            // When MigrationContext.getKey() returns null the description is blanked, but
            // hasDescription stays true because it only records that a separator was found.
            if (argument == null) {
                text = "";
            }
            this.description = text;
        } else {
            this.description = "";
        }
        this.index = index;
    }

    @Override
    public int compareTo(final ParsedEntry entry) {
        // Compares indices only, so two entries with equal indices compare as 0 whatever their
        // names.
        return Integer.compare(this.index, entry.index);
    }

    static Function<String, ParsedEntry> sequentialFactory(final AtomicInteger groupCount) {
        // incrementAndGet runs before construction, so a counter starting at 0 gives the first
        // three lines indices 1, 2 and 3. Factories that share one counter draw from the same
        // sequence.
        return line -> new ParsedEntry(line, groupCount.incrementAndGet());
    }

    public final String name;

    public final String description;

    public final int index;

    public final boolean hasDescription;

    private final static String separator;

    static {
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (118 ^ mask));
            ++i;
        } while (i < chars.length);
        separator = new String(chars).intern();
    }
}
