package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records of the watched files, by path, written to a journal file one line a record (see
 * {@link FileRecord#formatLine(String)}) when flushed.
 */
public class ItemStore2 {

    private final Path journal;
    /**
     * Keyed by absolute, normalized path. Replacing a record keeps the key's first insertion
     * place, so the journal order stays stable.
     */
    private final Map<Path, FileRecord> records = new LinkedHashMap<>();
    private boolean dirty;

    public ItemStore2(Path journal) {
        this.journal = journal;
    }

    public synchronized void add(FileRecord record) {
        // Relative and absolute spellings of one file map to the same key, and a second record for
        // that path replaces the first.
        records.put(record.getPath().toAbsolutePath().normalize(), record);
        dirty = true;
    }

    public synchronized FileRecord findItem(Path path) {
        return records.get(path.toAbsolutePath().normalize());
    }

    public synchronized List<FileRecord> getItems() {
        return new ArrayList<>(records.values());
    }

    /** sets the record's status and keeps the record */
    public synchronized void updateStatus(FileRecord record, FileStatus status) {
        record.setStatus(status);
        // Adding the record again marks the store dirty, so the next flush writes the new status.
        add(record);
    }

    /** logs the record to the event and keeps the record */
    public synchronized void notifyRecord(FileRecord record, EventRecord event) {
        event.logInfo(record.formatLine(""));
        add(record);
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    /** writes the records to the journal file when they changed */
    public synchronized void flush() {
        if (!dirty || journal == null) {
            return;
        }
        // The default options create or truncate the file, so each flush rewrites the whole
        // journal.
        try (BufferedWriter out = Files.newBufferedWriter(journal, StandardCharsets.UTF_8)) {
            for (FileRecord record : records.values()) {
                out.write(record.formatLine(""));
                out.newLine();
            }
            // Cleared only after every line is written; if a write throws, the store stays dirty
            // and a later flush tries again.
            dirty = false;
        } catch (IOException e) {
            Log.logger.error("cannot write " + journal, e);
        }
    }
}
