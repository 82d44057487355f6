package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import geometry.Point22;
import geometry.Vector3dExt;

/**
 * Picks the textured sprites shown around a target element: a job run on a pick thread collects the sprites
 * near the point the target is seen at, sorts them and shows the nearest ones, hiding the rest. (The 002 part's
 * "Tool"; the build's Tool is the 001 tool of the transform toolbar.)
 */
public abstract class SpritePicker
{ 
	protected static final double OBLIQUE_LIMIT = 2.748893571891069;
	protected static final double HALF_PI = Math.PI / 2D;
	
	protected final Listenable host;

	protected Future<Boolean> task;

	/** Runs the pick jobs, one at a time, off the event thread. */
	private static final java.util.concurrent.ExecutorService EXECUTOR = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "sprite-picker");
		thread.setDaemon(true);
		return thread;
	});

	protected Element2 target;

	/** Whether a pick may run now */
	protected abstract boolean canRun();
	
	public static long lastHitTime = 0L;
	
	public static long lastMissTime = 0L;

	public boolean recentlyHit = false;

	public abstract void process(RenderContext2 ui);

	/**
	 * Invalidates and cancels the running job; on reset, also drops the target
	 */
	public void cancel(boolean reset)
	{
		// The counter is bumped before cancelling, so a running job comparing its captured counter
		// sees itself outdated even if it ignores the interrupt.
		bumpCounter();
		
		if (task!=null && !task.isDone())
		{
			task.cancel(true);
		}

		if (reset)
		{
			target = null;
			reset();
		}
	}


	public static void toggleDebug()
	{
		debugMode = !debugMode;
	}

	/** Shows the picked sprites in debug mode */
	protected static boolean debugMode = false;

	// =======================================
	
	/** Incremented to mark running jobs as outdated */
	private long counter = 0L;
	
	protected boolean isCounterAt(long theCounter)
	{
		return counter==theCounter;
	}
	
	/** Candidates collected by the last pick */
	private final List<AnimatedSprite> candidates = new ArrayList<>();
	
	// -----------------------------------------
	
	protected SpritePicker(Listenable host)
	{
		this.host = host;
	}
	
	// ======================================
	
	/**
	 * Picks the sprites at the target's current point while the host is marked busy
	 */
	public boolean tryUpdate()
	{
		if (host==null) return false;
		Element2 current = target;
		if (current==null) return false;
			
		if (!host.isReady()) return false;

		RenderContext view = host.getPicker();
		if (view == null) return false;
		
		// The counter is captured before picking and passed to collect, which can compare it with
		// isCounterAt to stop a job that start, touch or cancel outdated.
		long c = counter;
		
		Listenable idispatcher = host;
		
			// The finally block clears busy even when the pick throws. A failure is logged at
			// debug level and still returns true.
			idispatcher.setBusy(true);
		
			Vector3dExt position = new Vector3dExt();
			view.getViewOrientation(position, null, null, null);
			Point22 p3 = current.pointAt(position, Math.PI);
	
			try 
			{ 
				performPick(idispatcher, p3, c);
			}
			catch (Exception ex) 
			{ 
				Log.logger.debug(Log.getStackTrace(ex));
				return true;
			}
			finally
			{
				idispatcher.setBusy(false);
			}
			return true;
		}

	protected abstract void reset();
	
	public void start(Element2 segment, RenderContext2 context)
	{
		bumpCounter();
		
		this.target = segment;
		submitTask();
	}
	
	protected void bumpCounter() {
		counter++;
	}
	
	protected Future<Boolean> submitTask() 
	{
		// A single thread runs the jobs in order. Jobs queued from an earlier start still run, but
		// carry an older counter.
		task = EXECUTOR.submit( this::tryUpdate );
		return task;
	}
	
	public void touch()
	{
		// discards any current threaded job if needed
		bumpCounter();
	}
	
	/** 
	 * Find images under p3
	 */
	protected boolean performPick(Listenable host, Point22 p3, long counter)
	{
		if (!canRun()) return false;
		
		Element2 hovered = host.getHovered();
		boolean hoveredSeg = hovered!=null && hovered.isSegment();
		
		ConvertRequest req = host.getConvertRequest();
		
		boolean show = hoveredSeg || getPicker().accepts(req);

		RenderContext context = host.getPicker();
		if (context == null) return false;

		double vs_x = context.getViewSize();
		// The height follows the view's aspect ratio. For example, view size 1.2 at 800x600 gives
		// 0.9 and a diagonal of 1.5.
		double vs_y = vs_x * context.getHeight() / context.getWidth();
		double d2 = Math.sqrt(vs_x*vs_x + vs_y*vs_y);
		
		// A hovered segment gets the tighter limit HALF_PI.
		double m = hoveredSeg ? HALF_PI : OBLIQUE_LIMIT;
		
		if (d2>m)
		{
			// too far away: hide all
			getView().getSprites().forEach((it)-> it.setState(DisplayState.HIDDEN));
			return false;
		}
		
		CellInfo metrics = new CellInfo(vs_x, vs_y, d2);

		// Collect and sort

		candidates.clear();
		// When collect returns false, the pick stops and no sprite state is changed.
		if (!collect(metrics, p3, candidates, counter)) return false;
		// The candidates are sorted by the sprites' natural order, which decides which ones are
		// shown.
		Collections.sort(candidates);

		// max images shown
		int max = PageLimits.maxShown(hoveredSeg);
		
		// lastHitTime and lastMissTime are static, shared by all pickers. Either counts as recent
		// within 1500 ms.
		boolean expand = hoveredSeg ? 
				lastHitTime > System.currentTimeMillis() - 1500 : 
				lastMissTime > System.currentTimeMillis() - 1500;
		
		this.recentlyHit = expand;
		DisplayState mode = (debugMode || expand) ? DisplayState.DEBUG : DisplayState.SHOWN;
		
		int k = 0;
		for (AnimatedSprite sprite : candidates)
		{
			k++;
			boolean isShown = k<max; 

			if (isShown)
			{
				sprite.setState(mode);
				// Only shown sprites are registered; hidden ones are left registered or not as
				// they were.
				getView().register(sprite);
			}
			else
			{
				sprite.setState(DisplayState.HIDDEN);
			}
		}
		
		getView().update(context, true);
		
		return true;
	}
	
	// ::: features extensions
	
	protected abstract RenderContext2 getView();
	
	/** Decides whether a request is accepted */
	protected abstract MediaStore getPicker();

	/** 
	 * Fills out with the AnimatedSprite objects found at point.
	 * Returns false if the pick should stop
	 */
	protected abstract boolean collect(CellInfo metrics, Point22 point, List<AnimatedSprite> out, long counter);

}
