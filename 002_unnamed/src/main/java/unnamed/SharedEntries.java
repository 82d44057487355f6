package unnamed;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shared documents of a session. Publishing a message or a state on a document writes it to the document's
 * record, where the other users of the shared file read it.
 */
public class SharedEntries {

    /**
     * Loops in find and refresh walk a snapshot, so removing or replacing entries inside them
     * doesn't throw.
     */
    private final List<Context4> entries = new CopyOnWriteArrayList<>();

    public List<Context4> getEntries() {
        // A copy: later adds and removals don't show in it, and it cannot be changed.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public void add(Context4 entry) {
        // No nulls and no duplicates by equals.
        if (entry != null && !entries.contains(entry)) {
            entries.add(entry);
        }
    }

    /** Keeps the entry among the shared entries and writes its record. */
    public void update(Context4 entry) {
        if (entry == null) {
            return;
        }
        add(entry);
        // Added before saving, so an entry whose save fails stays listed.
        save(entry);
    }

    /** Writes the message of the item (its title and lines) as the comment of the entry's record. */
    public void publish(Context4 entry, ActionResult item) {
        if (entry == null || item == null) {
            return;
        }
        add(entry);
        List<String> lines = new ArrayList<>();
        if (item.getTitle() != null) {
            lines.add(item.getTitle());
        }
        lines.addAll(item.getItems());
        // Title first, then the lines, one per line: title "T" with items "a", "b" gives
        // "T\na\nb".
        entry.setComment(String.join("\n", lines));
        entry.setModificationDate(new Date());
        save(entry);
    }

    /** Writes the state into the entry's record. */
    public void publishState(Context4 entry, EntryState state) {
        if (entry == null) {
            return;
        }
        add(entry);
        entry.setEntryState(state);
        save(entry);
    }

    /** The entry of the shared file (or of the record) at the path; null if there is none. */
    public Context4 find(Path path) {
        if (path == null) {
            return null;
        }
        Path wanted = path.toAbsolutePath().normalize();
        for (Context4 entry : entries) {
            String file = entry.getFilePath();
            // Either path may match, both made absolute and normalised first; the first matching
            // entry wins.
            if ((file != null && Path.of(file).toAbsolutePath().normalize().equals(wanted))
                    || (entry.getPath() != null && entry.getPath().toAbsolutePath().normalize().equals(wanted))) {
                return entry;
            }
        }
        return null;
    }

    /** Reads the records of the entries again; an entry whose record is gone is dropped. */
    public void refresh() {
        for (Context4 entry : entries) {
            Path record = entry.getPath();
            if (record == null || !Files.exists(record)) {
                entries.remove(entry);
                continue;
            }
            Context4 reloaded = Context4.load(record);
            if (reloaded != null) {
                // Replaced at its index, keeping the order; when reloading yields null the old
                // entry stays.
                entries.set(entries.indexOf(entry), reloaded);
            }
        }
    }

    private static void save(Context4 entry) {
        try {
            entry.persist();
        } catch (UncheckedIOException e) {
            Log.logger.error("entry not saved: " + entry.getPath() + ": " + e.getMessage());
        }
    }
}
