package unnamed;

import geometry.Transform;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A sequence of the 4D planning: a named group of items (its tracks) played between a start and
 * an end, placed by a transform, linked to the schedules it must fit in, and locked when it may no
 * longer be edited. The playback timer activates one sequence at a time. A click on it offers the
 * sequence's actions.
 */
public class Bond extends BaseItem implements DocumentListener2, ActionProvider {

    private final Object source;
    private String name = "";
    private String path = "";
    private Transform transform = new Transform();
    private SequenceType sequenceType = SequenceType.Sequenceur;
    private boolean locked;
    private boolean editable = true;
    private boolean active;
    private int kind;
    private final List<Scheduled> schedules = new ArrayList<>();

    /**
     * @param source what the sequence was made for (a project, a group...), may be null
     */
    public Bond(Object source) {
        this.source = source;
        // A sequence made from another sequence is attached to it through setBond.
        if (source instanceof Bond parent) {
            setBond(parent);
        }
    }

    /**
     * @param source the group the sequence belongs to
     * @param name the sequence's name
     * @param path where the sequence is exported
     * @param startMillis start of the sequence
     * @param transform placement of the sequence
     */
    public Bond(Object source, String name, String path, long startMillis, Transform transform) {
        this(source);
        setName(name);
        // A null path is stored as empty. While the path is empty, getPath answers the name
        // instead.
        this.path = path == null ? "" : path;
        setStartMillis(startMillis);
        setTransform(transform);
    }

    public Object getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getPath() {
        return path.isEmpty() ? name : path;
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        // A null transform is replaced by a new Transform, so getTransform never answers null.
        this.transform = transform == null ? new Transform() : transform;
    }

    public SequenceType getSequenceType() {
        return sequenceType;
    }

    public void setSequenceType(SequenceType sequenceType) {
        // A null type falls back to the same default as the field.
        this.sequenceType = sequenceType == null ? SequenceType.Sequenceur : sequenceType;
    }

    /** The start date of the sequence. */
    public Calendar getCalendar() {
        return getStart();
    }

    // ---------------------------------------------------------------- editing

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Whether the sequence may be changed: not locked and not marked read-only. */
    public boolean isEditable() {
        // Locking overrides the editable flag, so a locked sequence is never editable, whatever
        // setEditable was given.
        return editable && !locked;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    // ---------------------------------------------------------------- items

    /** Makes the item the sequence's first item and the sequence its owner. */
    public void setItem(BaseItem item) {
        // The item is removed before it is inserted, so it appears only once even if it was
        // already in the list.
        getItems().remove(item);
        getItems().add(0, item);
        item.setBond(this);
    }

    /** The item of the given name among the workspace's items; null if none has it. */
    public Item findItem(String name) {
        for (BaseItem item : getItems()) {
            // Only Item entries are compared, and a null name matches an item whose name is null.
            if (item instanceof Item && java.util.Objects.equals(((Item) item).getName(), name)) {
                return (Item) item;
            }
        }
        return null;
    }

    public void addItem(BaseItem item) {
        // An item is never listed twice, but it is attached to this sequence either way.
        if (!getItems().contains(item)) {
            getItems().add(item);
        }
        item.setBond(this);
    }

    public void addItems(Collection<? extends BaseItem> items) {
        for (BaseItem item : items) {
            addItem(item);
        }
    }

    /** The items played by the sequence itself (not the sequences it holds). */
    public List<BaseItem> getTracks() {
        List<BaseItem> tracks = new ArrayList<>();
        for (BaseItem item : getItems()) {
            // Nested sequences are filtered out, so only playable items remain.
            if (!(item instanceof Bond)) {
                tracks.add(item);
            }
        }
        return tracks;
    }

    /** Every item drawn as a row of the sequence: its tracks and those of the sequences it holds. */
    public List<BaseItem> getEntries() {
        List<BaseItem> entries = new ArrayList<>();
        for (BaseItem item : getSubItems()) {
            if (!(item instanceof Bond)) {
                entries.add(item);
            }
        }
        return entries;
    }

    /**
     * The tracks to play with this sequence: its own and those of the given sequences, each once.
     */
    public List<BaseItem> getEvents(List<Bond> sequences) {
        // Own tracks come first, then those of each given sequence in order. This sequence is
        // skipped if it is in the list, and tracks already present by equals are not added again.
        List<BaseItem> events = new ArrayList<>(getTracks());
        if (sequences != null) {
            for (Bond sequence : sequences) {
                if (sequence == this) {
                    continue;
                }
                for (BaseItem track : sequence.getTracks()) {
                    if (!events.contains(track)) {
                        events.add(track);
                    }
                }
            }
        }
        return events;
    }

    /**
     * Closes the sequence once its items are in: it starts with its earliest item and lasts until
     * its latest one ends.
     */
    public void finish() {
        List<BaseItem> entries = getEntries();
        // An empty sequence keeps its start and duration unchanged.
        if (entries.isEmpty()) {
            return;
        }
        // Items at 1000 lasting 500 and at 1200 lasting 100 give a start of 1000 and a duration of
        // 500, ending at 1500.
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        for (BaseItem item : entries) {
            first = Math.min(first, item.getMillis());
            // The end taken is the latest end, not the latest start, because an early item that
            // runs long can end last.
            last = Math.max(last, item.getMillis() + item.getDuration());
        }
        setStartMillis(first);
        setDuration(last - first);
    }

    /**
     * Places the items of the sequence with the given transform, or with the sequence's own when
     * null; the sequence keeps the transform when {@code keep} is set.
     */
    public void apply(Transform placement, boolean keep) {
        // Every Item entry receives this same Transform instance, as does the sequence when keep
        // is set.
        Transform t = placement != null ? placement : transform;
        if (keep) {
            setTransform(t);
        }
        for (BaseItem entry : getEntries()) {
            if (entry instanceof Item item) {
                item.setTransform(t);
            }
        }
    }

    // ---------------------------------------------------------------- schedules

    /** Links the sequence to a schedule it must fit in. */
    public void link(Scheduled schedule) {
        // Null and repeated schedules are ignored. The linking order is kept, so getScheduled
        // answers the first one linked.
        if (schedule != null && !schedules.contains(schedule)) {
            schedules.add(schedule);
        }
    }

    public void unlinkAll() {
        schedules.clear();
    }

    /** The schedule the sequence was first linked to, null if none. */
    public Scheduled getScheduled() {
        return schedules.isEmpty() ? null : schedules.get(0);
    }

    /** 0 when the sequence's items must stay inside its schedule, otherwise they move freely. */
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    // ---------------------------------------------------------------- playback

    public boolean isActive() {
        return active;
    }

    public void activate(boolean active) {
        this.active = active;
    }

    /** Shows the tracks of the sequence once the timer plays it. */
    public void onActivated() {
        // activate only sets the flag and does not call this or onDeactivated.
        for (BaseItem track : getTracks()) {
            track.setVisible(true);
        }
    }

    /** Hides the tracks of the sequence once the timer no longer plays it. */
    public void onDeactivated() {
        for (BaseItem track : getTracks()) {
            track.setVisible(false);
        }
    }

    /**
     * Follows the playback timer: while the sequence is active, a track is shown only while the
     * played time lies within it.
     *
     * @param start when playback started
     * @param time the time played now
     */
    public void timeChanged(long start, long time) {
        // An inactive sequence leaves its tracks' visibility as it was.
        if (!active) {
            return;
        }
        for (BaseItem track : getTracks()) {
            long from = track.getMillis();
            // Both ends are inclusive: a track at 1000 lasting 500 is shown from 1000 through
            // 1500.
            track.setVisible(time >= from && time <= from + track.getDuration());
        }
    }

    @Override
    public List<MenuEntry2> createActions(MouseTarget target) {
        return ContextMenus3.buildItemMenu(target, AppContext4.getCurrent());
    }

    // ---------------------------------------------------------------- export

    /**
     * Writes the sequence and its entries.
     *
     * @param format the format tag written first
     * @param version the format version written next
     * @param filter the entries to write, all when null
     * @param visibleOnly leave out hidden entries
     * @param progress told the share written so far, may be null
     */
    public void writeTo(DataOutputStream out, String format, String version, Predicate<BaseItem> filter,
            boolean visibleOnly, Consumer<Float> progress) throws IOException {
        // A null format or version is written as empty text. writeUTF throws
        // UTFDataFormatException for any string over 65535 encoded bytes.
        out.writeUTF(format == null ? "" : format);
        out.writeUTF(version == null ? "" : version);
        out.writeUTF(name);
        out.writeUTF(sequenceType.name());
        out.writeLong(getMillis());
        out.writeLong(getDuration());
        // Entries are filtered first, so the count written before them matches the records that
        // follow.
        List<BaseItem> written = new ArrayList<>();
        for (BaseItem entry : getEntries()) {
            if ((filter == null || filter.test(entry)) && (!visibleOnly || entry.isVisible())) {
                written.add(entry);
            }
        }
        out.writeInt(written.size());
        for (int i = 0; i < written.size(); i++) {
            BaseItem entry = written.get(i);
            // Entries that are not Items are written with an empty id and name.
            out.writeUTF(entry instanceof Item item ? item.getId() : "");
            out.writeUTF(entry instanceof Item item ? item.getName() : "");
            out.writeLong(entry.getMillis());
            out.writeLong(entry.getDuration());
            if (progress != null) {
                // With 4 entries, progress is told 0.25, 0.5, 0.75 and 1.0. With none, it is never
                // called.
                progress.accept((i + 1) / (float) written.size());
            }
        }
        out.flush();
    }

    /**
     * Reads a sequence as {@link #writeTo} writes it: format and version tags, name, type, start and duration, then
     * each entry's id, name, start and duration (read back as items of the sequence).
     *
     * @param source what the sequence is read for, as for {@link #Bond(Object)}
     */
    public static Bond readFrom(java.io.DataInputStream in, Object source) throws IOException {
        // The format and version tags are read only to move past them.
        in.readUTF();
        in.readUTF();
        Bond bond = new Bond(source);
        bond.setName(in.readUTF());
        String type = in.readUTF();
        // An unknown type name leaves the default type.
        for (SequenceType candidate : SequenceType.values()) {
            if (candidate.name().equals(type)) {
                bond.setSequenceType(candidate);
            }
        }
        bond.setStartMillis(in.readLong());
        bond.setDuration(in.readLong());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // Every entry is read back as an Item, whatever kind was written.
            Item item = new Item(bond);
            item.setId(in.readUTF());
            item.setName(in.readUTF());
            item.setStartMillis(in.readLong());
            item.setDuration(in.readLong());
            item.setBond(bond);
            bond.addItem(item);
        }
        return bond;
    }

    @Override
    public String toString() {
        return name;
    }
}
