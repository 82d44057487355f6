package unnamed;

/**
 * An entry of a schedule project that is shown and stored under an identifier: its project, the name
 * and status shown for it, its identifier text and kind, and how it is written to a schedule file.
 */
public interface Identified {

    Group3 getProject();

    String getDisplayName();

    String getStatusText();

    String getIdentifier();

    String getKind();

    /** True when the entry is assigned to the item. */
    boolean isAssignedTo(Item5 item);

    /** Writes the entry to the stream; false when it has nothing to write. */
    boolean writeTo(java.io.DataOutputStream outputStream);
}
