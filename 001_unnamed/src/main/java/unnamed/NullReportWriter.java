/*
 * Implements ReportWriter2 with a writeReport that writes nothing to its writer.
 */
package unnamed;

import java.io.PrintWriter;

class NullReportWriter implements ReportWriter2 {

	@Override
	public void writeReport(PrintWriter writer) {
		return;
	}
}
