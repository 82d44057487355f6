/*
 * Gathers findings into one list per Category and appends a plain-text summary of the failing ones
 * to a file. register files a finding under the category it reports, getChecks returns that list,
 * and writeReport writes a header and then calls writeChecks, which walks the categories in
 * declaration order. A finding counts as failing whenever isSuppressed returns false. Label and
 * message texts come from a table built once in the static initializer.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Contains the various results that are run on the file
 */
public class CheckReport {

    /**
     * Holds a list for every Category constant from construction on, so a lookup by a non-null
     * category never returns null.
     */
    private Map<Category, List<Finding>> checksByType;
    public static final String fileTitle;
    public static final String entryLabel, checkLabel, noteLabel;

    /**
     * Decoded texts in segment order; entries 0, 6, 7 and 9 prefix log messages, 3, 8 and 10 start
     * report lines, and 1, 2, 4 and 5 back the public labels.
     */
    private static final String[] messages;

    static {
        // Sized for the segments of both blocks together; a further segment would run past the end
        // of this array.
        String[] decoded = new String[11];
        int count = 0;
        // Two encoded blocks of length-prefixed segments, each XORed with its own seed
        String data = "";
        int segmentLength = '"';
        int seed = 41;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            // Takes the current segment; position has already been moved past the length character
            // that came before it.
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles with period seven over the character's index within its segment,
                // and it is combined with the block's seed before the XOR.
                switch (index % 7) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 46;
                    break;
                case 4:
                    key = 65;
                    break;
                case 5:
                    key = 86;
                    break;
                default:
                    key = 23;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // The character right after a segment gives the next segment's length; when no text
            // remains, the current block is finished.
            if (position < data.length()) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own first length and seed, and lastBlock makes
            // the next end of text stop the loop.
            data = "";
            segmentLength = '.';
            seed = 94;
            position = -1;
            lastBlock = true;
        }
        messages = decoded;
        checkLabel = messages[1];
        fileTitle = messages[2];
        entryLabel = messages[4];
        noteLabel = messages[5];
    }

    public CheckReport() {
        // Every category gets its own empty list up front.
        checksByType = new EnumMap<Category, List<Finding>>(Category.class);
        for (Category c : Category.values()) {
            checksByType.put(c, new LinkedList<>());
        }
    }

    /**
     * Returns its argument, so a caller can create, register and keep a finding in one expression;
     * a finding with a null category fails here.
     */
    public Finding register(Finding c) {
        checksByType.get(c.getCategory()).add(c);
        return c;
    }

    /**
     * Returns the internal list itself, so changes made through it alter the report.
     */
    public List<Finding> getChecks(Category category) {
        return checksByType.get(category);
    }

    /**
     * An empty list counts as passed.
     */
    public static boolean allPassed(List<Finding> checks) {
        for (Finding c : checks) {
            if (!c.isSuppressed())
                return false;
        }
        return true;
    }

    public void writeReport(Path destination, Date date, int total) {
        FileUtils2.ensureDirectory(destination);
        try {
            // If the file cannot be created, the error is logged and nothing is written.
            if (!destination.toFile().exists()) {
                if (!destination.toFile().createNewFile()) {
                    throw new IOException(new StringBuilder(messages[0]).append(destination).toString());
                }
            }
        } catch (final IOException e) {
            Log.logger.error(new StringBuilder(messages[9]).append(e.toString()).toString());
            Log.logger.error(Log.stackTraceOf(e));
            return;
        }
        // Opens the file in append mode, so repeated runs add their reports to the same file.
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(destination.toFile(), true))) {
            writer.println(messages[8]);
            String dateString = date.toString();
            writer.println(dateString);
            writer.println(new StringBuilder(messages[3]).append(total).toString());
            writer.println();
            writeChecks(writer);
        } catch (final FileNotFoundException exception) {
            Log.logger.error(new StringBuilder(messages[7]).append(destination).toString());
            Log.logger.error(Log.stackTraceOf(exception));
        } catch (final IOException e) {
            Log.logger.error(new StringBuilder(messages[6]).append(destination).toString());
            Log.logger.error(Log.stackTraceOf(e));
        }
    }

    /**
     * A category with no failing finding produces no output at all.
     */
    private void writeChecks(PrintWriter writer) throws IOException {
        for (Category group : Category.values()) {
            List<Finding> checks = getChecks(group);
            //Any non-suppressed checks are considered
            //to be failing, so count and collect them.
            List<Finding> infractions = new ArrayList<Finding>();
            int failTotal = 0;
            for (Finding c : checks) {
                if (c.isSuppressed())
                    continue;
                infractions.add(c);
                ++failTotal;
            }
            if (failTotal > 0) {
                writer.println(new StringBuilder(messages[10]).append(group.getCategory()).toString());
                writer.println();
                StringBuilder line = new StringBuilder();
                List<Integer> lines = new ArrayList<>();
                String last = "";
                line.append(new StringBuilder("\t").append(GroupPanel2.countLabel(failTotal)).toString());
                for (Finding c : infractions) {
                    // A change of source closes the previous run; a source that shows up again
                    // later starts a new run and is written a second time.
                    if (!Strings.isEmpty(last) && !last.equals(c.getSource())) {
                        if (Strings.isNotEmpty(last)) {
                            line.append(new StringBuilder("\t").append(GroupPanel2.entryText(last)).toString());
                            line.append(new StringBuilder("\t").append(GroupPanel2.lineNumbers(lines)).toString());
                        }
                        lines.clear();
                    }
                    lines.add(c.getLine());
                    last = c.getSource();
                }
                // Writes out the last run, which the loop itself never closes.
                line.append(new StringBuilder("\t").append(GroupPanel2.entryText(last)).toString());
                line.append(new StringBuilder("\t").append(GroupPanel2.lineNumbers(lines)).toString());
                writer.println(line.toString());
                writer.println();
            }
        }
    }
}
