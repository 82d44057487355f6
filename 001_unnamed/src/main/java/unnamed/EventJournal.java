package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The journal of changes to shared files: each change (creation, modification, validation...) of a file record
 * is taken as an entry, published into the journal and closed when its handling is done; free notes are kept
 * alongside.
 */
public class EventJournal {

    /** One journal entry: a change of one file record, with its time, comment and messages. */
    public static class Entry implements EventRecord {
        private final ChangeType2 type;
        private final FileRecord record;
        /**
         * The time is taken when the entry is made, not when it is published or closed.
         */
        private final long time = System.currentTimeMillis();
        private final List<String> messages = new ArrayList<>();
        private String comment;
        private boolean closed;

        Entry(ChangeType2 type, FileRecord record) {
            this.type = type;
            this.record = record;
        }

        public ChangeType2 getType() {
            return type;
        }

        public FileRecord getRecord() {
            return record;
        }

        public long getTime() {
            return time;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public boolean isClosed() {
            return closed;
        }

        @Override
        public void setMessage(String message) {
            messages.add(message);
        }

        @Override
        public void logInfo(String message) {
            messages.add(message);
        }

        @Override
        public List<String> getNames() {
            // A copy, so callers cannot change the entry's messages through it.
            return new ArrayList<>(messages);
        }

        @Override
        public void finish() {
            // Only marks the entry closed; messages are still accepted afterwards.
            closed = true;
        }
    }

    private final List<EventRecord> published = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();

    /** Takes a new entry for a change of the given file record; it joins the journal when published. */
    public EventRecord detach(ChangeType2 type, FileRecord record) {
        // The entry is not published here; getEntries shows it only after publish.
        return new Entry(type, record);
    }

    /** Takes a new entry that stands for a named source (a free entry, no file record); it joins the journal when added. */
    public EventRecord createRecord(String name) {
        // A free entry has no type and no record; the name is kept as its comment.
        Entry entry = new Entry(null, null);
        entry.setComment(name);
        return entry;
    }

    public void addRecord(EventRecord record) {
        publish(record);
    }

    public synchronized void publish(EventRecord entry) {
        // Publishing the same entry twice keeps one copy in the journal; null is ignored.
        if (entry != null && !published.contains(entry)) {
            published.add(entry);
        }
    }

    /** Ends an entry's handling. */
    public void close(EventRecord entry) {
        // An entry can be closed whether or not it was published.
        if (entry != null) {
            entry.finish();
        }
    }

    /** Adds a note made of the given parts and returns its text. */
    public synchronized String build(Object[] parts) {
        StringBuilder text = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // A null part is appended as "null". Null or empty parts still store and log an
                // empty note.
                text.append(part);
            }
        }
        String note = text.toString();
        notes.add(note);
        Log.logger.info(note);
        return note;
    }

    public synchronized List<EventRecord> getEntries() {
        // A copy, so entries published later do not show in a list already returned.
        return Collections.unmodifiableList(new ArrayList<>(published));
    }

    public synchronized List<String> getNotes() {
        return Collections.unmodifiableList(new ArrayList<>(notes));
    }
}
