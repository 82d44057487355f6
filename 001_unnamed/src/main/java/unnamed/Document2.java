package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * A document: its id, the tree of groups under its root group, the rights the user has on it, the frame it is shown
 * in with its zones, and its status. It is also the progress model of the work done on it: one step per zone.
 */
public class Document2 extends ProgressModel implements NodeContent {

    /** Rights on a document, combined as bits. */
    public static final int RIGHT_EDIT = 1;
    public static final int RIGHT_ADD = 2;
    public static final int RIGHT_CREATE = 4;
    public static final int RIGHT_MOVE = 8;
    public static final int ALL_RIGHTS = RIGHT_EDIT | RIGHT_ADD | RIGHT_CREATE | RIGHT_MOVE;

    /**
     * Ids start at 1 and are unique within the process, even across threads; ItemFactory.create
     * treats 0 as this document.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id;
    private final AppState root;
    private final Frame2 frame;
    private final List<Frame2> zones;
    /**
     * A new document grants every right, but a read-only one still grants none through hasRight.
     */
    private int rights = ALL_RIGHTS;
    private boolean readOnly;
    private boolean modified;
    private LocalizedString status;
    private final Geometry2.ChangeChannel events = new Geometry2.ChangeChannel();

    public Document2() {
        this(null, null);
    }

    public Document2(Frame2 frame, Frame2[] zones) {
        this.id = NEXT_ID.getAndIncrement();
        this.root = new AppState(this, "");
        this.frame = frame;
        // Copied into a new list, so later changes to the passed array do not reach zones.
        this.zones = zones == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(zones));
    }

    public long getId() {
        return id;
    }

    /** The channel that reports the changes of the document's structure. */
    public Geometry2.ChangeChannel getEvents() {
        return events;
    }

    /** The top group of the document. */
    public AppState getRoot() {
        return root;
    }

    public AppState getRootGroup() {
        return root;
    }

    public AppState getAppState() {
        return root;
    }

    public Frame2 getFrame() {
        return frame;
    }

    public List<Frame2> getZones() {
        return zones;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    /** Whether the user has all the given rights (bits of RIGHT_*); a read-only document grants none. */
    public boolean hasRight(int right) {
        // All the requested bits must be set. With rights 1, hasRight(RIGHT_EDIT | RIGHT_MOVE) is
        // false. Asking for 0 is true unless the document is read-only.
        return !readOnly && (rights & right) == right;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public LocalizedString getStatus() {
        return status;
    }

    /** Keeps the status and reports it to the listener. */
    public void setStatus(LocalizedString status) {
        this.status = status;
        fire(status);
    }

    /** The top progress model above this document (the document itself when it has no parent). */
    public ProgressModel getProgressModel() {
        ProgressModel model = this;
        ProgressModel parent = model.getParentNode();
        // Also stops when a node is its own parent, so that self-loop does not repeat forever.
        while (parent != null && parent != model) {
            model = parent;
            parent = model.getParentNode();
        }
        return model;
    }

    /** One step per zone, at least one. */
    @Override
    public int getTotal() {
        // A document without zones still counts one step.
        return Math.max(1, zones.size());
    }

    @Override
    public boolean tryAdvanceTo(int value) {
        // Progress never moves back; a value at or below the current count is refused.
        if (value <= getCount()) {
            return false;
        }
        // Capped at the total: with 3 zones, advancing to 5 sets the count to 3.
        return setCount(Math.min(value, getTotal()), null);
    }

    @Override
    public Frame2 getNode() {
        return frame;
    }

    /** Creates groups in the documents of the structure, starting from this one. */
    public ItemFactory getItemFactory() {
        return new ItemFactory();
    }

    /** Creates the groups of a document. */
    public final class ItemFactory {

        /**
         * Creates a plain group (type 0) of the given name under the root group of a document: this one when documentId
         * is 0 or its id, else the document of that id among those of the structure model. The data, if given, becomes
         * the group's selection target.
         *
         * @return the new group; null if no document has that id
         */
        public AppState create(String name, int type, long documentId, Object data) {
            // Only type 0 is accepted; any other type throws instead of returning null.
            if (type != 0) {
                throw new IllegalArgumentException("not a group type: " + type);
            }
            // 0 or this document's own id resolves here without a lookup.
            Document2 target = documentId == 0 || documentId == id ? Document2.this
                    : StructureModel.findDocument(documentId);
            if (target == null) {
                return null;
            }
            AppState group = new AppState(target, name);
            if (data != null) {
                group.setSelectionTarget(data);
            }
            target.getRootGroup().addChild(group);
            // Marks the target document as modified, and the target may not be this one.
            target.setModified(true);
            return group;
        }
    }

    /** Calls the action for every group of the document, the root first. */
    public void forEachNode(Consumer<AppState> action) {
        root.forEachGroup(action);
    }

    /** Calls the action for every entity of the file nodes of the document's groups. */
    public void forEachEntity(Consumer<Entity2> action) {
        forEachNode(group -> {
            FileNode node = group.getFileNode();
            if (node != null) {
                node.forEachEntity(action);
            }
        });
    }

    /** Calls the action for every element (entity) of the document. */
    public void forEachElement(Consumer<Object> action) {
        // Entities arrive in group order, the root group's first.
        forEachEntity(action::accept);
    }
}
