package unnamed;

/**
 * A named view of the project tree's columns, kept in maps by its name.
 */
public class ColumnView implements ActionProvider {

    /** Name given to a view that wasn't named. */
    private static final String DEFAULT_NAME = "View";

    /**
     * The menu marker; unset (null) by default: the tree menu then checks its column bounds before each column and
     * a left click does not go on to the right-click handling.
     */
    private static volatile String marker;

    /** Diagnostic flag of the views' menus; 0 while diagnostics are off. */
    private static volatile int flag;

    private String name;

    /** The accounts shown in the view, in their order. */
    private final java.util.List<Account> accounts = new java.util.ArrayList<>();

    public ColumnView() {
        this(DEFAULT_NAME);
    }

    public ColumnView(String name) {
        this.name = name;
    }

    public java.util.List<Account> getAccounts() {
        // Returns the live list, not a copy; update() clears and refills it, and callers holding
        // the list see the change.
        return accounts;
    }

    /** Same as {@link #getAccounts()}: the instances the view's tree node lists. */
    public java.util.List<Account> getInstances() {
        return getAccounts();
    }

    public void addAccount(Account account) {
        // Null accounts are ignored.
        if (account != null) {
            accounts.add(account);
        }
    }

    /** Adds an account for a move of the given translation and turn (angle about the axis); returns it. */
    public Account addAccount(int index, org.jogamp.vecmath.Tuple3f translation, double angle, String axis, long amount,
            String note) {
        Account account = new Account(index, translation, angle, axis, amount, note);
        addAccount(account);
        return account;
    }

    /** The view's menu: open, edit, remove, export and delete the view. */
    @Override
    public java.util.List<MenuEntry2> createActions(MouseTarget target) {
        return ContextMenus3.buildExtendedMenu(target, AppContext4.getCurrent());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static String defaultName() {
        return DEFAULT_NAME;
    }

    public static String getMarker() {
        return marker;
    }

    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    // ---------------------------------------------------------------- the path drawn in the view

    /** One move of the path: a turn by angle about axis through pivot, then the move offset. */
    private static final class Motion {
        final int index;
        final org.jogamp.vecmath.Vector3f offset;
        final double angle;
        final org.jogamp.vecmath.Vector3f axis;
        final org.jogamp.vecmath.Point3f pivot;
        final int duration;
        final String label;

        Motion(int index, org.jogamp.vecmath.Tuple3f offset, double angle, org.jogamp.vecmath.Tuple3f axis,
                org.jogamp.vecmath.Tuple3f pivot, int duration, String label) {
            this.index = index;
            // The tuples are copied, so later changes to the caller's objects don't move the path;
            // null reads as zero.
            this.offset = offset != null ? new org.jogamp.vecmath.Vector3f(offset) : new org.jogamp.vecmath.Vector3f();
            this.angle = angle;
            this.axis = axis != null ? new org.jogamp.vecmath.Vector3f(axis) : new org.jogamp.vecmath.Vector3f();
            this.pivot = pivot != null ? new org.jogamp.vecmath.Point3f(pivot) : new org.jogamp.vecmath.Point3f();
            this.duration = duration;
            this.label = label;
        }

        /** The part t (0 to 1) of the move as a matrix. */
        geometry.Matrix4 partial(double t) {
            geometry.Matrix4 m = new geometry.Matrix4();
            m.setIdentity();
            // A zero axis or a zero angle leaves the identity, because a zero axis has no
            // direction to turn about.
            if (axis.length() > 0.0F && angle != 0.0) {
                // The angle scales with t: t = 0.5 gives half the turn.
                m.set(new org.jogamp.vecmath.AxisAngle4d(axis.x, axis.y, axis.z, angle * t));
            }
            // turn about the pivot: p' = R (p - pivot) + pivot + t * offset
            org.jogamp.vecmath.Point3d turned = new org.jogamp.vecmath.Point3d(pivot);
            // The rotated pivot is moved back onto the pivot, so the turn is about the pivot. For
            // a half turn about z through (1,0,0), the origin goes to (2,0,0).
            m.transform(turned);
            m.m03 = pivot.x - turned.x + t * offset.x;
            m.m13 = pivot.y - turned.y + t * offset.y;
            m.m23 = pivot.z - turned.z + t * offset.z;
            return m;
        }
    }

    /**
     * Moves stay in the order they were added until prepare() sorts them.
     */
    private final java.util.List<Motion> motions = new java.util.ArrayList<>();

    /** Placement at the start of each move, filled by {@link #update()}. */
    private final java.util.List<geometry.Matrix4> starts = new java.util.ArrayList<>();

    /**
     * Adds a move of the path: a turn by angle radians about axis through pivot, then the move offset;
     * it lasts duration milliseconds. Moves are ordered by index.
     */
    public void drawJoint(int index, org.jogamp.vecmath.Tuple3f offset, double angle, org.jogamp.vecmath.Tuple3f axis,
            org.jogamp.vecmath.Tuple3f pivot, int duration, String label) {
        motions.add(new Motion(index, offset, angle, axis, pivot, duration, label));
    }

    /** Orders the moves by their index; where each move starts is computed again when next asked. */
    public void prepare() {
        // The sort is stable, so moves with the same index keep the order they were added in.
        motions.sort(java.util.Comparator.comparingInt(m -> m.index));
        // Clearing starts makes interpolate rebuild them, because its size no longer matches the
        // number of moves.
        starts.clear();
    }

    /** Rebuilds the steps of the view from its moves, and where each move starts. */
    public void update() {
        // Accounts added through addAccount are dropped; the steps are rebuilt from the moves
        // alone.
        accounts.clear();
        starts.clear();
        geometry.Matrix4 placed = new geometry.Matrix4();
        placed.setIdentity();
        for (int i = 0; i < motions.size(); i++) {
            Motion m = motions.get(i);
            // A copy of the placement taken before this move is applied; that placement is where
            // the move starts.
            starts.add(new geometry.Matrix4(placed));
            // The axis is stored as its text form.
            Account step = new Account(i, m.offset, m.angle, String.valueOf(m.axis), m.duration, m.label);
            // An empty label is stored as null.
            step.setLabel(m.label != null && !m.label.isEmpty() ? m.label : null);
            accounts.add(step);
            geometry.Matrix4 next = m.partial(1.0);
            next.mul(placed);
            placed = next;
        }
    }

    /** The steps of the path, as {@link #update()} made them. */
    public java.util.List<Account> getSteps() {
        return accounts;
    }

    /** Total length of the path's moves in milliseconds. */
    public long getDuration() {
        long total = 0;
        for (Motion m : motions) {
            // Summed in a long, so many long moves cannot overflow an int.
            total += m.duration;
        }
        return total;
    }

    /**
     * The placement after the steps before step and the part t (0 to 1) of step; the identity for a
     * view without steps. Call {@link #update()} first.
     */
    public geometry.Matrix4 interpolate(int step, float t) {
        if (motions.isEmpty()) {
            geometry.Matrix4 identity = new geometry.Matrix4();
            identity.setIdentity();
            return identity;
        }
        // Rebuilt when the moves changed since the last update, for example after prepare(); this
        // also replaces the steps.
        if (starts.size() != motions.size()) {
            update();
        }
        // The step is clamped: -1 acts as 0, and a step past the end acts as the last step.
        int i = Math.max(0, Math.min(step, motions.size() - 1));
        // t is clamped to 0 to 1, so t = 1.5 stays at the end of the move.
        geometry.Matrix4 result = motions.get(i).partial(Math.max(0.0F, Math.min(1.0F, t)));
        result.mul(starts.get(i));
        return result;
    }

    @Override
    public String toString() {
        return name;
    }

    // ---------------------------------------------------------------- export

    /** The file the view is exported to unless another is chosen: its name, in the current folder. */
    public String getPath() {
        // A null or blank name gives "View".
        return name != null && !name.isBlank() ? name : DEFAULT_NAME;
    }

    /**
     * Writes the view: the format and version given, the view's name and the number of its steps, then each step
     * (index, label, move x y z, turn, axis, amount, and its note with withNotes). A transform, when given, is
     * applied to the moves; a filter, when given, keeps only the steps it accepts.
     */
    public void export(CountingDataOutput out, String format, String version, geometry.Matrix4dExt transform,
            boolean withNotes, java.util.function.Predicate<Account> filter) throws java.io.IOException {
        java.util.List<Account> steps = new java.util.ArrayList<>();
        for (Account account : accounts) {
            if (filter == null || filter.test(account)) {
                steps.add(account);
            }
        }
        // A null format or version is written as "", so every field is always present.
        out.writeUTF(format != null ? format : "");
        out.writeUTF(version != null ? version : "");
        out.writeUTF(getPath());
        // The count covers only the steps the filter kept, so a reader knows how many records
        // follow.
        out.writeInt(steps.size());
        for (Account step : steps) {
            // The position is copied, so the transform leaves the step's own position unchanged.
            org.jogamp.vecmath.Point3f move = new org.jogamp.vecmath.Point3f(step.getPosition());
            if (transform != null) {
                transform.transform(move);
            }
            out.writeInt(step.getIndex());
            out.writeUTF(step.getLabel() != null ? step.getLabel() : "");
            out.writeFloat(move.x);
            out.writeFloat(move.y);
            out.writeFloat(move.z);
            out.writeDouble(step.getAngle());
            out.writeUTF(step.getAxis() != null ? step.getAxis() : "");
            out.writeLong(step.getAmount());
            // Nothing in the output records withNotes, so a reader must know whether each record
            // ends with a note.
            if (withNotes) {
                out.writeUTF(step.getNote() != null ? step.getNote() : "");
            }
        }
        out.flush();
    }
}
