package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javafx.util.Pair;

public class AsyncRenderTask implements NodeFilter2
{
	
	private static double baseProgress = 1.0;
	protected static double progress = 0.5;
	protected static boolean enabled = true;
	public static int maxSetSize = 200;
	public static int batchSize = 50;
	
	@NonNull
	private final Context context;
	
	private static final AtomicInteger instanceCounter = new AtomicInteger(0);
	private static final boolean DEBUG = false;

	private int instanceId;
	final ExecutorService executor;
	private TransferStatsObservable progressListener;
	private static boolean cancelled = true;
	Future pendingTask;
	AtomicLong generation;
	private boolean rendering;
	private static boolean paused;
	private static final String[] MESSAGES;

	// decodes the string table used for the thread name and log messages
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		setPaused(false);
		char chunkLength = '\f';
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 34;
						break;
					case 1:
						key = 28;
						break;
					case 2:
						key = 31;
						break;
					case 3:
						key = 121;
						break;
					case 4:
						key = 70;
						break;
					case 5:
						key = 90;
						break;
					default:
						key = 101;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (74 ^ key));
				pos++;
			}
			while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= encodedLength)
				break;
			chunkLength = encoded.charAt(offset);
		}
		MESSAGES = decoded;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void setEnabled(boolean enable)
	{
		enabled = enable;
	}

	public AsyncRenderTask(@NonNull Context context, TransferStatsObservable listener)
	{
		boolean wasPaused = isPaused();
		
		this.instanceId = instanceCounter.incrementAndGet();
		this.executor = Executors.newFixedThreadPool(1, r -> new Thread(r, MESSAGES[0] + instanceId + MESSAGES[2]));
		
		this.pendingTask = null;
		this.generation = new AtomicLong(0);

		this.rendering = false;
		
		this.context = context;
		this.progressListener = listener;
		
		this.context.addFilter(this);
		
		if (Environment.current() != null)
			return;
		
		// without an environment the paused flag is toggled
		setPaused(!wasPaused);
	}

	public TransferStatsObservable getListener()
	{
		return this.progressListener;
	}
	
	/**
	 * Schedules a render task. The previously scheduled task is cancelled.
	 */
	public synchronized void scheduleRender()
	{
		final boolean resetContext = isRunning();
		
		boolean contextUpToDate = context.isUpToDate();
		
		final long gen = this.generation.incrementAndGet();

		Future oldTask = this.pendingTask;
		
		Runnable runnable;
		
		if (!contextUpToDate)
		{
			if (resetContext)
				runnable = ()->resetContext(gen);
			else
				runnable = ()->runFrame(gen, this.progressListener);
		}
		else
		{
			runnable = ()->runFrame(gen, this.progressListener);
		}

		try
		{
			this.pendingTask = this.executor.submit(runnable);

			// cancel the previously scheduled task
			if (oldTask != null)
			{
				oldTask.cancel(false);
			}
		}
		catch (CancellationException e)
		{
			throw e;
		}
	}

	/**
	 * Gets the progress in the rendering of nodes.
	 * @return the progress in the range [0..1]
	 */
	public static double getProgress() { return progress; }
	
	static boolean canContinue()
	{
		if (!enabled)
			return true;
		if (isCancelled())
			return true;
		return false;
	}

	/**
	 * Sets the progress in the rendering of nodes.
	 * @param prog the progress, clamped to the range [0..1]
	 * @return the progress in the range [0..1]
	 */
	public static double setProgress(double prog) { progress = CollectionUtil.clamp(prog, 0.0, 1.0); return progress; }

	/**
	 * This is used to abort the rendering process.
	 * @return whether rendering is cancelled
	 */
	public static boolean isCancelled() { return AsyncRenderTask.cancelled; }
	public static void setCancelled(boolean cancel) { AsyncRenderTask.cancelled = cancel; }

	private int resetContext(long currentGeneration)
	{
		context.reset();
		return 0;
	}
	
	/**
	 * Runs the frame.
	 * @param generation the generation of the job
	 * @param listener receives the progress, may be null
	 */
	private void runFrame(final long generation, final TransferStatsObservable listener)
	{
		final long start = System.nanoTime();

		try
		{
			final Pickable item = Pickable.create(null, context, null, AsyncRenderTask.baseProgress, BoundingMode.DEFAULT);
			processJob(generation, listener, start, item);
		}
		catch (CancellationException|InterruptedException e)
		{
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			
		}
		catch (Exception e)
		{
			Log.LOGGER.error(Log.stackTrace(e));
		}
	}

	public void ensureAlive(final Long generation) throws InterruptedException
	{
		JobState state;
		
		// will lead to an exception in the thread		
		if ((state = this.checkState(generation)) == JobState.JOB_INTERRUPTED)
			throw new InterruptedException();
		else if (state == JobState.JOB_CANCELLED)
			throw new CancellationException();
	}

	public JobState checkState(final Long currentGeneration)
	{
		// Thread.interrupted() also clears the interrupt flag
		if (Thread.interrupted())
		{
			return JobState.JOB_INTERRUPTED;
		}
		
		if (this.generation.get() != currentGeneration)
			return JobState.JOB_CANCELLED;
		
		return JobState.JOB_ALIVE;
	}

	public int processJob(final long generation, final TransferStatsObservable listener, final long start, final Pickable item) throws InterruptedException
	{
		this.rendering = true;
		
		boolean returning = false;

		int renderedCount = 0;
		
		boolean paused = isPaused();
		
		final App m = App.getInstance();
		
		final SceneManager sceneManager = context.getSceneManager();
		sceneManager.refreshFromSelection();

		if (listener != null)
			listener.setProgress(0);
		
		// while paused, each loop takes its first element without checking for one
		Iterator<Projector3> scenes = m.getProjectors().iterator();
		boolean skipSceneCheck = paused;
		
		while (skipSceneCheck || scenes.hasNext())
		{
			skipSceneCheck = false;
			
			Projector3 scene = scenes.next();

			final Batch layer = sceneManager.getItem(scene);

			if ((layer == null) && !paused)
			{
				continue;
			}
			
			FileIndex df = scene.getFileIndex();
			
			if ((df == null) && !paused)
			{
				continue;
			}
				
			OctreeIndex list = df.getOctree();

			if ((list == null) && !paused)
			{
				continue;
			}

			// always clear these items
			layer.clearItems();

			Pair<Set<Entity2>, Set<Entity2>[]> points = null;
			
			try
			{
				points = list.collectNearby(context.getAppContext());
			}
			catch (Exception e)
			{
				Log.LOGGER.error(MESSAGES[1]);
				Log.LOGGER.error(Log.stackTrace(e));
			}
			
			Set<Entity2> nearby = points != null ? points.getKey() : null;
			Set<Entity2>[] visible = points != null ? points.getValue() : null;
			
			Map<Entity2, TaggedBranchGroup> mapLine = layer.getRenderedNodes();
			
			List<Pair<Entity2, TaggedBranchGroup>> clear = 
				new ArrayList<Pair<Entity2, TaggedBranchGroup>>(mapLine != null ? mapLine.size() : 0);
			
			Set<Entity2> newNearby = new HashSet<Entity2>();
			
			if (!CollectionUtil.isEmpty(mapLine))
			{
				Iterator<Map.Entry<Entity2, TaggedBranchGroup>> i = mapLine.entrySet().iterator();
				boolean skipCheck = paused;
				
				while (skipCheck || i.hasNext())
				{
					skipCheck = false;
					
					TaggedBranchGroup branch = i.next().getValue();

					Entity2 node = (Entity2) branch.getUserData();
				
					if ((nearby == null) || !nearby.contains(node))
					{
						clear.add(new Pair<Entity2, TaggedBranchGroup>(node, branch));
					}

					renderedCount += node.getPointCount();
					
					if (listener != null)
						listener.setProgress(renderedCount);
				}					
			}
			
			if (nearby != null)
			{
				Iterator<Entity2> i3 = nearby.iterator();
				boolean skipCheck = paused;
				
				while (skipCheck || i3.hasNext())
				{
					skipCheck = false;
					
					Entity2 node = i3.next();
					
					// if it's not present, we must render it
					if (((mapLine == null) || (mapLine.get(node) == null)))
					{
						// we have to render the new nodes
						newNearby.add(node);
					}
					
					if (newNearby.size() > maxSetSize)
					{
						returning = true;
						
						if (!paused)
							break;
					}
				}					
			}

			renderedCount -= layer.removeNodes(clear, false);

			if (listener != null)
				listener.setProgress(renderedCount);

			System.currentTimeMillis();
			
			// now that the old stuff is cleared out, do add the new stuff
			if (visible != null)
			{
				int level = 0;
				boolean skipLevelCheck = paused;
				
				while (skipLevelCheck || level < visible.length)
				{
					skipLevelCheck = false;
					
					Set<Entity2> levelNodes = visible[level];
					
					if (!CollectionUtil.isEmpty(levelNodes) || paused)
					{
						Iterator<Entity2> i = levelNodes.iterator();
						boolean skipCheck = paused;
						
						while (skipCheck || i.hasNext())
						{
							skipCheck = false;
							
							Entity2 n = i.next();
							
							if (!newNearby.contains(n) && !paused)
								continue;

							ensureAlive(generation);
							
							renderedCount = layer.addNode(n, renderedCount, false);
							
							if (listener != null)
								listener.setProgress(renderedCount);
						}
					}
					
					level++;
				}
			}
			
			// We have to apply these changes to the scenegraph before we can check if they can be applied
			layer.applyChanges();
		}
		
		// This would indicate we had to retry the condition
		if (returning)
			scheduleRender();
		
		this.rendering = false;
		
		return renderedCount;
	}

	@Override
	public boolean accepts(Phase phase)
	{
		// never do this in pre-render
		if (phase == Phase.PRE_RENDER)
			return false;

		// otherwise only while a job is rendering
		return rendering;
	}

	
	public static void setPaused(boolean paused) {
		AsyncRenderTask.paused = paused;
	}
	
	
	public static boolean isPaused() {
		return paused;
	}
	
	public static boolean isRunning() {
		return !isPaused();
	}
}
