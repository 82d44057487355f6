package unnamed;

import java.io.PrintWriter;

/**
 * Writes a report of its state to a writer.
 */
interface ReportWriter2 {

	/**
	 * Only classes in this package can implement this interface.
	 */
	void writeReport(PrintWriter writer);
}
