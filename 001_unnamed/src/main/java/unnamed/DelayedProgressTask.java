/*
 * Background task that advances progress in a fixed number of steps, sleeping a set delay for each
 * step, and can be paused and resumed.
 */
package unnamed;

import javax.swing.JTable;

public class DelayedProgressTask extends BackgroundTask {

	private int delayMillis, totalSteps;

	public DelayedProgressTask(ProgressPanel p, int delay, int iterations, JTable parent, int panelCount) {
		super(p);
		delayMillis = delay;
		totalSteps = iterations;
		pausable = true;
	}

	@Override
	public Integer doInBackground() {
		int stepCount = 0;
		int m = ProgressTask.getMode();
		super.doInBackground();
		// a non-zero mode runs the first pass before checking the limit
		boolean firstPass = m != 0;
		// In mode zero the loop ends after totalSteps counted steps or on cancel; a paused round
		// sleeps one second and counts no step.
		while (firstPass || (stepCount < totalSteps && !isCancelled())) {
			firstPass = false;
			if (isPaused()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.Logs.debug(Log.describe(e));
				}
				continue;
			} else {
				stepCount += 1;
			}
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				// An interrupt during the step delay ends the task early only in mode zero.
				if (m == 0)
					return delayMillis * totalSteps;
			}
			// Progress is the share of steps done, e.g. step 3 of 8 gives 100*3/8 = 37.
			addProgress(100 * stepCount / totalSteps);
			if (m != 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.Logs.debug(Log.describe(e));
				}
			}
		}
		return delayMillis * totalSteps;
	}

}
