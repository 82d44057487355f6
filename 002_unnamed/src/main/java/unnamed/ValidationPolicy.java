/*
 * Declares the ownership check and the export-state lookup for a table entry.
 */
package unnamed;

public interface ValidationPolicy {
	
	boolean isOwnedBy(Context4 entry);
	
	ExportType getState(Context4 entry);

}
