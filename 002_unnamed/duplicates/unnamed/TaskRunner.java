/*
 * Applies one scale-and-offset transform to a target and reports progress on an optional
 * background task. create builds the progress listener, taking its owner from the app context when
 * one exists. run handles an Analysis2 target by first transforming a loaded result when cancel is
 * set, then transforming each active item, splitting the progress budget ratio among them.
 * Otherwise it transforms the target as a Mesh. Between steps it checks the task's panel for
 * cancellation.
 */
package unnamed;

public class TaskRunner{

	public static BackgroundTask create(final ActiveTarget target, final boolean cancellable, final float scale, final double dx, final double dy){
		final AppContext2 ctx = AppContext2.getInstance();

		return new ProgressListenerImpl(ctx != null ? ctx.getOwner() : null, target, cancellable, scale, dx, dy);
	}

	public static void run(final ActiveTarget target, final boolean cancel, final float scale, final double dx, final double dy, BackgroundTask task, final float ratio, final boolean flag){
		final int mode = MainFrame.getMode();
		final ProgressPanel panel = task != null ? task.getPanel() : null;

		// Starting progress: every later setProgress adds to it, so progress moves from this value
		// up to this value plus ratio.
		final int progress = task != null ? task.getProgress() : 0x0;
		final Counter cx = new Counter();

		if(target instanceof Analysis2) {
			final Analysis2 arg = (Analysis2)target;

			arg.forEachItem((item) -> {
				if(!item.isRemoved()){
					if(!item.isDisabled()) {
						cx.increment();
					}
				}
			});

			final int size = cx.get();

			// An Analysis2 with no item that is both present and enabled leaves the task
			// untouched.
			if(size <= 0x0){
				return;
			}

			if(cancel){
				if(ProgressPanel.wasCancelled(panel)) {
					return;
				}

				Result3 res1 = null;

				try{
					res1 = ResultLoader.create(arg, null, true, false);
				}catch(final Exception ex){
					ex.printStackTrace();
				}

				if(ProgressPanel.wasCancelled(panel)){
					return;
				}

				if(res1 == null){
					return;
				}

				final Result3 res = ResultLoader.find(res1.getArea(), SimpleLogger.INSTANCE);

				if(res == null){
					return;
				}

				res.transform(scale, dx, dy, task, ratio, flag);

				if(mode != 0x0) {
					return;
				}
			}

			// Each active item gets an equal share of ratio. With ratio 0.5, 4 items and progress
			// 10, the task reads 10.125, 10.25, 10.375 and 10.5.
			final float delta = ratio / size;
			final Counter c2 = new Counter();

			arg.forEachItem((item) -> {
				// This return ends only this item's callback, so each remaining item still reaches
				// this check and is skipped.
				if(ProgressPanel.wasCancelled(panel)){
					return;
				}

				if(!item.isDisabled()){
					if(!item.isRemoved()){
						item.transform(scale, dx, dy, null, 0.0F, flag);

						c2.increment();

						if(task != null){
							final float run = (delta * c2.get()) + progress;

							task.setProgress(Float.valueOf(run));
						}
					}
				}
			});

			if(mode != 0x0) {
				return;
			}

			if(ProgressPanel.wasCancelled(panel)){
				return;
			}
		}else if(ProgressPanel.wasCancelled(panel)){
			return;
		}

		// Reached by non-Analysis2 targets and by Analysis2 targets in mode 0, so target must be a
		// Mesh here.
		final Mesh mesh = (Mesh)target;

		if(!mesh.isDisabled()){
			if(!mesh.isRemoved()){
				mesh.transform(scale, dx, dy, task, ratio, flag);
			}
		}

		if(task != null){
			task.setProgress(Float.valueOf(ratio + progress));
		}
	}
}
