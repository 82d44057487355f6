/*
 * Reads a spreadsheet whose rows start with an item name, matches each row against the items of
 * the active analysis layer, writes the row's other cells into the matching items' properties, and
 * reports the outcome. `isValid` drives the flow: it lists the layer's items, calls
 * `findDuplicates` (whose `ValidationResult` constructor checks the file and logs to
 * `reportSink`), notifies every updated item, then `logResults` fills `reportSink` and shows it in
 * a dialog. `reportSink` is shared by the dialog and the result and is never cleared here, so
 * entries accumulate across runs. Label text is resolved once, at class initialisation, from
 * `stringTable`.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DuplicateNameCheck extends PathDialog {
    /**
     * May stay null, because the no-argument constructor passes null and nothing replaces it.
     */
    @Nullable2
    private final Material3 session;
    /**
     * Receives both the log lines written by `ValidationResult.validate` and the report entries
     * from `logResults`, and its `dump()` is what `showError` displays.
     */
    @NonNull
    MultiValueStore reportSink;
    private static final String duplicateLabel;
    private static final String headerLabel;
    private static final String matchCountLabel;
    private static final String missingCountLabel;
    private static final String missingNameLabel;
    private static final String duplicateEntryLabel;
    private static final String duplicateEntryFormat;

    private static final String skippedCountLabel;
    /**
     * Both bindings are always enabled; the second uses this class's `setName` as its setter, so
     * writes through it notify listeners.
     */
    private PropertyKey[] rules = new PropertyKey[]{
            Bindable.create(PropertyType.PATH, stringTable[18], PathDialog::getPath, PathDialog::setPath, it -> AccessLevel.ENABLED),
            Bindable.create(PropertyType.STRING_LOG, stringTable[2], PathDialog::getName, DuplicateNameCheck::setName, it -> AccessLevel.ENABLED)
    };
    /**
     * Always `rules[1]`, the name binding that `setName` notifies with the previous value.
     */
    @NonNull
    private PropertyKey logRule;

    /**
     * The field initialiser for `rules` has already run, so reading `rules[1]` here is valid; a
     * null sink is swapped for a new empty store.
     */
    public DuplicateNameCheck(@Nullable2 Material3 session, @Nullable2 MultiValueStore reportSink) {
        this.session = session;
        this.logRule = rules[1];

        if (reportSink == null)
            reportSink = new MultiValueStore();

        this.reportSink = reportSink;
    }

    public DuplicateNameCheck() {
        this(null, null);
    }

    /**
     * Captures the old name before delegating, so listeners of `logRule` receive the value being
     * replaced; it always reports success.
     */
    @Override
    public boolean setName(String label) {
        String oldLabel = this.name;
        super.setName(label);
        notify(logRule, oldLabel);
        return true;
    }

    @Override
    protected boolean isValid() {
        var layer = Registry2.getActiveAnalysis().getLayer();
        var items = listItems(layer);

        var result = findDuplicates(items, SpreadsheetFile.fromPath(getPath()));
        if (!result.valid) {
            showError();
            return false;
        }

        // Items are notified only after the whole spreadsheet has been applied, and only for items
        // that received values.
        for (var item : result.items)
            item.notifyChange(ChangeType.METADATA_SET_MODIFIED, false);

        logResults(result.getFirstName(), result);
        return true;
    }

    private List<Item5> listItems(Layer2 layer) {
        return layer.getItems().stream().toList();
    }

    /**
     * Each row's first cell is compared for exact equality with item names; the remaining cells
     * are written using the header at the same column, so a row must not have more cells than
     * there are headers.
     */
    public ValidationResult findDuplicates(List<Item5> items, SpreadsheetFile spreadsheet) {
        var result = new ValidationResult(this, spreadsheet);
        if (!result.valid)
            return result;

        var records = spreadsheet.getRows();
        var headers = spreadsheet.getHeaders().toArray(String[]::new);
        for (var data : records) {
            var matches = items.stream()
                    .filter(it -> it.getName().equals(data[0]))
                    .toList();

            // A row naming no item is recorded as missing, but the loop still continues for that
            // row with an empty match list.
            if (matches.isEmpty())
                result.warnings.add(data[0]);

            // `collectIfEnabled` returns true for enabled items, which this filter drops; so
            // enabled matches are only listed in `errors`, while disabled matches keep going and
            // get the row's values.
            var duplicates = matches.stream()
                    .filter(it -> !collectIfEnabled(it, result.errors))
                    .toList();

            // Column 0 holds the name, so copying starts at column 1.
            for (var item : duplicates)
                for (int i = 1; i < data.length; i++)
                    PropertyKey.setValue(item, headers[i], data[i]);

            // An item matched by several rows is added once per row, which is what
            // `countDuplicates` later counts.
            result.items.addAll(duplicates);
        }

        return result;
    }

    /**
     * Side effect: adds the name of an enabled item to `names` and reports true, which tells the
     * caller to skip that item.
     */
    private boolean collectIfEnabled(Item5 item, List<String> names) {
        if (item.isEnabled()) {
            names.add(item.getName());
            return true;
        }

        return false;
    }

    /**
     * Order of entries: header name, other names, match count, missing count, missing names,
     * per-name repeat counts, skipped count.
     */
    private void logResults(String firstName, ValidationResult result) {
        reportSink.addEntry(headerLabel, firstName);

        // Every occurrence equal to `firstName` is left out, including repeats of it further down
        // the list.
        result.names
                .forEach(name -> {
                    if (!name.equals(firstName))
                        reportSink.addEntry(duplicateLabel, name);
                });

        reportSink.addEntry(matchCountLabel, Integer.toString(result.items.size()));
        reportSink.addEntry(missingCountLabel, Integer.toString(result.warnings.size()));

        result.warnings
                .forEach(name -> reportSink.addEntry(missingNameLabel, name));

        // Drawn from a `HashMap`, so the order of these entries is unspecified.
        Map<String, Integer> dupes = countDuplicates(result.items);
        for (var dupe : dupes.entrySet())
            reportSink.addEntry(duplicateEntryLabel, String.format(duplicateEntryFormat, dupe.getKey(), dupe.getValue()));

        reportSink.addEntry(skippedCountLabel, Integer.toString(result.errors.size()));
        // The dialog also shows on success, and lists the whole accumulated report.
        showError();
    }

    /**
     * Only names seen at least twice get an entry, and its value is the total number of
     * occurrences: for names [a, a, a, b] the second `a` stores 1+1=2 and the third stores 2+1=3,
     * giving {a=3}.
     */
    private Map<String, Integer> countDuplicates(List<Item5> items) {
        Map<String, Integer> result = new HashMap<>();
        Set<String> names = new HashSet<>();

        for (Item5 item : items)
            if (!names.add(item.getName()))
                result.put(item.getName(), result.getOrDefault(item.getName(), 1) + 1);

        return result;
    }

    /**
     * The title and message are fixed table entries; the body is everything `reportSink` holds so
     * far.
     */
    private void showError() {
        var title = new LocalizedMessage(stringTable[4]);
        var msg = new LocalizedMessage(stringTable[15]);
        DialogManager.getInstance().show(title.toString(), msg.toString(), reportSink.dump());
    }

    @Override
    protected void reloadFile() {
        Path path = getPath();
        List<LocalizedMessage> message = new ArrayList<>();

        // When OK is enabled only one line is shown; otherwise an optional reason (file absent, or
        // format not matched) is followed by a fixed closing line.
        if (isOkEnabled())
            message.add(new LocalizedMessage(stringTable[7]));
        else {
            if (!hasExistingFile())
                message.add(new LocalizedMessage(stringTable[8], path));
            else if (!FileExporter2.FILE_FORMAT_H.matches(path.toFile()))
                message.add(new LocalizedMessage(stringTable[9], path));

            message.add(new LocalizedMessage(stringTable[0]));
        }

        // Routed through `setName` rather than a direct field write, so `logRule` listeners see
        // the new status text.
        setName(message.stream()
                .map(LocalizedMessage::toString)
                .collect(Collectors.joining("\n")));
    }

    @Override
    public Stream<PropertyKey> keys() {
        return Stream.of(rules);
    }

    @Override
    public String getDescription() {
        return stringTable[1];
    }

    @Override
    protected String getTitleKey() {
        return stringTable[16];
    }

    @Override
    protected String getStoreKey() {
        return stringTable[14];
    }

    /**
     * Assigned once in the static block below, before the label constants that read from it.
     */
    private static final String[] stringTable;

    static {
        // Each part after the first is preceded by one char giving its length, and `position++`
        // steps over that char; the initial `partLength` sizes the first part.
        var table = new String[19];
        var count = 0;
        var encoded = "";
        var encodedLength = encoded.length();
        char partLength = '\u001c';
        var position = -1;

        // first block, each part prefixed by its length, xor key 3
        while (true) {
            position++;
            table[count++] = decode(encoded.substring(position, position + partLength), 3);
            if ((position += partLength) >= encodedLength)
                break;
            partLength = encoded.charAt(position);
        }

        // second block, xor key 57
        encoded = "";
        encodedLength = encoded.length();
        partLength = ' ';
        position = -1;
        while (true) {
            position++;
            table[count++] = decode(encoded.substring(position, position + partLength), 57);
            if ((position += partLength) >= encodedLength)
                break;
            partLength = encoded.charAt(position);
        }

        stringTable = table;
        // These labels are resolved only once, when the class loads, so they keep the text of that
        // moment.
        duplicateLabel = new LocalizedMessage(stringTable[17]).toString();
        headerLabel = new LocalizedMessage(stringTable[6]).toString();
        matchCountLabel = new LocalizedMessage(stringTable[13]).toString();
        missingCountLabel = new LocalizedMessage(stringTable[3]).toString();
        missingNameLabel = new LocalizedMessage(stringTable[10]).toString();
        duplicateEntryLabel = new LocalizedMessage(stringTable[11]).toString();
        duplicateEntryFormat = new LocalizedMessage(stringTable[12]).toString();
        skippedCountLabel = new LocalizedMessage(stringTable[5]).toString();
    }

    /**
     * Each char is XORed with `key` combined with a mask that repeats every seven positions; the
     * result is interned.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask = switch (index % 7) {
                case 0 -> 26;
                case 1 -> 67;
                case 2 -> 107;
                case 3 -> 75;
                case 4 -> 114;
                case 5 -> 8;
                default -> 48;
            };
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /** The outcome of checking a spreadsheet against the items (moved in from the second part's copy of the class). */
        public static class ValidationResult {

        /**
         * Set once in the constructor: it holds only when the header check passed and the file
         * lists at least two names.
         */
        public final boolean valid;
        public final List<Item5> items;
        /**
         * Names of enabled matching items that were skipped; its size is reported as the skipped
         * count.
         */
        public final List<String> errors;
        public final List<String> names;
        /**
         * Row names that matched no item.
         */
        public final List<String> warnings;
        final DuplicateNameCheck context;
        /**
         * Four entries, filled by the static block below from two packed sources.
         */
        private static final String[] STRINGS;

        // decodes the packed string table
        static {
            String[] decoded = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = packed.length();
            char chunkLength = '\u001d';
            int position = -1;
            // The first source is read with key 2; when it is exhausted, `lastPart` switches to
            // the second source with key 99, and the loop stops after that one.
            int key = 2;
            boolean lastPart = false;
            while (true) {
                position++;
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
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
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

        /**
         * `validate` runs before `names` is filled, and it logs to `context.reportSink`, so a
         * non-null context is required.
         */
        public ValidationResult(DuplicateNameCheck context, SpreadsheetFile file) {
            this.context = context;
            items = new ArrayList<Item5>();
            errors = new ArrayList<String>();
            names = new ArrayList<String>();
            warnings = new ArrayList<String>();

            boolean headerValid = validate(file);

            names.addAll(file.getNames());
            // The two-name minimum is what lets `getFirstName` read index 0 without a range check
            // once `valid` holds.
            valid = headerValid && names.size() >= 2;
        }

        /**
         * Always logs an info line naming the file's source, then one error line for each failed
         * check.
         */
        private boolean validate(SpreadsheetFile file) {
            int[] columnMap = FlowGuard.flags();
            boolean result = true;

            String message = new LocalizedMessage(STRINGS[2]).toString() + STRINGS[1] + file.getSource().toString();
            int reportCode = Level2.INFO.getValue();
            context.reportSink.log(reportCode, message);

            List<String> fileHeader = file.getNames();
            if(fileHeader.isEmpty() || fileHeader.contains(null))
            {
                message = new LocalizedMessage(STRINGS[3]).toString();
                reportCode = Level2.ERROR.getValue();
                context.reportSink.log(reportCode, message);
                result = false;
                // With a non-null `FlowGuard.flags()` result, a bad header stops here; otherwise
                // the row-count check also runs and may log a second error.
                if (columnMap != null)
                {
                    return result;
                }
            }

            // the number of names must match the number of rows
            if(fileHeader.size() != file.getRowCount())
            {
                message = new LocalizedMessage(STRINGS[0]).toString();
                reportCode = Level2.ERROR.getValue();
                context.reportSink.log(reportCode, message);
                result = false;
            }

            return result;
        }

        /**
         * Callers must check `valid` first, since with no names this throws.
         */
        public String getFirstName() {
            return names.get(0);
        }
    }
}
