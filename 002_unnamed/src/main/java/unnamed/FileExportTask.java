/*
 * Background task that writes the exporter's output to a target path. It publishes progress 0
 * before the export and 100 after it, then hides the progress panel's content if a panel exists.
 */
package unnamed;

import java.nio.file.Path;

class FileExportTask extends BackgroundTask {
	final Workspace owner;
	private final Exporter exporter;
	private final Path target;

	FileExportTask(Workspace workspace, ProgressPanel progressPanel, Exporter exporter, Path path) {
		super(progressPanel);
		owner = workspace;
		this.exporter = exporter;
		target = path;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		publish(0);
		exporter.export(target, this, true);
		int progress = Math.min(100, 100);
		reportProgress(progress);
		publish(progress);
		if (this.getProgressPanel() != null) {
			this.getProgressPanel().setContentVisible(false);
		}
		return null;
	}
}
