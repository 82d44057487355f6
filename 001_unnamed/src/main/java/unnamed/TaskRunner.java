/*
 * Runs a processing step over an ActiveModel and reports percentages to a ProgressTask. createTask
 * wraps a model in a PipelineTask tied to the current document, if there is one. For a FileNode,
 * applyTo either hands the work to a resolved Source or processes the active children one by one,
 * each with an equal share of the span. After that, or for any other model, it processes the
 * target itself, and it stops early whenever the progress panel reports done.
 */
package unnamed;

// Runs a processing step on a model, or on each of its children, and reports progress
public class TaskRunner {

	public static ProgressTask createTask(ActiveModel parentModel, boolean track,
			float symbolScale, double distance, double pathOffset) {
		// With no current context the task gets a null document.
		AppContext3 appContext = AppContext3.getCurrent();
		return new PipelineTask(appContext != null ? appContext.getDocument() : null,
				parentModel, track, symbolScale, distance, pathOffset);
	}

	public static void applyTo(ActiveModel target, boolean trackProgress,
			float symbolScale, double distance, double pathOffset,
			ProgressTask onFinish, float progressSpan,
			boolean isParentDocument) {
		Diagnostics[] resourceNames = MainFrame2.getNsCache();
		ProgressPanel progressPanel = onFinish != null ? onFinish.getPanel() : null;
		// basePct is the task's progress when the call starts; later reports add to it rather than
		// to the running value.
		int startPct = onFinish != null ? onFinish.getPercentDone() : 0;

		final int basePct = startPct;

		if (target instanceof FileNode) {
			// Count the children that are neither skipped nor paused
			final Counter2 indexedCount = new Counter2();
			FileNode node = (FileNode) target;
			node.forEachNode(item -> {
				if (!item.isSkipped() && !item.isPaused()) {
					indexedCount.increment();
				}
			});
			int count = indexedCount.count();
			// No active children means no work and no progress report.
			if (count <= 0) return;
			else if (trackProgress) {
				if (ProgressPanel.isPanelDone(progressPanel)) return;
				Source resource = null;
				try {
					resource = SourceLookup.find(node, null, true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ProgressPanel.isPanelDone(progressPanel)) return;
				if (resource == null) return;
				Node root = resource.getRoot();
				Source resourceB = SourceLookup.find(root, SourceResolver.DEFAULT);
				if (resourceB == null) return;
				// With tracking on, the resolved Source processes the tree with the caller's task
				// and span; a failed lookup or a finished panel ends the call without a report.
				resourceB.process(symbolScale, distance, pathOffset, onFinish, progressSpan,
					isParentDocument);
				if (resourceNames != null) return;
			}
			// The progress span is shared evenly among the counted children
			float planetProgress = progressSpan / count;
			final Counter2 processed = new Counter2();
			node.forEachNode(item -> {
				// This return only skips the current child, so later children are still visited
				// but also skipped.
				if (ProgressPanel.isPanelDone(progressPanel)) {
					return;
				}
				if (item.isPaused() || item.isSkipped()) return;
				// Children get no task and a zero span, because this loop reports their progress
				// itself.
				item.process(symbolScale, distance, pathOffset, null, 0.0f, isParentDocument);
				processed.increment();
				if (onFinish != null) {
					onFinish.addProgress(Float.valueOf((float)((float)basePct + (float)processed.count() * planetProgress)));
				}
			});
			if (resourceNames != null) return;
		}
		if (ProgressPanel.isPanelDone(progressPanel)) return;
		// The target must be an Entity2 here, or the cast throws ClassCastException.
		Entity2 unit = (Entity2) target;
		if (!unit.isPaused() && !unit.isSkipped()) {
			unit.process(symbolScale, distance, pathOffset, onFinish, progressSpan, isParentDocument);
		}
		// The final report is basePct + progressSpan, even when the target was paused or skipped.
		if (null != onFinish) onFinish.addProgress(Float.valueOf((float)basePct + progressSpan));
	}

}
