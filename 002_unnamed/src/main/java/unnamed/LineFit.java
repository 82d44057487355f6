/*
 * Fits a straight line (an origin point plus a unit direction) to a set of sample points and
 * records the fit error. fromSamples does the fitting: it repeatedly computes an error over the
 * samples still active, keeps the nearer half, and stops when the error is tiny or too few samples
 * remain. The other factory methods only gather samples before calling it, either from filter
 * layers clipped to a sphere around a point or from VoxelGrid candidates. fromPathGraph and
 * fitTransformed then flip the result so that it faces a reference direction.
 */
package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Tuple;
import geometry.Vector3dExt;
import app.layer.FilterLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3d;

public class LineFit {
	/**
	 * EPSILON_MICRO is the error below which fromSamples stops trimming samples.
	 */
	public static final double EPSILON_MICRO = 0.000001;
	public static final double EPSILON_SMALL = 0.00001;
	public static final double EPSILON_TINY = 0.0001;
	public static final double EPSILON_CENTI = 0.01;
	public static final double ONE = 1;
	public static final double TENTH = 0.1;

	public Point3dExt origin = null;
	/**
	 * Set to true only when fromSamples finishes a fit; an early return leaves it false with null
	 * origin and direction.
	 */
	public boolean valid = false;
	public Vector3dExt direction = null;
	/**
	 * The last value returned by AxisFitter.computeError in fromSamples.
	 */
	public double error = 0;
	public boolean flipped = false;

	/**
	 * Filled once by the static initializer below; toString and the error logs in the candidate
	 * methods read entries from it by index.
	 */
	private static final String[] STRINGS;

	// decodes the string table: length-prefixed chunks, xor-masked per
	// character
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 31;
		int pos = -1;
		int key = 121;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength)
					.toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 29;
					break;
				case 1:
					mask = 33;
					break;
				case 2:
					mask = 82;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 34;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = 4;
			pos = -1;
			key = 10;
		}
		STRINGS = decoded;
	}

	@Override
	public String toString() {
		String S[] = STRINGS;
		// Both vectors must be set to print their components; otherwise a fixed entry of the table
		// is returned.
		if (origin != null && direction != null)
			return S[2] + direction.x + " " + direction.y + " " + direction.z
					+ S[3] + origin.x + " " + origin.y + " " + origin.z + S[5]
					+ error;
		else
			return S[4];
	}

	/**
	 * Returns an unfitted LineFit, not null, when there are too few samples, so callers test
	 * direction for null. Each pass scores the active samples; when iterate is true, the pass
	 * halves the active set before the next pass.
	 */
	public static LineFit fromSamples(List<?> samples, int minSamples,
			boolean iterate) {
		int[] guard = LayerRenderer.getGuard();

		LineFit fit = new LineFit();
		if (samples == null || samples.isEmpty()
				|| samples.size() < minSamples)
			return fit;

		Vector3dExt dir = new Vector3dExt(0, 0, 0);
		double dirAccum[] = new double[3];
		double sphereParams[] = new double[4];
		// A value of 1 marks a sample as still active; every sample starts active.
		short sampleMask[] = new short[samples.size()];

		int z = 0;
		while (z < samples.size()) {
			sampleMask[z] = 1;
			z++;
		}

		double distances[] = new double[samples.size()];
		double error = Double.POSITIVE_INFINITY;
		boolean done = false;
		int samplesUsed = sampleMask.length;
		while (true) {
			// Fills distances per sample and dirAccum with the line direction, considering only
			// samples whose mask value is 1.
			error = AxisFitter.computeError(samples, sampleMask, distances,
					dirAccum, sphereParams);

			// Without iterate, the first error is the final one.
			if (!iterate || error < EPSILON_MICRO)
				done = true;
			if (done && guard != null)
				break;

			double distAtP05 = 0;
			double perc = 0.5;
			// Sorts the active distances into 100 bins between their minimum and maximum.
			Histogram histogram = new Histogram(distances, sampleMask, 100);
			double minDist = histogram.getMin();
			int bins[] = histogram.getBins();
			long samplesSum = histogram.getTotal();
			double distPerBin = histogram.getBinWidth();
			{
				// distance at which the cumulative bin count passes half
				// of the samples
				int passSum = 0;
				int interval = 0;
				while ((guard == null && interval == 0)
						|| interval < bins.length - 1) {
					double distStart = minDist + interval * distPerBin;
					double distEnd = minDist + (interval + 1) * distPerBin;
					distAtP05 = distEnd;
					passSum += bins[interval];

					// With 80 active samples, the loop stops at the first bin whose running count
					// exceeds 40, and distAtP05 is that bin's upper edge, so it is roughly the
					// median distance.
					if (passSum > samplesSum * perc)
						break;
					interval++;
				}
			}

			// drop the far samples and cap how many of the near ones stay
			int maxSamples = (int) (samplesUsed * perc);
			samplesUsed = 0;
			int cs = 0;
			while (cs < distances.length) {
				if (sampleMask[cs] == 1) {
					if (distances[cs] >= distAtP05 && guard != null)
						sampleMask[cs] = 0;
					else if (samplesUsed < maxSamples) {
						samplesUsed++;
						if (guard == null)
							sampleMask[cs] = 0;
					} else
						sampleMask[cs] = 0;
				}
				cs++;
			}

			// With minSamples 25, a pass that keeps 20 samples ends the loop, leaving the
			// direction and error from that pass's computeError.
			if (samplesUsed < minSamples)
				done = true;
			if (done)
				break;
		}

		// dirAccum is normalized here, so the stored direction has unit length whatever its scale
		// from computeError.
		dir.set(dirAccum);
		dir.normalize();
		double originAccum[] = new double[3];
		// The origin comes from the samples that are still marked active after the loop.
		VectorStats.accumulateSamples(samples, sampleMask, originAccum);
		fit.origin = new Point3dExt(originAccum[0], originAccum[1],
				originAccum[2]);

		fit.valid = true;
		fit.direction = dir;
		fit.error = error;

		return fit;
	}

	/**
	 * Collects the items that filterLayers match inside a sphere of the given radius centred on
	 * originPt, maps them into the context frame, and fits a line to them. Returns null when no
	 * layers are collected or the fit yields no direction.
	 */
	public static LineFit fromPathGraph(Point3dExt originPt, Material3 context,
			double radius, List<AbstractSettingsStore> filterLayers,
			int maxDepth, List<Binding2> extraSettings,
			boolean onlySelectedElems, int flags, boolean tilingEnabled,
			boolean validationFlag) {
		int[] guard = LayerRenderer.getGuard();

		// The shape's height is twice its radius, so it spans the full diameter around originPt.
		SpheroidShape sphere = new SpheroidShape(null, context);
		sphere.setRadius(radius);
		sphere.setHeight(2.0 * radius);
		geometry.Transform placement = new geometry.Transform();
		placement.setTranslation(new org.jogamp.vecmath.Vector3f((float) originPt.x, (float) originPt.y, (float) originPt.z));
		sphere.setTransform(placement);
		sphere.rebuild();

		Map<TileNode, TileNode> extraBounds = null;
		List<Binding2> allFilters = new ArrayList<Binding2>();
		allFilters.add(new FilterLayer(sphere));
		Map<AbstractSettingsStore, List<Item>> matchedFiltersMap = LayerRenderer
				.collectLayers(allFilters, filterLayers, extraSettings,
						maxDepth, onlySelectedElems, flags, null, 0,
						RouteNodeFactory::new, extraBounds);
		// A null map means nothing could be collected, so no fit is attempted.
		if (matchedFiltersMap == null)
			return null;

		Point3dExt refOrigin = null;
		List<Object> worldPointList = new ArrayList<Object>();
		for (Map.Entry<AbstractSettingsStore, List<Item>> filterEntry : matchedFiltersMap
				.entrySet()) {
			AbstractSettingsStore filter = filterEntry.getKey();
			List<Item> elemGraph = filterEntry.getValue();
			if (CollectionUtil.isEmpty((Collection<Item>) elemGraph)
					&& guard != null)
				continue;

			Material3 filterFrame = filter.getBaseMaterial();
			// Only the first filter whose frame has a context supplies refOrigin; later filters
			// skip this block once it is set.
			if (filterFrame != null && refOrigin == null) {
				Context2 pathGraph = filterFrame.getContext();
				if (pathGraph != null) {
					// the first element known to the frame's context gives
					// the reference origin
					Iterator<Item> items = elemGraph.iterator();
					boolean unchecked = guard == null;
					while (unchecked || items.hasNext()) {
						unchecked = false;
						Element2 refElem = pathGraph.findElement(items.next()
								.getId());
						if (refElem != null) {
							refOrigin = AppContext4.transformPoint(
									refElem.getSource(), filterFrame,
									context);
							if (guard != null)
								break;
						}
					}
				}
			}

			// When no transform exists between the frames, the items are added as they are,
			// unchanged.
			Matrix4dExt matrix = AppContext4.getInstance().transformBetween(filterFrame, context);
			if (matrix == null)
				worldPointList.addAll(elemGraph);
			else {
				Iterator<Item> items = elemGraph.iterator();
				boolean unchecked = guard == null;
				while (unchecked || items.hasNext()) {
					unchecked = false;
					LineState pointElem = LineState.fromItem(items.next());
					pointElem.applyMatrix(matrix);
					worldPointList.add(pointElem);
				}
				if (guard == null)
					worldPointList.addAll(elemGraph);
			}
		}

		// The sample floor scales with the point count; for example, a floor of 10, a ratio of 0.2
		// and 200 points give a minimum of 40.
		int minSamples = Math.max(Settings.minFitSamples,
				(int) (Settings.minFitSampleRatio * worldPointList.size()));
		LineFit fit = fromSamples(worldPointList, minSamples, validationFlag);
		if (fit == null)
			return null;
		else if (fit.direction == null)
			return null;
		else {
			// The scaling is applied after fitting, so the direction may no longer have unit
			// length.
			if (tilingEnabled)
				Geometry2.scaleVector(fit.direction, Settings.tilingScale);

			// The fitted direction is negated when it has a positive dot product with the
			// direction from refOrigin to originPt, which fixes its sign.
			if (refOrigin != null) {
				Vector3dExt refDir = Geometry2.directionBetween(refOrigin,
						originPt);
				double dot = Geometry2.dot((Tuple) fit.direction,
						(Tuple) refDir);
				if (dot > 0)
					fit.direction.negate();
			}
			return fit;
		}
	}

	/**
	 * Asks for three times the minimum sample count and fits with iterative trimming, so halving
	 * passes have room to run. A null sample list is logged and yields null.
	 */
	public static LineFit fromWeightedCandidates(
			@NonNull Point3dExt originPt, Material3 context, int flags,
			double refRadius,
			List<Item> supportElemGraphs) {
		int minSamples = Settings.minFitSamples;
		List<LineState> points = VoxelGrid.buildSamples(originPt, context,
				flags, refRadius, supportElemGraphs, 3 * minSamples);
		if (points == null) {
			Log.logger.error(STRINGS[0]);
			return null;
		}

		LineFit fit = fromSamples(points, minSamples, true);
		return fit;
	}

	/**
	 * Fits once without trimming, and only when at least minSamples candidates come back;
	 * otherwise logs and returns null.
	 */
	public static LineFit fromCandidates(
			@NonNull Point3dExt originPt, Material3 context,
			double refRadius,
			List<Item> supportElemGraphs) {
		int minSamples = Settings.minFitSamples;
		int flags = 100;

		List<LineState> points = VoxelGrid.buildSamples(originPt, context,
				flags, refRadius, supportElemGraphs, minSamples);
		if (points != null && points.size() >= minSamples) {
			LineFit fit = fromSamples(points, minSamples, false);
			return fit;
		}
		Log.logger.error(STRINGS[1]);
		return null;
	}

	/**
	 * Fits against one filter in that filter's own base frame, with depth 2 and iterative trimming
	 * enabled.
	 */
	public static LineFit fromSingleFeature(Point3dExt originPt,
			double radius, AbstractSettingsStore filter,
			boolean tilingEnabled) {
		if (originPt == null || filter == null)
			return null;

		List<AbstractSettingsStore> filters = new ArrayList<AbstractSettingsStore>();
		filters.add(filter);

		boolean onlySelectedElems = false;
		int flags = 0;

		LineFit fit = fromPathGraph(originPt, filter.getBaseMaterial(),
				radius, filters, 2, null, onlySelectedElems, flags,
				tilingEnabled, true);
		return fit;
	}

	/**
	 * Runs the fit in frame newCF after carrying the point and the hint direction into it, then
	 * rejects fits whose error exceeds validationThreshold.
	 */
	public static Material2 fitTransformed(Point3dExt originPt,
			Vector3dExt direction, Material3 baseCF, Material3 newCF,
			double circlesRadius, List<AbstractSettingsStore> filters,
			int degree, List<Binding2> extraSettings,
			boolean onlySelectedElems, int flags,
			boolean tilingEnabled, boolean validationFlag,
			double validationThreshold) {
		Point3dExt newOriginPt = AppContext4.transformPoint(originPt, baseCF,
				newCF);
		Vector3dExt newDir = AppContext4.transformVector(direction, baseCF,
				newCF);
		LineFit fit = fromPathGraph(newOriginPt, newCF, circlesRadius, filters,
				degree, extraSettings, onlySelectedElems, flags,
				tilingEnabled, validationFlag);

		if (fit == null)
			return null;
		else if (fit.direction == null)
			return null;
		else {
			// A fit exactly at the threshold is still accepted.
			if (fit.error > validationThreshold)
				return null;
		}
		Vector3dExt dir = new Vector3dExt(fit.direction);
		// The fitted direction is flipped if needed so that it points the same way as the
		// transformed hint; a null hint leaves the sign as fitted.
		if (newDir != null) {
			double dot = Geometry2.dot((Tuple) dir, (Tuple) newDir);
			if (dot < 0)
				dir.negate();
		}
		Material2 eq = new Material2();
		// The origin is originPt as passed, while the direction is the one fitted in newCF.
		eq.setOrigin((Tuple3d) originPt);
		eq.setDirection((Tuple) dir, false);
		return eq;
	}
}
