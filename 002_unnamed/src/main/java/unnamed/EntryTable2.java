/*
 * Keeps a list of Style2 entries that an ItemTableModel2 shares and a JXTable shows through a
 * TableRowSorter, and keeps that list in step with files on disk and with validation. Entries come
 * in through replaceEntries and addOrUpdateEntry, which match by path and fire model events.
 * scanSubscriptionFiles and resolveEntry reconcile files under the home directory with existing
 * entries, and loadEntries parses entries from a file. State changes go through handleAction and
 * setState. These use the cached case tables from actionOrdinalMap and stateOrdinalMap to start
 * validation, remove entries or return futures. Log and UI texts come from a static strings table
 * filled in the static initializer, and a static test-mode flag changes how most loops take their
 * first step.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXTable;

public class EntryTable2 {
    static ResourceLocator settingsHolder;
    /**
     * Backing list that the model also holds, so a model row index equals an index here. Being
     * copy-on-write, each iterator here walks a snapshot and is not disturbed by adds or removes
     * made while it runs.
     */
    List<Style2> entries;
    private final ItemTableModel2 model;
    public JXTable table;
    public EntryState stateFilter;
    /**
     * Used to map model rows to view rows in updateAllEntries and updateVisibility; applyFilter
     * replaces its row filter.
     */
    public TableRowSorter<ItemTableModel2> sorter;
    public static final String title;
    /**
     * Callbacks per entry, held weakly so registering does not keep a callback alive. The HashMap
     * key relies on Style2 equality.
     */
    private final Map<Style2, List<WeakReference<Callback>>> observers;
    /**
     * Set from the validator in replaceEntries and null before the first call; processPending
     * reads it to decide ownership and mode.
     */
    ValidationHandler sortMode;
    @NonNull
    private final AppContext2 context;
    @NonNull
    private final AppContext settings;
    /**
     * Always the last member of the and-filter built by applyFilter, so it applies even when both
     * text filters are empty.
     */
    final RowFilter<ItemTableModel2, Object> rowFilter;
    /**
     * Written into the report header by removeDeletedEntries via writeReport.
     */
    public static final PathOptions exportOptions;
    /**
     * Lazily built by stateOrdinalMap; volatile so a finished array is visible to other threads.
     */
    private static volatile int[] stateIndexes;
    /**
     * Lazily built by actionOrdinalMap, in the same way as stateIndexes.
     */
    private static volatile int[] actionIndexes;
    /**
     * Static, so one setting governs every instance; read through isTestMode and isNormalMode.
     */
    private static boolean testMode;
    /**
     * Filled once by the static initializer with 43 slots; code reads it only by fixed index.
     */
    private static final String[] strings;

    static {
        // count runs across both parts, so the strings of the second part fill the slots after
        // those of the first.
        String[] decoded = new String[43];
        int count = 0;
        // Starts in normal mode before any other static state is built.
        setTestMode(false);
        // two encoded string tables, each a run of length-prefixed chunks
        for (int part = 0; part < 2; part++) {
            String data = part == 0 ? "" : "";
            int key = part == 0 ? 17 : 84;
            // Only the first chunk of each part has a fixed length; every later length is read
            // from the data itself.
            int chunkLength = part == 0 ? 17 : '0';
            int offset = 0;
            while (true) {
                char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 73;
                            break;
                        case 1:
                            mask = 95;
                            break;
                        case 2:
                            mask = 11;
                            break;
                        case 3:
                            mask = 86;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 20;
                            break;
                        default:
                            mask = 109;
                            break;
                    }
                    // Each char is XORed with the part key combined with a mask picked by position
                    // modulo 7, so the mask cycles every seven chars within a chunk.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interning makes equal texts share one String instance.
                decoded[count++] = new String(chars).intern();
                offset += chunkLength;
                if (offset >= data.length()) {
                    break;
                }
                // The char after each chunk holds the next chunk length; the offset then skips
                // that char so the next substring starts at the chunk body.
                chunkLength = data.charAt(offset);
                offset++;
            }
        }
        strings = decoded;
        // title and the two static objects depend on the filled table or on nothing, so they are
        // set last.
        title = strings[29];
        settingsHolder = new ResourceLocator();
        exportOptions = new PathOptions();
    }

    /**
     * Gives the settings context whose paths removeDeletedEntries and writeReport use.
     */
    @NonNull
    public AppContext getSettings() {
        return this.settings;
    }

    public EntryTable2(@NonNull AppContext2 context, @NonNull AppContext settings) {
        // Captures the mode before construction so that the end of the constructor can restore it.
        boolean normal = EntryTable2.isNormalMode();
        this.entries = new CopyOnWriteArrayList<Style2>();
        // The model wraps the same list instance, so every later change to entries shows up in the
        // table once a model event is fired.
        this.model = new ItemTableModel2(this.entries);
        this.table = new JXTable(this.model);
        this.sorter = new TableRowSorter<ItemTableModel2>(this.model);
        this.observers = new HashMap<Style2, List<WeakReference<Callback>>>();
        this.rowFilter = new EntryRowFilter(this);
        this.context = Objects.requireNonNull(context);
        this.settings = Objects.requireNonNull(settings);
        this.table.addMouseListener(new TablePressListener(this));
        this.table.setRowSorter(this.sorter);
        TableColumnModel tableColumnModel = this.table.getColumnModel();
        // Renderers are looked up by ItemColumn index on the column model; at construction no
        // column has been moved, so view and model indexes coincide.
        tableColumnModel.getColumn(ItemColumn.selectionColumn.getIndex()).setCellRenderer(new CheckBoxRenderer());
        tableColumnModel.getColumn(ItemColumn.stateColumn.getIndex()).setCellRenderer(new StatusTableCellRenderer());
        tableColumnModel.getColumn(ItemColumn.fileNameColumn.getIndex()).setCellRenderer(new FileNameTableCellRenderer());
        tableColumnModel.getColumn(ItemColumn.dateColumn.getIndex()).setCellRenderer(new DateCellRenderer());
        // When Counter2 reports zero, the test-mode value read at the start is written back.
        if (Counter2.getCount() == 0) {
            EntryTable2.setTestMode(!normal);
        }
    }

    /**
     * Deletes the entry's file only; the entry stays in the list. A failure is logged only when a
     * logger exists.
     */
    public void deleteEntry(Style2 entry) {
        try {
            Files.delete(Paths.get(entry.getPathString()));
        } catch (IOException iOException) {
            if (Log.logger != null) {
                Log.logger.error(new StringBuilder(strings[38]).append(entry.getPathString()).append("\n").append(iOException.toString()).toString());
            }
        }
    }

    public void reloadEntry(Style2 entry) {
        // The project document is read before anything changes, so the later cache attach uses the
        // document that was current when the call began.
        Document5 currentDocument = Registry2.getInstance().getAppContext().getProject().getDocument();
        Document5 document = entry.getDocument(true);
        // Returns quietly when the document, analysis, source or cache is missing, leaving the
        // entry and its file untouched.
        if (document == null) {
            return;
        }
        Analysis2 analysis = document.getAnalysis();
        if (analysis == null) {
            return;
        }
        if (analysis.getSource() == null) {
            return;
        }
        if (analysis.getCache() == null) {
            return;
        }
        analysis.setActive(true);
        ValidationStatus2 status = entry.getStatus();
        ActionRunner source = analysis.getSource();
        // An entry without status is reloaded as a subscription, and one with status as a
        // validation process.
        ElementType4 type = status == null ? ElementType4.Subscriptions : ElementType4.ValidationProcess;
        // The new analysis is attached from the entry path before the file at that path is
        // deleted.
        Analysis2 reloaded = Analysis2.attach(source.getTarget(type), entry.getPath());
        entry.setDirty(false);
        try {
            Files.delete(entry.getPath());
        } catch (IOException iOException) {
            if (Log.logger != null) {
                Log.logger.error(new StringBuilder(strings[6]).append(entry.getPathString()).append("\n").append(iOException.toString()).toString());
            }
        }
        reloaded.setActive(true);
        // Only a reloaded analysis with settings is registered in the cache under its id.
        if (!reloaded.getSettings().isEmpty()) {
            analysis.getCache().attach(reloaded.getId(), currentDocument, true);
        }
    }

    /**
     * Because the list is cleared first, findEntry in addOrUpdateEntry only sees entries from the
     * new list. For a list of A(path p), B(path q), C(path p), C replaces A and is marked
     * OUTDATED, so the table ends with B and C.
     */
    public void replaceEntries(@NonNull List<Style2> list) {
        boolean test = EntryTable2.isTestMode();
        FileWatchValidator fileWatchValidator = AppContext2.getServices().getValidator();
        this.sortMode = fileWatchValidator.getValidator();
        this.entries.clear();
        Iterator<Style2> iterator = list.iterator();
        // in test mode the first element is taken without a hasNext check
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            this.addOrUpdateEntry(iterator.next());
        }
    }

    /**
     * Calls refreshAll(false) first, so subscription files are scanned before anything is counted.
     * Then it offers up to two buttons, one to reload for entries without status and one to
     * validate pending entries. For entries [no status, PENDING owned by the handler in validation
     * mode, UP_TO_DATE], it offers one unvalidated and one pending.
     */
    public void processPending() {
        this.refreshAll(false);
        boolean normal = EntryTable2.isNormalMode();
        int unvalidated = 0;
        List<Style2> pending = new ArrayList<Style2>();
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = normal;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                break;
            }
            checkNext = true;
            Style2 entry = iterator.next();
            // In normal mode, entries that have changed are neither counted nor collected.
            if (entry.hasChanged(false) && normal) {
                continue;
            }
            ValidationHandler validationHandler = this.sortMode;
            if (entry.getStatus() != null) {
                // A PENDING entry is collected only if the current handler exists, owns it and is
                // in validation mode; any other status skips the entry.
                if (entry.getStatus() != ValidationStatus2.PENDING || validationHandler == null || !validationHandler.isOwnedBy(entry) || !validationHandler.isValidationMode()) {
                    continue;
                }
                pending.add(entry);
                if (normal) {
                    continue;
                }
            }
            unvalidated++;
        }
        FileWatchValidator fileWatchValidator = AppContext2.getServices().getValidator();
        if (unvalidated > 0) {
            // The message is formatted with the unvalidated count, and the button reloads the
            // whole context.
            ElementFactory elementFactory = this.context.getFactory();
            elementFactory.attach(elementFactory.createButton(LocalizedMessage.format(strings[27], unvalidated),
                    LocalizedMessage.format(strings[37]), LocalizedMessage.format(strings[2]),
                    event -> this.context.reload()));
        }
        if (!pending.isEmpty()) {
            ElementFactory elementFactory = this.context.getFactory();
            // The status is checked again at click time, since an entry may have left PENDING
            // after the button was made.
            ActionListener actionListener = event -> {
                boolean test = EntryTable2.isTestMode();
                Iterator<Style2> pendingIterator = pending.iterator();
                boolean checkPending = !test;
                while (true) {
                    if (checkPending && !pendingIterator.hasNext()) {
                        return;
                    }
                    checkPending = true;
                    Style2 entry = pendingIterator.next();
                    if (entry.getStatus() == ValidationStatus2.PENDING) {
                        fileWatchValidator.validate(entry, false);
                    }
                }
            };
            elementFactory.attach(elementFactory.createButton(LocalizedMessage.format(strings[30], pending.size()),
                    LocalizedMessage.format(strings[12]), LocalizedMessage.format(strings[22]), actionListener));
        }
    }

    /**
     * Stores the entry path in the analysis metadata of each loaded document that has no text, and
     * then updates, scans and counts in that order.
     */
    public void refreshAll(boolean updateAll) {
        boolean test = EntryTable2.isTestMode();
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                break;
            }
            checkNext = true;
            Style2 entry = iterator.next();
            Document5 document = entry.getDocument(false);
            // getDocument(false) can give null; such entries are skipped.
            if (document != null && ItemActions.getText(document) == null) {
                Analysis2 analysis = document.getAnalysis();
                if (analysis != null) {
                    analysis.getMetadata().put(strings[31], (Object) entry.getPath().toString());
                }
            }
        }
        if (updateAll) {
            // The future from updateAllEntries is not awaited here, so refreshAll returns before
            // the validations end.
            this.updateAllEntries();
        }
        this.scanSubscriptionFiles();
        this.getStateCounts(false);
    }

    /**
     * Reruns setState with each visible entry's current state. The returned future completes after
     * all of these and gives true only if every one gave true. With no visible entries, allOf of
     * nothing completes at once with true.
     */
    public CompletableFuture<Boolean> updateAllEntries() {
        List<CompletableFuture<Void>> futures = new LinkedList<CompletableFuture<Void>>();
        boolean test = EntryTable2.isTestMode();
        AtomicBoolean allSucceeded = new AtomicBoolean(true);
        // Walks from the last index down, because setState can remove the entry (a DELETED state).
        // Removing at index i shifts only later rows, so the lower indexes still to be visited
        // stay valid.
        int index = this.getEntryCount() - 1;
        boolean checkNext = !test;
        while (true) {
            if (checkNext && index < 0) {
                break;
            }
            checkNext = true;
            Style2 entry = this.getEntry(index);
            // A view index of -1 means the row filter hides the row, so hidden entries are not
            // updated.
            if (this.sorter.convertRowIndexToView(index) > -1) {
                Log.logger.debug(strings[23]);
                futures.add(this.setState(entry, entry.getState()).thenAccept(success -> {
                    if (!success) {
                        allSucceeded.set(false);
                    }
                }));
            }
            index--;
        }
        // Runs right after the futures are started, not after they complete.
        this.clearSelection();
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(ignored -> allSucceeded.get());
    }

    public void removeDeletedEntries() {
        boolean normal = EntryTable2.isNormalMode();
        // Walks downward for the same reason as updateAllEntries: removeEntryAt shifts later rows
        // only.
        int index = this.getEntryCount() - 1;
        boolean checkNext = normal;
        while (true) {
            if (checkNext && index < 0) {
                break;
            }
            checkNext = true;
            if (this.getEntry(index).getState() == EntryState.DELETED) {
                this.removeEntryAt(index);
            }
            index--;
        }
        AppConfig appConfig = AppContext4.current().getConfig();
        // The report goes to a fixed file name under the settings path resolved for the current
        // config.
        this.writeReport(this.getSettings().resolvePath(appConfig, false).resolve(strings[17]), exportOptions);
    }

    /**
     * Writes a header first (root path, the current time in milliseconds, the options path, then
     * skipExisting and overwrite). Then comes one line for each entry that is a non-deleted
     * subscription, then a closing line. FileWriter replaces any existing file. An IOException is
     * logged, and try-with-resources still closes the writer.
     */
    private void writeReport(@NonNull Path path, @NonNull PathOptions pathOptions) {
        boolean test = EntryTable2.isTestMode();
        boolean overwrite = pathOptions.overwrite;
        boolean skipExisting = pathOptions.skipExisting;
        Path optionsPath = pathOptions.path;
        try (PrintWriter printWriter = new PrintWriter(new FileWriter(path.toFile()))) {
            String separator = strings[42];
            printWriter.println(strings[28]);
            printWriter.println(new StringBuilder(strings[40]).append(separator).append(this.getSettings().getRootPath()).toString());
            Calendar calendar = Calendar.getInstance();
            printWriter.println(new StringBuilder(strings[15]).append(separator).append(calendar.getTimeInMillis()).toString());
            printWriter.println(new StringBuilder(strings[4]).append(separator).append(optionsPath).toString());
            printWriter.println(new StringBuilder(strings[13]).append(separator).append(skipExisting).toString());
            printWriter.println(new StringBuilder(strings[21]).append(separator).append(overwrite).toString());
            printWriter.println(strings[14]);
            printWriter.println(strings[34]);
            // The count is read once, so entries added while the report is written are not
            // included.
            int count = this.getEntryCount();
            int index = 0;
            boolean checkNext = !test;
            while (true) {
                if (checkNext && index >= count) {
                    printWriter.println(strings[33]);
                    break;
                }
                checkNext = true;
                Style2 entry = this.getEntry(index);
                if (entry.getState() != EntryState.DELETED && entry.getContext().getType() == ElementType4.Subscriptions) {
                    printWriter.println(entry.getReportLine(separator));
                }
                index++;
            }
        } catch (IOException iOException) {
            Log.logger.error(new StringBuilder(strings[41]).append(Log.stackTrace(iOException)).toString());
        }
    }

    /**
     * Zeroing the preferred, minimum and maximum widths makes the column take no space while it
     * stays in the column model; column is a view index.
     */
    public void hideColumn(int column) {
        if (this.model == null) {
            return;
        }
        this.table.getColumnModel().getColumn(column).setPreferredWidth(0);
        this.table.getColumnModel().getColumn(column).setMinWidth(0);
        this.table.getColumnModel().getColumn(column).setMaxWidth(0);
    }

    public void clearSelection() {
        if (this.model == null) {
            return;
        }
        this.model.refresh();
    }

    /**
     * The match is by path. The incoming entry is marked OUTDATED and takes the row index of the
     * entry it replaces, and the old one is removed. A valid entry is always appended at the end.
     * With three entries and no match, rowsInserted(3, 3) is fired; on a match at row 1,
     * rowsUpdated(1, 1) is fired.
     */
    public void addOrUpdateEntry(Style2 entry) {
        boolean test = EntryTable2.isTestMode();
        Log.logger.info(strings[24], entry.getName(), entry.getDate(false), entry.getPath());
        int size = this.entries.size();
        boolean replaced = false;
        int updatedRow = size;
        Style2 existing = this.findEntry(entry.getPath());
        if (existing != null) {
            entry.setState(EntryState.OUTDATED);
            updatedRow = this.entries.indexOf(existing);
            this.entries.remove(existing);
            replaced = true;
        }
        if (entry.isValid()) {
            this.entries.add(entry);
            if (!replaced) {
                this.model.fireTableRowsInserted(size, size);
                if (!test) {
                    return;
                }
            }
            this.model.fireTableRowsUpdated(updatedRow, updatedRow);
        }
    }

    /**
     * Linear search that returns the first entry whose path equals the given one, or null for a
     * null path or no match. Path.equals compares the paths as given, so a relative and an
     * absolute form of one file do not match.
     */
    @Nullable2
    public Style2 findEntry(@Nullable2 Path path) {
        boolean test = EntryTable2.isTestMode();
        if (path == null) {
            return null;
        }
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return null;
            }
            checkNext = true;
            Style2 entry = iterator.next();
            if (entry.getPath().equals(path)) {
                return entry;
            }
        }
    }

    @Deprecated
    public Style2 findEntryByPath(String path) {
        // Makes the string absolute against the working directory so that it can match stored
        // absolute paths.
        return this.findEntry(Paths.get(path).toAbsolutePath());
    }

    /**
     * Takes a model index; List.get throws IndexOutOfBoundsException outside 0 to count - 1.
     */
    public Style2 getEntry(int index) {
        return this.entries.get(index);
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    public void clearEntries() {
        // The size is read before clearing so that the event can cover the removed rows.
        int size = this.entries.size();
        this.entries.clear();
        this.model.fireTableRowsDeleted(0, size);
    }

    /**
     * Builds an and-filter of an optional origin regex, an optional name regex and rowFilter;
     * empty text adds no filter. RowFilter.regexFilter matches with find, so a pattern can hit
     * anywhere in the cell. wrapOrigin works in opposite ways on the two fields: it wraps the
     * origin text but, in normal mode, leaves the name text raw.
     */
    public void applyFilter(String originText, String nameText, boolean wrapOrigin) {
        List filters = new ArrayList(3);
        boolean normal = EntryTable2.isNormalMode();
        RowFilter originFilter = null;
        RowFilter nameFilter = null;
        if (!originText.isEmpty()) {
            // With wrapping, the origin text appears twice, placed between fixed strings from the
            // table.
            String pattern = wrapOrigin || !normal ? strings[20] + originText + strings[39] + originText + strings[7] : originText;
            // Compiling first makes invalid text throw PatternSyntaxException before any filter is
            // set; toString gives back the pattern source.
            originFilter = RowFilter.regexFilter(Pattern.compile(pattern, 2).toString(), ItemColumn.originColumn.getIndex());
        }
        if (!nameText.isEmpty()) {
            String pattern = wrapOrigin && normal ? nameText : strings[8] + nameText + strings[25];
            nameFilter = RowFilter.regexFilter(pattern, ItemColumn.nameColumn.getIndex());
        }
        if (originFilter != null) {
            filters.add(originFilter);
        }
        if (nameFilter != null) {
            filters.add(nameFilter);
        }
        filters.add(this.rowFilter);
        RowFilter andFilter = RowFilter.andFilter(filters);
        // Setting the filter makes the sorter recompute which rows the view shows.
        this.sorter.setRowFilter(andFilter);
    }

    public void updateVisibility() {
        boolean normal = EntryTable2.isNormalMode();
        int index = 0;
        boolean checkNext = normal;
        while (true) {
            if (checkNext && index >= this.entries.size()) {
                return;
            }
            checkNext = true;
            // setVisible receives true for exactly the rows the sorter maps to -1, meaning the
            // rows the filter excludes.
            this.entries.get(index).setVisible(this.sorter.convertRowIndexToView(index) == -1);
            index++;
        }
    }

    public void removeEntryAt(int index) {
        // Indexes at or beyond the size are ignored; a negative index is not checked and makes
        // List.remove throw.
        if (index < this.entries.size()) {
            this.entries.remove(index);
            this.model.fireTableRowsDeleted(index, index);
        }
    }

    public void removeEntry(Style2 entry) {
        // indexOf uses equals and finds the first equal element, so only one of several equal
        // entries is removed per call.
        if (this.entries.contains(entry)) {
            this.removeEntryAt(this.entries.indexOf(entry));
        }
    }

    /**
     * Returns a new array indexed by EntryState.getIndex, not by ordinal. In normal mode hidden
     * entries are not counted. For visible entries NEW, NEW and DELETED, the NEW slot gets 2 and
     * the DELETED slot gets 1. With updateDirty, NEW and OUTDATED entries are marked dirty and the
     * other mapped states are cleared.
     */
    @annotations.ReturnsNew
    public int[] getStateCounts(boolean updateDirty) {
        boolean normal = EntryTable2.isNormalMode();
        int[] counts = new int[EntryState.values().length];
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = normal;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return counts;
            }
            checkNext = true;
            Style2 entry = iterator.next();
            if (entry.isHidden() && normal) {
                continue;
            }
            EntryState entryState = entry.getState();
            counts[entryState.getIndex()]++;
            if (!updateDirty && normal) {
                continue;
            }
            // States missing from the map give 0 and fall to default, so their dirty flag is left
            // as it is.
            switch (EntryTable2.stateOrdinalMap()[entryState.ordinal()]) {
                case 2:
                case 4:
                    entry.setDirty(true);
                    if (normal) {
                        continue;
                    }
                    entry.setDirty(false);
                    break;
                case 1:
                case 3:
                case 5:
                case 6:
                    entry.setDirty(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns an empty list for a missing file. The first field of each line, split on a separator
     * from the table, picks what happens next: one key begins entry lines at once, and another
     * begins a skip until a closing key. Entry lines are handed to Style2.parse, and null results
     * are dropped.
     */
    @NonNull
    public static List<Style2> loadEntries(@NonNull File file, @Nullable2 AppConfig appConfig) {
        boolean normal = EntryTable2.isNormalMode();
        List<Style2> loaded = new ArrayList<Style2>();
        if (!file.exists()) {
            return loaded;
        }
        String separator = strings[1];
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line = "";
            boolean checkLine = normal;
            readLoop:
            while (true) {
                if (checkLine && line == null) {
                    break;
                }
                checkLine = true;
                String key = line.split(separator)[0];
                boolean readFirst = true;
                if (!key.equals(strings[16])) {
                    if (!key.equals(strings[10])) {
                        line = bufferedReader.readLine();
                        continue;
                    }
                    // skip ahead; the key checked is the one of the previous line
                    while (true) {
                        line = bufferedReader.readLine();
                        if (line == null) {
                            continue readLoop;
                        }
                        if (key.equals(strings[26])) {
                            if (normal) {
                                continue readLoop;
                            }
                            break;
                        }
                        key = line.split(separator)[0];
                    }
                    readFirst = false;
                }
                // entry lines
                boolean readNext = readFirst;
                while (true) {
                    if (readNext) {
                        line = bufferedReader.readLine();
                        if (line == null) {
                            continue readLoop;
                        }
                        if (key.equals(strings[0])) {
                            if (normal) {
                                continue readLoop;
                            }
                            break;
                        }
                    }
                    readNext = true;
                    Style2 entry = Style2.parse(line, appConfig);
                    if (entry != null) {
                        loaded.add(entry);
                    }
                }
                line = bufferedReader.readLine();
            }
        } catch (Exception exception) {
            Log.logger.error(new StringBuilder(strings[5]).append(Log.stackTrace(exception)).toString());
        }
        return loaded;
    }

    /**
     * Gives null for an entry that never had a listener registered.
     */
    public List<WeakReference<Callback>> getListeners(Style2 entry) {
        return this.observers.get(entry);
    }

    /**
     * The caller must keep its own strong reference to the callback, or it may be collected and
     * then skipped. Adding the same callback twice stores it twice, so it is dispatched twice.
     */
    public void addListener(Style2 entry, Callback callback) {
        List<WeakReference<Callback>> list = this.observers.get(entry);
        if (list == null) {
            list = new ArrayList<WeakReference<Callback>>();
            this.observers.put(entry, list);
        }
        list.add(new WeakReference<Callback>(callback));
    }

    /**
     * Cleared references are skipped but stay in the list. Each live callback is handed to the
     * dispatcher and is not called directly.
     */
    public void notifyListeners(Style2 entry) {
        boolean test = EntryTable2.isTestMode();
        if (this.getListeners(entry) == null) {
            return;
        }
        Iterator<WeakReference<Callback>> iterator = this.getListeners(entry).iterator();
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            Callback callback = iterator.next().get();
            if (callback != null) {
                AppContext2.getServices().getDispatcher().dispatch(callback, true);
            }
        }
    }

    public void logEntries() {
        boolean normal = EntryTable2.isNormalMode();
        // The header goes to standard output while each entry goes to the logger at debug level,
        // so at higher log levels only the header shows.
        System.out.println(strings[19]);
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = normal;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            Style2 entry = iterator.next();
            Logger logger = Log.logger;
            StringBuilder stringBuilder = new StringBuilder().append(entry.getPath());
            logger.debug(stringBuilder.append(strings[36]).append(entry.getStatus()).append(strings[18]).append(entry.getState())
                    .append(strings[18]).append(entry.getRevision()).toString());
        }
    }

    /**
     * Reconciles a path with the table but never adds or removes entries; the caller gets the
     * entry to use. A missing file marks any existing entry DELETED and returns it, or returns
     * null. An unknown path gives a new NEW entry bound to the current config.
     */
    @Nullable2
    Style2 resolveEntry(@NonNull Path path, @Nullable2 ElementType4 elementType4) {
        boolean test = EntryTable2.isTestMode();
        Style2 existing = this.findEntry(path);
        if (!path.toFile().exists()) {
            if (existing != null) {
                existing.markAs(EntryState.DELETED);
            }
            return existing;
        }
        if (elementType4 == null) {
            // The type is worked out from the path only when the caller gives none.
            elementType4 = this.resolveSource(path);
        }
        Style2 created = Style2.create(path, elementType4);
        if (existing == null) {
            created.setState(EntryState.NEW);
            created.setContext(AppContext4.current().getConfig());
            return created;
        }
        // A changed entry is settled by compareEntries (UP_TO_DATE or OUTDATED). An unchanged one
        // takes the fresh data and is set NEW.
        if (existing.hasChanged(false)) {
            this.compareEntries(created, existing);
            if (!test) {
                return existing;
            }
        }
        existing.updateFrom(created);
        existing.setState(EntryState.NEW);
        return existing;
    }

    /**
     * The home check runs first, so a path under both home and an autoload source counts as a
     * subscription. A null path or one under neither gives NULL.
     */
    @NonNull
    private ElementType4 resolveSource(@Nullable2 Path path) {
        if (path == null) {
            return ElementType4.NULL;
        }
        if (this.isSubscriptionPath(path)) {
            return ElementType4.Subscriptions;
        }
        if (this.isAutoloadPath(path)) {
            return ElementType4.AutoloadFiles;
        }
        return ElementType4.NULL;
    }

    private boolean isSubscriptionPath(Path path) {
        // Path.startsWith compares whole name elements, so /a/bc does not start with /a/b.
        if (path.startsWith(AppContext.getInstance().getHome())) {
            Log.logger.info(strings[35], path);
            return true;
        }
        return false;
    }

    /**
     * Checks every layer of the current context in order and returns true at the first autoload
     * source that contains the path; with no current context it gives false.
     */
    private boolean isAutoloadPath(Path path) {
        boolean normal = EntryTable2.isNormalMode();
        AppContext4 appContext4 = AppContext4.current();
        if (appContext4 == null) {
            return false;
        }
        Iterator<AppConfig> iterator = appContext4.getLayers().iterator();
        boolean checkNext = normal;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return false;
            }
            checkNext = true;
            Iterator<Path> sources = iterator.next().getAutoloadSources().getPaths().iterator();
            boolean checkSource = normal;
            while (true) {
                if (checkSource && !sources.hasNext()) {
                    break;
                }
                checkSource = true;
                if (path.startsWith(sources.next())) {
                    Log.logger.info(strings[11], path);
                    return true;
                }
            }
        }
    }

    /**
     * Both dates must be non-null, since compareTo throws on null. If the newer date is later, or
     * newer has a status that differs, current copies newer and becomes OUTDATED. An equal date
     * with the same non-null status, or any other case, gives UP_TO_DATE without copying.
     */
    public void compareEntries(Style2 newer, Style2 current) {
        Date newerDate = newer.getDate(false);
        boolean test = EntryTable2.isTestMode();
        Date currentDate = current.getDate(false);
        boolean sameStatus = current.getStatus() == newer.getStatus();
        int comparison = newerDate.compareTo(currentDate);
        if (comparison == 0 && newer.getStatus() != null && sameStatus) {
            current.setState(EntryState.UP_TO_DATE);
            if (!test) {
                return;
            }
        }
        if (comparison > 0 || newer.getStatus() != null && !sameStatus) {
            current.updateFrom(newer);
            current.setState(EntryState.OUTDATED);
            if (!test) {
                return;
            }
        }
        current.setState(EntryState.UP_TO_DATE);
    }

    void scanSubscriptionFiles() {
        boolean test = EntryTable2.isTestMode();
        EnvConfig envConfig = AppContext.LOCAL;
        Path path = AppContext.getInstance().getHome();
        // With no home directory on disk, nothing is scanned and the table is left as it is.
        if (path == null || !path.toFile().exists()) {
            return;
        }
        // The collector is given a file pattern built from a table string and the local extension.
        FileCollector fileCollector = new FileCollector(strings[32] + envConfig.getExtension());
        try {
            Files.walkFileTree(path, fileCollector);
        } catch (IOException iOException) {
            // A failed walk is logged, and any paths collected before the failure are still
            // processed.
            Log.logger.error(Log.stackTrace(iOException));
        }
        Iterator<String> iterator = fileCollector.collected.iterator();
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                break;
            }
            checkNext = true;
            // The result of resolveEntry is discarded, so the scan only updates states of entries
            // already present or marks them deleted.
            this.resolveEntry(Paths.get(iterator.next()), ElementType4.Subscriptions);
        }
    }

    /**
     * Compares analyses by identity (==), not by equals; null gives null.
     */
    public Style2 findEntryByHandle(@Nullable2 Analysis2 analysis) {
        boolean test = EntryTable2.isTestMode();
        if (analysis == null) {
            return null;
        }
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return null;
            }
            checkNext = true;
            Style2 entry = iterator.next();
            if (entry.getAnalysis(true) == analysis) {
                return entry;
            }
        }
    }

    /**
     * In normal mode, an entry is skipped if it is deleted or belongs to another config (by
     * identity). It is also skipped if it is not pending when pendingOnly is set, or has changed
     * when skipChanged is set. In test mode every entry is returned.
     */
    @NonNull
    public List<Style2> findEntries(@Nullable2 AppConfig appConfig, boolean skipChanged, boolean pendingOnly) {
        boolean test = EntryTable2.isTestMode();
        List<Style2> found = new ArrayList<Style2>();
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return found;
            }
            checkNext = true;
            Style2 entry = iterator.next();
            if (entry.isDeleted() && !test || entry.getConfig() != appConfig && !test || pendingOnly && !entry.isPending() && !test || skipChanged && entry.hasChanged(true) && !test) {
                continue;
            }
            found.add(entry);
        }
    }

    public boolean handleAction(Style2 entry, EntryAction entryAction) {
        boolean test = EntryTable2.isTestMode();
        // canHandle is checked first, so a refused action changes nothing and gives false.
        if (!EntryTable2.canHandle(entry, entryAction)) {
            return false;
        }
        boolean handled = false;
        switch (EntryTable2.actionOrdinalMap()[entryAction.ordinal()]) {
            // SUBSCRIBE and UPDATE leave the switch and share the code after it; UNKNOWN and
            // unmapped actions give false.
            case 2:
            case 3:
                break;
            case 4:
                // IGNORE marks the entry ignored and not dirty, starts validation and gives true.
                entry.setIgnored(true);
                entry.setDirty(false);
                ItemActions.startValidation(entry, entry.getPath(), true);
                handled = true;
                if (test) {
                    break;
                }
                return handled;
            default:
                return handled;
        }
        // The entry becomes dirty and not ignored. An untracked entry is set NEW first, then
        // setState(NEW) starts its validation. The future from setState is not awaited.
        entry.setDirty(true);
        entry.setIgnored(false);
        if (!entry.isTracked()) {
            entry.setState(EntryState.NEW);
        }
        this.setState(entry, EntryState.NEW);
        handled = true;
        return handled;
    }

    /**
     * Refuses an entry with no context. Otherwise it refuses only IGNORE on an AutoloadFiles entry
     * that is not DELETED.
     */
    public static boolean canHandle(Style2 entry, EntryAction entryAction) {
        EntryInfo entryInfo = entry.getContext();
        if (entryInfo == null) {
            return false;
        }
        return entryInfo.getType() != ElementType4.AutoloadFiles || entryAction != EntryAction.IGNORE || entry.getState() == EntryState.DELETED;
    }

    /**
     * Acts on the given state but does not store it on the entry. In normal mode, NEW or OUTDATED
     * revalidate, DELETED removes the entry and gives true, and other states only log. A deleted
     * entry always has validation started. Every path except a removal or a run validation gives
     * false.
     */
    public CompletableFuture<Boolean> setState(Style2 entry, EntryState entryState) {
        boolean normal = EntryTable2.isNormalMode();
        boolean handleFile = false;
        boolean revalidate = false;
        boolean remove = false;
        // Without the breaks of normal mode, each case falls into the next, so in test mode NEW
        // and OUTDATED also remove the entry.
        switch (EntryTable2.stateOrdinalMap()[entryState.ordinal()]) {
            case 2:
            case 4:
                handleFile = true;
                revalidate = true;
                if (normal) {
                    break;
                }
                // falls through
            case 5:
                handleFile = true;
                remove = true;
                if (normal) {
                    break;
                }
                // falls through
            default:
                Log.logger.debug(new StringBuilder(strings[9]).append(entryState).toString());
        }
        if (entry.isDeleted()) {
            handleFile = true;
        }
        if (handleFile) {
            ItemActions.startValidation(entry, entry.getPath(), true);
        }
        if (remove) {
            this.removeEntry(entry);
            return CompletableFuture.completedFuture(true);
        }
        if (revalidate) {
            entry.reset();
            Date date = entry.getDate(false);
            // Validation runs only for an entry with a date that is not the same as the epoch
            // date; otherwise a warning is logged and the future gives false.
            if (date != null && !CollectionUtil.isSameDate(date, new Date(0L))) {
                return ItemActions.runValidation(ItemActions.getItem(entry), entry, this.context);
            }
            Log.logger.warn(strings[3], entry.getPath());
            return CompletableFuture.completedFuture(false);
        }
        return CompletableFuture.completedFuture(false);
    }

    /**
     * Finds the entry by analysis identity and does nothing if none matches. Otherwise it applies
     * OUTDATED, sets the export flag only when the analysis title is not empty, and clears the
     * SHARE property.
     */
    public void markOutdated(@Nullable2 Analysis2 analysis, @NonNull ExportType exportType) {
        Style2 entry = this.findEntryByHandle(analysis);
        if (entry == null) {
            return;
        }
        entry.applyState(EntryState.OUTDATED);
        if (!"".equals(analysis.getTitle())) {
            analysis.setExportState(exportType, true);
        }
        analysis.setProperty(Property2.SHARE, (Object) null);
    }

    /**
     * The entries of the table recorded under the configuration; deleted entries only with withDeleted, hidden
     * ones only with withHidden.
     */
    public List<Style2> query(AppConfig config, boolean withDeleted, boolean withHidden) {
        List<Style2> result = new ArrayList<>();
        for (Style2 entry : this.entries) {
            // Configs are compared by identity, not by equals.
            if (entry.getConfig() != config) {
                continue;
            }
            if ((entry.isDeleted() && !withDeleted) || (entry.isHidden() && !withHidden)) {
                continue;
            }
            result.add(entry);
        }
        return result;
    }

    /**
     * The consumer runs on a snapshot, so it may add or remove entries without
     * ConcurrentModificationException; such changes are not seen by this walk.
     */
    public void forEachEntry(@NonNull Consumer<Style2> consumer) {
        boolean test = EntryTable2.isTestMode();
        Iterator<Style2> iterator = this.entries.iterator();
        boolean checkNext = !test;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            consumer.accept(iterator.next());
        }
    }

    // Case numbers for the switches on EntryState; constants missing at runtime are skipped.
    static int[] stateOrdinalMap() {
        // Two threads may both build the array; the results are equal and the last write wins, so
        // no locking is needed.
        int[] stateOrdinalMapArray = stateIndexes;
        if (stateOrdinalMapArray != null) {
            return stateOrdinalMapArray;
        }
        // Slots not set stay 0, which no switch case matches, so those states take the default
        // branch.
        stateOrdinalMapArray = new int[EntryState.values().length];
        try {
            stateOrdinalMapArray[EntryState.NEW.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateOrdinalMapArray[EntryState.UNDEFINED.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateOrdinalMapArray[EntryState.UP_TO_DATE.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateOrdinalMapArray[EntryState.OUTDATED.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateOrdinalMapArray[EntryState.DELETED.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            stateOrdinalMapArray[EntryState.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        stateIndexes = stateOrdinalMapArray;
        return stateOrdinalMapArray;
    }

    // Case numbers for the switches on EntryAction; constants missing at runtime are skipped.
    static int[] actionOrdinalMap() {
        // Built and cached in the same way as stateOrdinalMap; unset slots stay 0 and take default
        // in handleAction.
        int[] actionOrdinalMapArray = actionIndexes;
        if (actionOrdinalMapArray != null) {
            return actionOrdinalMapArray;
        }
        actionOrdinalMapArray = new int[EntryAction.values().length];
        try {
            actionOrdinalMapArray[EntryAction.SUBSCRIBE.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            actionOrdinalMapArray[EntryAction.UNKNOWN.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            actionOrdinalMapArray[EntryAction.UPDATE.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            actionOrdinalMapArray[EntryAction.IGNORE.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        actionIndexes = actionOrdinalMapArray;
        return actionOrdinalMapArray;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isNormalMode() {
        // Always the inverse of isTestMode; loops start their end check at once only in this mode.
        return !EntryTable2.isTestMode();
    }

    /** Set while the tables are filled a second time; off unless set. */
    private static boolean secondRun;

    public static boolean isSecondRun() {
        return secondRun;
    }

    public static void setSecondRun(boolean value) {
        secondRun = value;
    }

    /** Reads all tracked entries again. */
    public void refresh() {
        // Passing true also reruns setState for every visible entry; the future from that is not
        // awaited.
        refreshAll(true);
    }

    /** Acts on the item as the user chose (see handleAction); an item that is not a tracked entry is left. */
    public boolean applyAction(Context4 item, EntryAction entryAction) {
        // Anything that is not a Style2 gives false without calling handleAction.
        return item instanceof Style2 entry && handleAction(entry, entryAction);
    }
}
