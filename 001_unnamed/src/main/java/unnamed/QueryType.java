package unnamed;

/**
 * Kinds of statements a connection keeps: plain statements for simple queries, and the prepared
 * statement that updates (deletes and re-inserts) records.
 */
public enum QueryType implements Printable {
    /**
     * SIMPLE serves every plain query, and UPDATE_DE is the single prepared one.
     */
    SIMPLE,
    UPDATE_DE
}
