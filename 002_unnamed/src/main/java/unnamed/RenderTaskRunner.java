package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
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

public class RenderTaskRunner implements Acceptor {

	private static double baseRate = 1d;
	protected static double scaleFactor = 0.5d;
	protected static boolean enabled = true;
	public static int maxSetSize = 200;
	public static int minBatchSize = 50;

	public static boolean isEnabled() { return enabled; }

	public static void setEnabled( boolean value ) {
		enabled = value;
	}

	@NonNull private final RenderContext owner;
	private static final AtomicInteger instanceCounter = new AtomicInteger(0);
	private static final boolean debugFlag = false;

	private int instanceId;
	final ExecutorService executor;
	private Listener3 listener;
	private static boolean running = true;
	Future currentTask;
	AtomicLong jobSequence;
	private boolean rendering;

	public RenderTaskRunner(@NonNull RenderContext owner, Listener3 listener) {
		instanceId = instanceCounter.incrementAndGet();
		executor = Executors.newFixedThreadPool(1,
				r -> new Thread(r, new StringBuilder(stringTable[1]).append(instanceId).append(stringTable[0]).toString() ));
		currentTask = null;
		jobSequence = new AtomicLong(0);
		rendering = false;
		this.owner = owner;
		this.listener = listener;
		this.owner.attachRunner( this );
		if ( Counter2.getCount() == 0 )
			setFrameBuffer( new Counter2[4]);
	}

	/** True while items are being rendered. */
	public boolean isRendering() {
		return rendering;
	}

	public Listener3 getListener() {
		return listener;
	}

	public synchronized void scheduleUpdate() {
		boolean idle = owner.isIdle();

		long seq = jobSequence.incrementAndGet();

		Future previous = currentTask;
		Runnable task = ! idle ? () -> flush(seq) : () -> renderFrame( seq, listener );
		currentTask = executor.submit(task);

		if (previous != null)
			previous.cancel(false);
	}

	public static double getScaleFactor() {
		return scaleFactor;
	}

	static boolean canProceed() {
		if ( ! enabled ) return true;
		if (isRunning()) return true;
		return false;
	}

	public static double setScaleFactor(double value) {
		scaleFactor = CollectionUtil.clamp( value,0.0,1.0);
		return scaleFactor;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		RenderTaskRunner.running = running;
	}

	private int flush(long seq) {
		owner.flushPending();
		return 0;
	}
	
	private void renderFrame( long seq, Listener3 listener ) {
		long startTime = System.nanoTime();
		try {
			renderItems(seq, listener, startTime, SurfaceSampler.create(null, owner, null, baseRate, Mode.DEFAULT));
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch ( CancellationException ex ) {
			// Cancelled, no error
		} catch ( Exception ex ) {
			Log.logger.error( Log.stackTrace( ex ) );
		}
	}

	public void ensureAlive( Long sequence ) throws InterruptedException {
		JobStatus result = getJobStatus( sequence );
		if ( result == JobStatus.JOB_INTERRUPTED )
			throw new InterruptedException();
		if ( result == JobStatus.JOB_CANCELLED)
			throw new CancellationException();
	}

	public JobStatus getJobStatus( Long sequence ) {
		if ( Thread.interrupted() )
			return JobStatus.JOB_INTERRUPTED;

		if ( jobSequence.get() != sequence )
			return JobStatus.JOB_CANCELLED;

		return JobStatus.JOB_ALIVE;
	}

	public int renderItems(long seq, Listener3 listener, long startTime, SurfaceSampler sampler) throws InterruptedException {
		rendering = true;
		boolean repeat = false;
		int totalCost = 0;

		AppContext4 contextProxy = AppContext4.getInstance();
		SceneView sceneView = owner.getView();
		sceneView.syncSelection();
		if ( listener != null )
			listener.onProgress(0L);
		Set<AppConfig> configs = contextProxy.getConfigs();
		for ( AppConfig config : configs ) {
			SetPersister requestSet = sceneView.getItem(config);
			if (requestSet == null)
				continue;
			Attachment attached = config.getAttachment();
			if (attached == null)
				continue;
			final SceneBuilder builder = attached.getBuilder();
			if (builder == null)
				continue;
			requestSet.prepare();
			Pair<Set<Item5>, Set<Item5>[]> found = null;
			try {
				found = builder.findCandidates(owner.getListenable());
			} catch ( Exception ex ) {
				Log.logger.error(stringTable[2]);
				Log.logger.error( Log.stackTrace( ex ));
			}
			Set<Item5> items = found != null ? found.getKey() : null;
			Set[] candidates = found != null ? found.getValue() : null;
			Map<Item5, MeshNode> meshMap = requestSet.getItems();
			int meshCount = meshMap != null ? meshMap.size() : 0;
			List<Pair<DataSource, MeshNode>> existingCubes = new ArrayList<>( meshCount );

			Set<Item5> candidateSet = new HashSet<>();
			// Existing meshes whose item was not found are collected; every mesh counts towards the total
			if (!CollectionUtil.isEmpty(meshMap)) {
				for (Map.Entry<Item5, MeshNode> entry : meshMap.entrySet()) {
					MeshNode mesh = entry.getValue();
					Item5 item = (Item5) mesh.getUserData();
					if (items == null || !items.contains(item)) {
						existingCubes.add(new Pair(item, mesh));
					}
					totalCost += item.getCost();
					if ( listener != null )
						listener.onProgress(totalCost);
				}
			}
			/*
			 * Collect found items that have no mesh yet
			 */
			if (items != null)
				for ( Item5 item : items ) {
					if ( meshMap == null || meshMap.get( item ) == null ) {
						candidateSet.add(item);
						if ( candidateSet.size() > maxSetSize ) {
							repeat = true;  // Continue at next pass
							break;
						}
					}
				}
			totalCost -= requestSet.persist(existingCubes, false);
			if ( listener != null )
				listener.onProgress( totalCost );

			System.currentTimeMillis();

			if ( candidates != null )
				for ( Set<Item5> tierCandidates : candidates ) {
					if ( !CollectionUtil.isEmpty( tierCandidates ) ) {
						for (Item5 item : tierCandidates) {
							if ( candidateSet.contains( item ) ) {
								ensureAlive(seq);
								totalCost = requestSet.persist(item, totalCost, false);
								if ( listener != null )
									listener.onProgress( totalCost );
							}
						}
					}
				}
			requestSet.finish();
		}
		if (repeat) {
			scheduleUpdate();
		}
		rendering = false;
		return totalCost;
	}

	@Override
	public boolean accept(Phase phase) {
		return phase == Phase.PRE_RENDER ? false : rendering;
	}

	public static void setFrameBuffer( Counter2[] frameBuffer) {
		RenderTaskRunner.frameBuffer = frameBuffer;
	}

	public static Counter2[] getFrameBuffer() {
		return frameBuffer;
	}

	private static Counter2[] frameBuffer;
	private static final String[] stringTable;

	// Decodes the packed string table
	static {
		String[] table = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		setFrameBuffer(null);
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 106;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 39;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 85;
						break;
					case 5:
						mask = 113;
						break;
					default:
						mask = 119;
						break;
				}
				chars[index] = (char) (chars[index] ^ (28 ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((pos += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		stringTable = table;
	}
}
