package unnamed;

/**
 * An entry of a schedule project that is shown and stored under an identifier: its project, the name
 * and status shown for it, its identifier text and kind, and how it is written to a schedule file.
 */
public interface Identified {

    Group3 getProject();

    String getDisplayName();

    String getStatusText();

    /**
     * The text the entry is shown and stored under; getKind gives its kind.
     */
    String getIdentifier();

    String getKind();

    /** True when the entry is assigned to the item. */
    boolean isAssignedTo(Item5 item);

    /** Paints (when paint is set) the entry's label in its chart row; true when the point u falls on it. */
    boolean paintLabel(boolean paint, geometry.Point3 u, java.awt.Graphics2D g, java.util.Calendar base, Layout2 v,
            NodeState2 m, int left);

    /** Paints (when paint is set) the entry's bar in its chart row; true when the point u falls on it. */
    boolean checkHit(boolean paint, geometry.Point3 u, java.awt.Graphics2D g, java.util.Calendar base, Layout2 v,
            NodeState2 m, int left);

    /** Writes the entry to the stream; false when it has nothing to write. */
    boolean writeTo(java.io.DataOutputStream outputStream);
}
