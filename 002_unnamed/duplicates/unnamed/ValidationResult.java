/*
 * Checks a spreadsheet file's name header before its names are used, and logs progress and
 * problems to the reporting sink of the given DuplicateNameCheck. The constructor runs the
 * validation once, copies the file's names into the public list, and fixes the result in the final
 * valid flag. A file counts as valid only when its header passed the checks and it has at least
 * two names. The errors, warnings and items lists start empty and are never filled here.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

    /**
     * True only when the header checks passed and at least two names were copied. For example, a
     * well-formed file with a single name still gives false.
     */
    public final boolean valid;
    public final List<Item5> items;
    public final List<String> errors;
    public final List<String> names;
    public final List<String> warnings;
    /**
     * Supplies the reportSink that validate logs to, so it must be assigned before validate runs.
     */
    final DuplicateNameCheck context;
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001d';
        int position = -1;
        int key = 2;
        boolean lastPart = false;
        while (true) {
            position++;
            // Each chunk starts one character after the length character that came before it. On
            // the first pass, the position of -1 becomes 0.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                // Each character is XORed with the pass key combined with a mask that repeats
                // every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character just after a chunk gives the next chunk's length. When no characters
            // remain, the loop moves to the second segment with its own key, or stops after that
            // segment.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001c';
            position = -1;
            key = 99;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    public ValidationResult(DuplicateNameCheck context, SpreadsheetFile file) {
        this.context = context;
        items = new ArrayList<Item5>();
        errors = new ArrayList<String>();
        names = new ArrayList<String>();
        warnings = new ArrayList<String>();

        // Runs before the names are copied. An empty header or a null header entry therefore still
        // adds those names below, but valid ends up false.
        boolean headerValid = validate(file);

        names.addAll(file.getNames());
        // The two-name minimum is checked apart from validate, so a header that passed validation
        // can still give an invalid result.
        valid = headerValid && names.size() >= 2;
    }

    private boolean validate(SpreadsheetFile file) {
        int[] columnMap = Material3.createIndexes();
        boolean result = true;

        // An info entry naming the file's source is written before any check, so every validated
        // file leaves at least one log line.
        String message = new LocalizedMessage(STRINGS[2]).toString() + STRINGS[1] + file.getSource().toString();
        int reportCode = Level2.INFO.getCode();
        context.reportSink.log(reportCode, message);

        List<String> fileHeader = file.getNames();
        // A header with no names, or with any null name, is rejected with an error entry.
        if(fileHeader.isEmpty() || fileHeader.contains(null))
        {
            message = new LocalizedMessage(STRINGS[3]).toString();
            reportCode = Level2.ERROR.getCode();
            context.reportSink.log(reportCode, message);
            result = false;
            // The early return happens only when Material3.createIndexes gave a non-null array.
            // Otherwise the row-count check below also runs and can log a second error.
            if (columnMap != null)
            {
                return result;
            }
        }

        // the number of names must match the number of rows
        if(fileHeader.size() != file.getRowCount())
        {
            message = new LocalizedMessage(STRINGS[0]).toString();
            reportCode = Level2.ERROR.getCode();
            context.reportSink.log(reportCode, message);
            result = false;
        }

        return result;
    }

    /**
     * Throws when the file had no names, because the names list is then empty.
     */
    public String getFirstName() {
        return names.get(0);
    }
}
