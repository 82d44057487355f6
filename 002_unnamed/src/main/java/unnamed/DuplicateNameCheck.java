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
    @Nullable2
    private final Material3 session;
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
    private PropertyKey[] rules = new PropertyKey[]{
            Context3.create(PropertyType.PATH, stringTable[18], PathDialog::getPath, PathDialog::setPath, it -> ComponentState2.ENABLED),
            Context3.create(PropertyType.STRING_LOG, stringTable[2], PathDialog::getLabel, DuplicateNameCheck::setLabel, it -> ComponentState2.ENABLED)
    };
    @NonNull
    private PropertyKey logRule;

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

    @Override
    public boolean setLabel(String label) {
        String oldLabel = this.label;
        super.setLabel(label);
        notifyChanged(logRule, oldLabel);
        return true;
    }

    @Override
    protected boolean isCloseAllowed() {
        var layer = session.getProject().getDocument().getActiveLayer();
        var items = listItems(layer);

        var result = findDuplicates(items, SpreadsheetFile.fromPath(getPath()));
        if (!result.valid) {
            showError();
            return false;
        }

        for (var item : result.items)
            item.setFlag(ChangeType.METADATA_SET_MODIFIED, false);

        logResults(result.getFirstName(), result);
        return true;
    }

    private List<Item5> listItems(Layer2 layer) {
        return layer.getContents().streamItems().toList();
    }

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

            if (matches.isEmpty())
                result.warnings.add(data[0]);

            var duplicates = matches.stream()
                    .filter(it -> !collectIfEnabled(it, result.errors))
                    .toList();

            for (var item : duplicates)
                for (int i = 1; i < data.length; i++)
                    PropertyKey.setValue(item, headers[i], data[i]);

            result.items.addAll(duplicates);
        }

        return result;
    }

    private boolean collectIfEnabled(Item5 item, List<String> names) {
        if (item.isEnabled()) {
            names.add(item.getName());
            return true;
        }

        return false;
    }

    private void logResults(String firstName, ValidationResult result) {
        reportSink.addEntry(headerLabel, firstName);

        result.duplicateNames
                .forEach(name -> {
                    if (!name.equals(firstName))
                        reportSink.addEntry(duplicateLabel, name);
                });

        reportSink.addEntry(matchCountLabel, Integer.toString(result.items.size()));
        reportSink.addEntry(missingCountLabel, Integer.toString(result.warnings.size()));

        result.warnings
                .forEach(name -> reportSink.addEntry(missingNameLabel, name));

        Map<String, Integer> dupes = countDuplicates(result.items);
        for (var dupe : dupes.entrySet())
            reportSink.addEntry(duplicateEntryLabel, String.format(duplicateEntryFormat, dupe.getKey(), dupe.getValue()));

        reportSink.addEntry(skippedCountLabel, Integer.toString(result.errors.size()));
        showError();
    }

    private Map<String, Integer> countDuplicates(List<Item5> items) {
        Map<String, Integer> result = new HashMap<>();
        Set<String> names = new HashSet<>();

        for (Item5 item : items)
            if (!names.add(item.getName()))
                result.put(item.getName(), result.getOrDefault(item.getName(), 1) + 1);

        return result;
    }

    private void showError() {
        var title = new LocalizedMessage(stringTable[4]);
        var msg = new LocalizedMessage(stringTable[15]);
        AppContext2.getInstance().showMessage(title, msg, reportSink.dump());
    }

    @Override
    protected void refresh() {
        Path path = getPath();
        List<LocalizedMessage> message = new ArrayList<>();

        if (isBusy())
            message.add(new LocalizedMessage(stringTable[7]));
        else {
            if (!isFileReady())
                message.add(new LocalizedMessage(stringTable[8], path));
            else if (!FileExporter2.FILE_FORMAT_H.matches(path.toFile()))
                message.add(new LocalizedMessage(stringTable[9], path));

            message.add(new LocalizedMessage(stringTable[0]));
        }

        setLabel(message.stream()
                .map(LocalizedMessage::toString)
                .collect(Collectors.joining("\n")));
    }

    @Override
    public Stream<PropertyKey> streamRules() {
        return Stream.of(rules);
    }

    @Override
    public String getDisplayName() {
        return stringTable[1];
    }

    @Override
    protected String getTitleKey() {
        return stringTable[16];
    }

    @Override
    protected String getPreferenceKey() {
        return stringTable[14];
    }

    private static final String[] stringTable;

    static {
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
        duplicateLabel = new LocalizedMessage(stringTable[17]).toString();
        headerLabel = new LocalizedMessage(stringTable[6]).toString();
        matchCountLabel = new LocalizedMessage(stringTable[13]).toString();
        missingCountLabel = new LocalizedMessage(stringTable[3]).toString();
        missingNameLabel = new LocalizedMessage(stringTable[10]).toString();
        duplicateEntryLabel = new LocalizedMessage(stringTable[11]).toString();
        duplicateEntryFormat = new LocalizedMessage(stringTable[12]).toString();
        skippedCountLabel = new LocalizedMessage(stringTable[5]).toString();
    }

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
}
