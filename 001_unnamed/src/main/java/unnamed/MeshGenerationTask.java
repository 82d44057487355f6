package unnamed;

import app.effect.IsolationMode;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

/**
 * Background task that detects blobs along each region and traces streamlines from them.
 */
class MeshGenerationTask extends ProgressTask
{
	/**
	 * The context passed to the filter source.
	 */
	private final Palette2 context;
	/**
	 * The dataset to prepare before processing.
	 */
	private final Constants<?> dataset;
	/**
	 * The step count of the first region, used for progress reporting.
	 */
	private final int primaryCount;
	/**
	 * The step count of the second region, used for progress reporting.
	 */
	private final int secondaryCount;
	/**
	 * The step count of the third region, used for progress reporting.
	 */
	private final int tertiaryCount;
	/**
	 * The base vector for each region.
	 */
	private final Vector3Ext[] primaryPoints;
	/**
	 * The number of points to analyse in each region.
	 */
	private final int[] pointCounts;
	/**
	 * The origin point for each region.
	 */
	private final Point3dExt[] primaryShapes;
	/**
	 * The spacing between points along a region.
	 */
	private final double spacing;
	/**
	 * The range start for each region.
	 */
	private final Vector3Ext[] startOffsets;
	/**
	 * The range end for each region.
	 */
	private final Vector3Ext[] endOffsets;
	/**
	 * The extent of each region.
	 */
	private final Vector3Ext[] extents;
	/**
	 * The grid to use in the calculation.
	 */
	private final Geometry2 grid;
	/**
	 * The label prefix for each region.
	 */
	private final String[] labels;
	/**
	 * The path to the output files.
	 */
	private final Path outputPath;
	/**
	 * The first detection parameter.
	 */
	private final double scaleA;
	/**
	 * The second detection parameter.
	 */
	private final double scaleB;
	/**
	 * The third detection parameter.
	 */
	private final double scaleC;
	/**
	 * The fourth detection parameter.
	 */
	private final double scaleD;
	/**
	 * The level passed to the path tracer.
	 */
	private final int level;
	/**
	 * The option node passed to the path tracer.
	 */
	private final FileNode options3;

	/**
	 * Messages used in status updates.
	 */
	private static final String[] messages;

	static
	{
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 31;
		int position = -1;
		int seed = 14;
		boolean lastPart = false;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 92;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 98;
						break;
				}

				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;

			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			// Continue with the second packed part.
			packed = "";
			packedLength = packed.length();
			chunkLength = 16;
			position = -1;
			seed = 25;
			lastPart = true;
		}

		messages = decoded;
	}

	/**
	 * Create a new mesh generation task.
	 *
	 * @param panel            a reference to the owning object.
	 * @param context          the context passed to the filter source.
	 * @param dataset          the dataset to prepare before processing.
	 * @param primaryCount     the step count of the first region.
	 * @param secondaryCount   the step count of the second region.
	 * @param tertiaryCount    the step count of the third region.
	 * @param primaryPoints    the base vector for each region.
	 * @param pointCounts      the number of points to analyse in each region.
	 * @param primaryShapes    the origin point for each region.
	 * @param spacing          the spacing between points along a region.
	 * @param startOffsets     the range start for each region.
	 * @param endOffsets       the range end for each region.
	 * @param extents          the extent of each region.
	 * @param grid             the grid to use in the calculation.
	 * @param labels           the label prefix for each region.
	 * @param outputPath       the path to the output files.
	 * @param primaryScale     the first detection parameter.
	 * @param secondaryScale   the second detection parameter.
	 * @param tertiaryScale    the third detection parameter.
	 * @param quaternaryScale  the fourth detection parameter.
	 * @param level            the level passed to the path tracer.
	 * @param options3         the option node passed to the path tracer.
	 */
	MeshGenerationTask(ProgressPanel panel, Palette2 context, Constants<?> dataset, int primaryCount, int secondaryCount,
					   int tertiaryCount, Vector3Ext[] primaryPoints, int[] pointCounts, Point3dExt[] primaryShapes,
					   double spacing, Vector3Ext[] startOffsets, Vector3Ext[] endOffsets, Vector3Ext[] extents,
					   Geometry2 grid, String[] labels, Path outputPath, double primaryScale, double secondaryScale,
					   double tertiaryScale, double quaternaryScale, int level, FileNode options3)
	{
		super(panel);

		this.context = context;
		this.dataset = dataset;
		this.primaryCount = primaryCount;
		this.secondaryCount = secondaryCount;
		this.tertiaryCount = tertiaryCount;
		this.primaryPoints = primaryPoints;
		this.pointCounts = pointCounts;
		this.primaryShapes = primaryShapes;
		this.spacing = spacing;
		this.startOffsets = startOffsets;
		this.endOffsets = endOffsets;
		this.extents = extents;
		this.grid = grid;
		this.labels = labels;
		this.outputPath = outputPath;
		this.scaleA = primaryScale;
		this.scaleB = secondaryScale;
		this.scaleC = tertiaryScale;
		this.scaleD = quaternaryScale;
		this.level = level;
		this.options3 = options3;
	}

	@Override
	public Integer doInBackground()
	{
		String id = SessionInfo.getSessionId();

		super.doInBackground();

		ProgressPanel status = getPanel();
		ProgressPanel.startTask(status, LocalizedString.format(messages[6], new Object[0]), 0.0);

		if (status != null) 
		{
			status.setIndeterminate(false);
		}

		setPercentDone(0);

		FilterSource filter = new FilterSource(context, null, true, messages[0]);

		dataset.prepare();
		Log.Logs.debug(messages[3]);

		boolean generateInstance = true;

		/**
		 * List of generated streamlines.
		 */
		List<Surface2> streamlines = new ArrayList<>();

		int step = -1;
		int totalSteps = primaryCount + secondaryCount + tertiaryCount;

		for (int i = 0; i < 3; ++i) 
		{
			Log.Logs.debug(messages[7] + (i + 1));

			Vector3Ext location = primaryPoints[i];

			Log.Logs.debug(messages[1] + pointCounts[i] + messages[8]);

			// With a session id the first point is processed before the count is checked.
			for (int j = 0; (j == 0 && id != null) || j < pointCounts[i]; ++j) 
			{
				++step;
				setPercentDone((int) (100F * step / totalSteps));

				Log.Logs.debug(messages[4] + (j + 1));

				Projector projector = new Projector();
				projector.setPosition((Tuple3d) VectorMath.offsetPoint(primaryShapes[i], location, j * spacing));

				projector.setRange(startOffsets[i], endOffsets[i], false, false);

				double currentScale = 0.6 * extents[i].x;
				double dimY = 0.6 * extents[i].y;
				double heightA = 0.5 * extents[i].z;

				Handles handles = Handles.create(projector, grid, currentScale, dimY, heightA);

				filter.addFilter(handles, grid, IsolationMode.ISOLATE, 0.0F);

				List<PositionedColor> cellRegions = SegmentTracer.collectShape(filter, grid, 2, null, 0,
						AttributedVertex::new, null);

				filter.removeFilter(handles);

				if (!CollectionUtil.isEmpty(cellRegions) || id != null) 
				{
					String blobLabel = labels[i] + (j + 1);
					BlobSet blobSet = BlobSet.detect(projector, 2.0 * currentScale, 2.0 * dimY,
							grid, cellRegions, Tolerances.primary, 0.0, outputPath, blobLabel, true,
							null, scaleA, scaleB, scaleC, scaleD, Tolerances.secondary);

					if (blobSet != null) 
					{
						if (!CollectionUtil.isEmpty(blobSet.getBlobs())) 
						{
							int subIndex = 0;

							for (Blob blob : blobSet.getBlobs()) 
							{
								++subIndex;
								Point3dExt point = new Point3dExt(blob.getX(), blob.getY(), blob.getZ());

								Vector3Ext direction = new Vector3Ext(blob.getGrid().getNormal());

								Map<DataNode2, DataNode2> dispositionTable = new HashMap<>();

								Surface2 stream = PathTracer.traceStreamline(point, direction, blob.radius,
										filter, level, outputPath, messages[2] + (step + 1) + "" + subIndex,
										dispositionTable, generateInstance, options3);

								Iterator<Map.Entry<DataNode2, DataNode2>> entries = dispositionTable.entrySet().iterator();

								// With a session id the first entry is taken before hasNext is checked.
								for (boolean first = id != null; first || entries.hasNext(); first = false) 
								{
									DataNode2 dataNode = entries.next().getValue();

									if (dataNode != null) 
									{
										dataNode.unload();
									}
								}

								if (stream != null) 
								{
									if (!generateInstance) 
									{
										stream.configure(options3, "", true, true, false, true);
									}

									double lineRadius = 1.2 * stream.getExtent(false);

									filter.addFilter(stream.offset(lineRadius), grid, IsolationMode.EXCLUDE, 0.0F);

									streamlines.add(stream);
								}
							}
						}
					}
				}
			}
		}

		Log.Logs.debug(messages[5]);
		setPercentDone(Math.min(100, 100));
		ProgressPanel.hidePanel(status);

		return null;
	}
}
