package unnamed;

import java.io.PrintWriter;

class NullReportWriter implements ReportWriter {

	@Override
	public void writeReport(PrintWriter writer) {
		return;
	}
}
