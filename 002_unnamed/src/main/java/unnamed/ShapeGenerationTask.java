/*
 * Places sample boxes along three runs, clips the scene to each one, clusters the shapes found
 * there and builds a plate for each cluster. For run i, starts[i], frames[i] and spacing give each
 * box's position, lowerBounds[i] and upperBounds[i] its bounds, and halfSizes[i] its camera size.
 * A single ClipRule is shared by every sample: each sample adds an isolate clip, collects, then
 * removes it. Each finished plate is added to the same rule as an exclude clip, so later samples
 * skip space that earlier plates already cover.
 */
package unnamed;

import app.layer.ClipMode;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

class ShapeGenerationTask extends BackgroundTask {

	private final BaseTask baseTask;
	private final BoundingBox2 bounds;
	/**
	 * The three counts are used only to form the progress total; counts[i] decides how many
	 * samples run i gets.
	 */
	private final int firstCount;
	private final int secondCount;
	private final int thirdCount;
	/**
	 * This array and the other per-run arrays below are read at indices 0 to 2, so each needs at
	 * least three entries.
	 */
	private final Vector3dExt[] starts;
	private final int[] counts;
	private final Point3dExt[] frames;
	private final double spacing;
	private final Vector3dExt[] lowerBounds;
	private final Vector3dExt[] upperBounds;
	private final Vector3dExt[] halfSizes;
	private final Material3 layer;
	private final String[] labels;
	private final Path outputDir;
	private final double extraA;
	private final double extraB;
	private final double extraC;
	private final double extraD;
	private final int depth;
	/**
	 * Passed unchanged to PlateBuilder.build and Plate.finish.
	 */
	private final Analysis2 options;
	/**
	 * Log and progress text read by doInBackground, filled once by the static initializer.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0012';
		int offset = -1;
		outer: while (true) {
			int seed = 91;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int check;
				if (charCount <= 1) {
					check = 0;
				} else {
					check = 1;
				}
				while (true) {
					if (check != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = key;
						limit = limitCopy;
						if (limitCopy <= position) {
							String value = new String(buffer).intern();
							int limitValue = limit;
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										break;
									}
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u0018';
									offset = -1;
									break;
							}
							seed = 101;
							offset++;
							chunk = data.substring(offset, offset + chunkLength);
							mode = 0;
							break;
						}
						check = 0;
						continue;
					}
					int keyValue = key;
					char[] target = buffer;
					int index = position;
					while (true) {
						char[] out = target;
						int outIndex = index;
						int currentKey = keyValue;
						char original = target[index];
						int mask;
						switch (position % 7) {
							case 0:
								mask = 15;
								break;
							case 1:
								mask = 40;
								break;
							case 2:
								mask = 28;
								break;
							case 3:
								mask = 113;
								break;
							case 4:
								mask = 41;
								break;
							case 5:
								mask = 107;
								break;
							default:
								mask = 101;
								break;
						}
						out[outIndex] = (char) (original ^ (currentKey ^ mask));
						position++;
						if (key != 0) {
							check = 1;
							break;
						}
						keyValue = key;
						target = buffer;
						index = key;
					}
				}
			}
		}
		strings = decoded;
	}

	/**
	 * Stores every argument as given; the arrays are referenced, not copied.
	 */
	ShapeGenerationTask(ProgressPanel panel, BaseTask baseTask, BoundingBox2 bounds,
			int firstCount, int secondCount, int thirdCount,
			Vector3dExt[] starts, int[] counts, Point3dExt[] frames,
			double spacing, Vector3dExt[] lowerBounds, Vector3dExt[] upperBounds,
			Vector3dExt[] halfSizes, Material3 layer, String[] labels,
			Path outputDir, double extraA, double extraB, double extraC, double extraD,
			int depth, Analysis2 options) {
		super(panel);
		this.baseTask = baseTask;
		this.bounds = bounds;
		this.firstCount = firstCount;
		this.secondCount = secondCount;
		this.thirdCount = thirdCount;
		this.starts = starts;
		this.counts = counts;
		this.frames = frames;
		this.spacing = spacing;
		this.lowerBounds = lowerBounds;
		this.upperBounds = upperBounds;
		this.halfSizes = halfSizes;
		this.layer = layer;
		this.labels = labels;
		this.outputDir = outputDir;
		this.extraA = extraA;
		this.extraB = extraB;
		this.extraC = extraC;
		this.extraD = extraD;
		this.depth = depth;
		this.options = options;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		ProgressPanel progress = this.getProgressPanel();
		// a non-zero mode makes each loop run its first pass before checking its bound
		int flag = RuntimeState.mode();
		ProgressPanel.start(progress, LocalizedMessage.format(strings[5], new Object[0]), 0.0D);
		if (progress != null)
			progress.setIndeterminate(false);
		setProgress(0);
		// One rule, built on the base task, carries every isolate and exclude clip made below.
		ClipRule scene = new ClipRule(this.baseTask, null, true, strings[1]);
		// The bounds box is cleared before any sampling starts.
		this.bounds.clear();
		Log.logger.debug(strings[4]);
		boolean coplanar = true;
		List<Plate> shapes = new ArrayList<>();
		// Starts at -1 so the first increment gives 0; it runs across all three runs and is used
		// for progress and plate names.
		int index = -1;
		int total = this.firstCount + this.secondCount + this.thirdCount;
		for (int i = 0; i < 3; i++) {
			Log.logger.debug(strings[6] + (i + 1));
			Vector3dExt start = this.starts[i];
			Log.logger.debug(strings[7] + this.counts[i] + strings[8]);
			for (int j = 0; j < this.counts[i] || (flag != 0 && j == 0); j++) {
				index++;
				// With counts 4, 3 and 3 the total is 10, so the fifth sample (index 4) reports
				// 40.
				setProgress((int)(100.0F * index / total));
				Log.logger.debug(strings[0] + (j + 1));
				Material2 material = new Material2();
				// The offset argument grows by spacing per sample: with spacing 0.5, samples 0, 1
				// and 2 pass 0.0, 0.5 and 1.0.
				material.translate((Tuple3d)Geometry2.offsetPoint(this.frames[i], start, j * this.spacing));
				material.setBounds(this.lowerBounds[i], this.upperBounds[i], false, false);
				// The camera uses 60% of the half-size in x and y and 50% in z, so a half-size x
				// of 10 gives 6.
				double sizeX = 0.6D * this.halfSizes[i].x;
				double sizeY = 0.6D * this.halfSizes[i].y;
				double sizeZ = 0.5D * this.halfSizes[i].z;
				Camera camera = Camera.create(material, this.layer, sizeX, sizeY, sizeZ);
				scene.apply(camera, this.layer, ClipMode.ISOLATE, 0);
				// Collection runs while only the isolate clip for this box is active.
				List<Item> waypoints = LayerRenderer.collectShapes(scene, this.layer, 2, null, 0, RouteNodeFactory::new, null);
				// Removing the clip here keeps it from limiting later samples and the exclude
				// clips added for plates.
				scene.removeClip(camera);
				// When the mode is zero, a box with no collected shapes gets no clustering and no
				// plates.
				if (CollectionUtil.isEmpty(waypoints) && flag == 0) continue;
				String name = this.labels[i] + (j + 1);
				// The clustering width and height are twice the camera sizes, so sizeX 6 gives 12.
				ClusterSet clusters = ClusterSet.clusterSamples(material, 2.0D * sizeX, 2.0D * sizeY, this.layer, waypoints, Settings4.primaryMode, 0.0D, this.outputDir, name, true, null, this.extraA, this.extraB, this.extraC, this.extraD, Settings4.secondaryMode);
				if (clusters != null) {
					Plate plate;
					if (!CollectionUtil.isEmpty(clusters.getClusters())) {
						// Numbers clusters from 1 within this sample; sample index 4 and cluster 2
						// give a name ending in "52".
						int count = 0;
						for (Cluster cluster : clusters.getClusters()) {
							count++;
							Point3dExt origin = new Point3dExt(cluster.getX(), cluster.getY(), cluster.getZ());
							Vector3dExt normal = cluster.getField().getZf();
							// Filled by PlateBuilder.build; each tile node stored in it is
							// invalidated once the plate exists, and null values are skipped.
							Map tileNodeMap = new HashMap<>();
							plate = PlateBuilder.build(origin, normal, cluster.radius, scene, this.depth, this.outputDir, strings[3] + (index + 1) + "" + count, tileNodeMap, coplanar, this.options);
							Iterator entryIterator = tileNodeMap.entrySet().iterator();
							boolean skipCheck = flag != 0;
							while (skipCheck || entryIterator.hasNext()) {
								skipCheck = false;
								TileNode node = (TileNode) ((Map.Entry) entryIterator.next()).getValue();
								if (node != null) {
									node.tryInvalidate();
								}
							}
							if (plate != null) {
								if (!coplanar)
									plate.finish(this.options, "", true, true, false, true);
								// The plate is grown by 1.2 times its thickness (0.5 gives 0.6)
								// and excluded, so later samples do not collect inside it.
								scene.apply(plate.expand(plate.getThickness(false) * 1.2D), this.layer, ClipMode.EXCLUDE, 0);
								shapes.add(plate);
							}
						}
					}
				}
			}
		}
		// Reached after all three runs finish; progress is set to full and the panel is hidden.
		Log.logger.debug(strings[2]);
		setProgress(Math.min(100, 100));
		ProgressPanel.hide(progress);
		return null;
	}
}
