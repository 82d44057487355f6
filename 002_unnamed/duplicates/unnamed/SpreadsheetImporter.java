package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Point3dExt;

import java.net.URI;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SpreadsheetImporter extends PathDialog {
    @NonNull
    private Material3 project;
    @Nullable2
    private PropertyKey logOption;
    @Nullable2
    private MultiValueStore reporter;
    private StringBuilder report;
    public static String[] shortHeaders;
    public static String[] fullHeaders;

    public static final NumberFormat numberFormat;
    private PropertyKey[] options;
    private static String successKey;
    private static String startingKey;
    private static String rowPrefixKey;
    private static String failureKey;
    private static String failureDetail;
    private static String mismatchKey;
    private static String errorKey;
    private static String emptyFileKey;
    private static String countKey;
    private static String sectionKey;
    private static final String[] strings;

    static {
        // Decodes the string table: two packed segments, each entry prefixed by its length.
        final String[] global = new String[49];
        int pos = 0;
        String s = "";
        int n = "".length();
        char c = '\u0019';
        int ix = -1;
        int key = 76;
        boolean second = false;
        while (true) {
            final String part = s.substring(++ix, ix + c);
            final char[] chars = part.toCharArray();
            int j = 0;
            do {
                final int mask;
                switch (j % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            global[pos++] = new String(chars).intern();
            if ((ix += c) < n) {
                c = s.charAt(ix);
                continue;
            }
            if (second) {
                break;
            }
            s = "";
            n = "".length();
            c = '\u0003';
            ix = -1;
            key = 85;
            second = true;
        }
        strings = global;
        SpreadsheetImporter.shortHeaders = new String[]{strings[38], strings[19], "", "", "", strings[26], strings[36], strings[29]};
        SpreadsheetImporter.fullHeaders = new String[]{strings[9], strings[11], strings[39], strings[4], strings[3], strings[22], strings[27], strings[16], strings[12], strings[42], strings[37], strings[32], strings[43], strings[45], strings[5], strings[20], strings[23], strings[14], strings[24], strings[18], strings[28]};
        numberFormat = NumberFormat.getInstance(Locale.US);
        SpreadsheetImporter.successKey = strings[31];
        SpreadsheetImporter.startingKey = strings[21];
        SpreadsheetImporter.rowPrefixKey = strings[35];
        SpreadsheetImporter.failureKey = strings[8];
        SpreadsheetImporter.failureDetail = strings[25];
        SpreadsheetImporter.mismatchKey = strings[48];
        SpreadsheetImporter.errorKey = strings[40];
        SpreadsheetImporter.emptyFileKey = strings[17];
        SpreadsheetImporter.countKey = strings[30];
        SpreadsheetImporter.sectionKey = strings[34];
    }

    public SpreadsheetImporter(@NonNull final Material3 project, @NonNull final MultiValueStore reporter) {
        this.options = new PropertyKey[]{Bindable.create(PropertyType.PATH, strings[46], PathDialog::getPath, PathDialog::setPath, arg -> AccessLevel.ENABLED), Bindable.create(PropertyType.STRING_LOG, strings[47], PathDialog::getName, SpreadsheetImporter::setName, arg -> AccessLevel.ENABLED)};
        this.project = project;
        this.report = new StringBuilder();
        this.logOption = this.options[1];
        if (reporter != null) {
            this.reporter = reporter;
        } else {
            this.reporter = new MultiValueStore();
        }
    }

    public SpreadsheetImporter() {
        this(null, null);
    }

    private void parseRows(final Material3 project, final String[][] rows, final List<InitialSelection> records) throws ParseException {
        for (int i = 0; i < rows.length; ++i) {
            final InitialSelection record = this.parseRecord(project, rows[i]);
            if (record != null) {
                records.add(record);
            }
        }
    }

    private void saveRecords(final Material3 project, final List<InitialSelection> list) {
        final Analysis2 analysis = Registry2.getActiveAnalysis();
        Layer2 analysisLayer = null;
        if (analysis != null) {
            analysisLayer = analysis.getLayer();
        }
        final Layer2 layer = analysisLayer;
        for (final InitialSelection record : list) {
            final String s = (String) record.getProperty(SpreadsheetImporter.strings[15]);
            final String[] parts = CollectionUtil.isEmpty(s) ? new String[0] : s.split("");
            final Layer2 target = (layer != null) ? layer.findOrCreate(parts, true, true, true, true) : null;
            record.clearProperty(SpreadsheetImporter.strings[15], false);
            record.setOwner(this.resolveTarget(layer, target), null);
        }
        if (layer != null) {
            layer.getNotifier().fire(ChangeType.STRUCTURE_MODIFIED, layer, false);
        }
    }

    @NonNull
    private Analysis2 resolveTarget(@NonNull final Layer2 layer, @NonNull final Layer2 layer2) {
        if (layer == null) {
            return null;
        }
        return (layer2 != null) ? layer2.getAnalysis() : layer.getAnalysis();
    }

    private InitialSelection parseRecord(final Material3 project, final String[] array) throws ParseException {
        final String name;
        final String code;
        final StringBuilder sb = new StringBuilder();
        final String link;
        final String type;
        final double x;
        final double y;
        final double z;
        if (array.length == 8) {
            final String[] parts = array[0].trim().split("");
            name = parts[parts.length - 1];
            code = array[1].trim();
            x = this.parseNumber(array[2].trim());
            y = this.parseNumber(array[3].trim());
            z = this.parseNumber(array[4].trim());
            type = array[5].trim();
            link = array[6].trim();
            sb.append(array[7].trim());
        } else if (array.length == 21) {
            name = array[0].trim();
            code = array[2].trim();
            sb.append(array[16].trim());
            link = array[17].trim();
            x = this.parseNumber(array[3].trim());
            y = this.parseNumber(array[4].trim());
            z = this.parseNumber(array[5].trim());
            type = array[19].trim();
        } else {
            this.appendErrorDetails(array);
            return null;
        }
        final Point3dExt point3dExt;
        final InitialSelection record;
        if (project != null) {
            point3dExt = project.createPoint(x, y, z, true);
            record = new InitialSelection(AppContext3.getInstance(), project);
        } else {
            point3dExt = new Point3dExt(x, y, z);
            record = new InitialSelection();
        }
        final Date date = new Date();
        record.setCreated(date);
        record.setModified(date);
        record.setLabel(name, false);
        record.setPosition(point3dExt, null, false);
        record.setDescription(sb.toString(), false, false);
        record.setLink(new Cleanup(link, URI.class), false);
        record.setTag(type, false, true);
        record.setProperty(SpreadsheetImporter.strings[1], code, false);
        return record;
    }

    public InitialSelection parseStandalone(final String[] array) throws ParseException {
        return this.parseRecord(null, array);
    }

    private void appendErrorDetails(final String[] array) {
        final String join = String.join("", array);
        final StringBuilder sb = new StringBuilder("\n");
        sb.append(LocalizedMessage.format(SpreadsheetImporter.rowPrefixKey, new Object[0])).append(array[0].trim()).append("\n");
        sb.append(LocalizedMessage.format(SpreadsheetImporter.sectionKey, new Object[0])).append("\n").append(join).append("\n");
        this.report.append(sb);
    }

    private double parseNumber(@NonNull final String s) {
        return ColorParser.parse(s, 0.0);
    }

    @Override
    public boolean setName(final String s) {
        final String oldLabel = this.name;
        super.setName(s);
        this.notify(this.logOption, oldLabel);
        return true;
    }

    private boolean importFile() {
        final Path path = this.getPath();
        final SpreadsheetFile file = SpreadsheetFile.read(path);
        this.reporter.addEntry(LocalizedMessage.format(SpreadsheetImporter.startingKey, new Object[0]), path.toString());
        final ArrayList<InitialSelection> list = new ArrayList<InitialSelection>();
        if (this.rejectIfEmpty(file)) {
            return false;
        }
        final String[][] rows = file.getRows();
        final List<String> headers = file.getHeaders();
        if (!this.checkHeaders(headers, SpreadsheetImporter.shortHeaders, SpreadsheetImporter.fullHeaders, this.reporter)) {
            return false;
        }
        try {
            this.parseRows(this.project, rows, list);
        } catch (ParseException ex) {
            this.reporter.addEntry(LocalizedMessage.format(SpreadsheetImporter.errorKey, new Object[0]), ex.toString());
            ex.printStackTrace();
        }
        if (!list.isEmpty()) {
            this.saveRecords(this.project, list);
        }
        this.reporter.addEntry(LocalizedMessage.format(SpreadsheetImporter.countKey, new Object[0]), Integer.toString(list.size()));
        if (!CollectionUtil.isBlank(this.report)) {
            this.reporter.addEntry(LocalizedMessage.format(SpreadsheetImporter.successKey, new Object[0]), this.report.toString());
            this.reporter.addEntry(LocalizedMessage.format(SpreadsheetImporter.failureKey, new Object[0]), LocalizedMessage.format(SpreadsheetImporter.failureDetail, new Object[0]));
        }
        return true;
    }

    public boolean checkHeaders(final List<String> list, final String[] array, final String[] array2, final MultiValueStore multiValueStore) {
        if (list.size() == SpreadsheetImporter.shortHeaders.length) {
            return this.checkRowValues(list, array, multiValueStore);
        }
        if (list.size() == SpreadsheetImporter.fullHeaders.length) {
            final String[] array3 = new String[array2.length];
            for (int i = 0; i < array2.length; ++i) {
                if (list.contains(array2[i])) {
                    array3[i] = list.get(i);
                }
            }
            return this.checkRowValues(Arrays.asList(array3), array2, multiValueStore);
        }
        multiValueStore.addEntry(LocalizedMessage.format(SpreadsheetImporter.failureKey, new Object[0]), LocalizedMessage.format(SpreadsheetImporter.failureDetail, new Object[0]));
        return false;
    }

    private boolean checkRowValues(final List<String> list, final String[] array, final MultiValueStore multiValueStore) {
        boolean b = true;
        for (int i = 0; i < array.length; ++i) {
            if (!CollectionUtil.textEquals(list.get(i), array[i], true)) {
                multiValueStore.addEntry(LocalizedMessage.format(SpreadsheetImporter.mismatchKey, new Object[0]), array[i]);
                b = false;
            }
        }
        if (!b) {
            multiValueStore.addEntry(LocalizedMessage.format(SpreadsheetImporter.failureKey, new Object[0]), LocalizedMessage.format(SpreadsheetImporter.failureDetail, new Object[0]));
        }
        return b;
    }

    private boolean rejectIfEmpty(final SpreadsheetFile spreadsheetFile) {
        final boolean empty = CollectionUtil.isEmpty(spreadsheetFile.getRows());
        if (empty) {
            this.reporter.addEntry(LocalizedMessage.format(SpreadsheetImporter.errorKey, new Object[0]), LocalizedMessage.format(SpreadsheetImporter.emptyFileKey, new Object[0]));
        }
        return empty;
    }

    @Override
    protected boolean isValid() {
        this.reporter.clear();
        final boolean importFile = this.importFile();
        this.publishResult();
        return importFile;
    }

    private void publishResult() {
        final LocalizedMessage localizedMessage = new LocalizedMessage(SpreadsheetImporter.strings[10]);
        final LocalizedMessage localizedMessage2 = new LocalizedMessage(SpreadsheetImporter.strings[33]);
        AppContext2.getInstance().showReport(localizedMessage, localizedMessage2, this.reporter.dump());
    }

    @Override
    protected void reloadFile() {
        final Path path = this.getPath();
        final ArrayList<LocalizedMessage> list = new ArrayList<LocalizedMessage>();
        if (this.isOkEnabled()) {
            list.add(new LocalizedMessage(SpreadsheetImporter.strings[0]));
        } else {
            if (!this.hasExistingFile()) {
                list.add(new LocalizedMessage(SpreadsheetImporter.strings[44], path));
            } else if (!FileExporter2.FILE_FORMAT_H.matches(path.toFile())) {
                list.add(new LocalizedMessage(SpreadsheetImporter.strings[6], path));
            }
            list.add(new LocalizedMessage(SpreadsheetImporter.strings[7]));
        }
        this.setName(list.stream().map(LocalizedMessage::toString).collect(Collectors.joining("\n")));
    }

    @Override
    public Stream<PropertyKey> keys() {
        return Stream.of(this.options);
    }

    @Override
    public String getDescription() {
        return SpreadsheetImporter.strings[2];
    }

    @Override
    protected String getTitleKey() {
        return SpreadsheetImporter.strings[13];
    }

    @Override
    protected String getStoreKey() {
        return SpreadsheetImporter.strings[41];
    }
}
