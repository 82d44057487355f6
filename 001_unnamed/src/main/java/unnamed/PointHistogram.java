/*
 * Slices a cloud of coloured 3D points into depth bins along a projector's normal, finds blobs in
 * each slice, and chains blobs from successive slices into groups whose positions line up. The
 * points constructor projects each point and files it into a SliceBin by depth; fitBins then
 * clusters each slice into blobs, and recompute picks the largest chained group and its extent.
 * Both steps share binnedFragments, binFlags and the minBin to maxBin range, so fitBins must run
 * before recompute or the drawing methods. drawChart and drawAllClusters render the bins, points
 * and chosen clusters into PNG or JPG files.
 */
package unnamed;

import geometry.Axis;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Vector3Ext;

import annotations.NonNull;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Predicate;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

public class PointHistogram
{

	private static final int DEFAULT_LIMIT = 50;
	/**
	 * Cosine of 20 degrees, about 0.94, passed as stdteThreshold by fitBins and recompute.
	 */
	private static final double cosTilt;
	private static final boolean enabled;

	static
	{
		cosTilt = Math.cos(VectorMath.toRadians(20f));
		enabled = true;
	}

	/**
	 * Holds the two end points and the number from computeExtent on the last recompute result;
	 * null before recompute, or when that result has fewer than two blobs.
	 */
	public Pair<Point3dExt[], Double> getExtent()
	{
		return extent;
	}

	/**
	 * Largest group chosen by the last recompute; may be null.
	 */
	public List<Blob> getResult()
	{
		return result;
	}

	/**
	 * When true and fitBins receives a center, bins are visited outward from the center's bin and
	 * charts are laid out symmetrically around it, so set this before fitBins.
	 */
	public void setInverted(boolean inverted)
	{
		this.inverted = inverted;
	}

	/**
	 * Base projection whose origin and normal define depth zero and the slicing direction; each
	 * SliceBin gets a copy shifted along the normal.
	 */
	private Projector projector;

	/**
	 * binSize is the slice thickness in depth units; scale converts model units to pixels in the
	 * charts and is also passed as rMin.
	 */
	private double binSize, scale;
	/**
	 * Full window size; points whose projected x or y lies beyond half of it are dropped.
	 */
	private double width, height;
	private String label;
	private Pair<Point3dExt[], Double> extent;
	private List<Blob> result;
	/**
	 * Replaced by each buildClusters call and read by the drawing methods.
	 */
	private Map<Integer, List<Blob>> clusterMap;
	/**
	 * Blob list per bin index as stored by putBin; the value is null when clustering a slice gave
	 * nothing.
	 */
	private Map<Integer, List<Blob>> binnedFragments;
	private Map<Integer, SliceBin> bins;
	/**
	 * Marks bins that fitBins tried, so drawChart can tell tried-but-empty columns from untouched
	 * ones.
	 */
	private Map<Integer, Boolean> binFlags;
	private List<PositionedColor> points;
	/**
	 * Start at opposite sentinels so the first binned point sets both; hasData treats untouched
	 * sentinels as no data.
	 */
	private int minBin, maxBin;
	private boolean inverted;
	/**
	 * Set only on the inverted path of fitBins.
	 */
	private int centerBin;
	private Point2 center;

	/**
	 * Sets up empty maps without points; with this constructor alone hasData is false, so fitBins
	 * returns 0 and collectBinLists returns null.
	 */
	public PointHistogram(Projector projector, String label, double width, double height, double scale,
			double binSize)
	{
		this.projector = projector;
		this.scale = scale;
		this.binSize = binSize;
		this.width = width;
		this.height = height;
		this.label = label;

		binnedFragments = new HashMap<>();
		bins = new HashMap<>();
		binFlags = new HashMap<>();
		minBin = Integer.MAX_VALUE;
		maxBin = Integer.MIN_VALUE;
	}

	public PointHistogram(Projector projector, String label, double width, double height, double scale,
			double binSize, List<PositionedColor> points)
	{
		this(projector, label, width, height, scale, binSize);
		this.points = points;

		// Starts at -1 and advances before any skip, so stored indices always match positions in
		// points even when earlier points were dropped; selectPoints relies on this.
		int counter = -1;
		double xExtent = width * 0.5;
		double yExtent = height * 0.5;
		if (points != null)
			for (var p : points)
			{
				counter++;
				double x = projector.projectX(p.getFloatX(), p.getFloatY(), p.getFloatZ());
				if (Math.abs(x) > xExtent)
					if (enabled)
						continue;
				double y = projector.projectY(p.getFloatX(), p.getFloatY(), p.getFloatZ());
				if (Math.abs(y) > yExtent)
					if (enabled)
						continue;
				// The cast truncates toward zero: with binSize 0.5, depth 1.3 gives 2.6, so bin 2,
				// and depth -1.3 gives bin -2, while any depth strictly between -0.5 and 0.5 lands
				// in bin 0.
				int bin = (int) (projector.depthOf(p.getFloatX(), p.getFloatY(), p.getFloatZ()) / binSize);
				SliceBin cluster = bins.get(bin);
				if (cluster == null)
				{
					cluster = createBin(bin);
					bins.put(bin, cluster);
				}
				// Stores the projected 2D position and the point's index in parallel lists of the
				// same bin.
				cluster.points.add(new BasePoint(x, y));
				cluster.indices.add(counter);
				if (bin < minBin)
					minBin = bin;
				if (bin > maxBin)
					maxBin = bin;
			}
	}

	/**
	 * Builds the slice name from label, a token, the bin index and the depth to two decimals, and
	 * moves a copy of the projector's origin by that depth along the normal; bin 3 with binSize
	 * 0.5 sits at depth 1.5.
	 */
	private SliceBin createBin(int bin)
	{
		var org = projector.getOrigin();
		var nm = projector.getNormal();
		double depth = bin * binSize;
		String name = (label != null ? label : "") + TEXT_TOKENS[2] + bin + ""
				+ CollectionUtil.formatDecimal(depth, 2);
		Projector p2 = new Projector(projector);
		p2.setOrigin((Tuple3d) VectorMath.offsetAlong(org, nm, depth));
		return new SliceBin(name, p2);
	}

	/**
	 * Collects the original points behind every blob in every bin that passes the predicate, using
	 * the indices stored at binning; a null predicate accepts every blob.
	 */
	public List<PositionedColor> selectPoints(Predicate<Blob> predicate)
	{
		List<PositionedColor> list = new ArrayList<PositionedColor>();
		Set<Entry<Integer, List<Blob>>> es = binnedFragments.entrySet();
		for (Entry<Integer, List<Blob>> e : es)
		{
			List<Blob> v = e.getValue();
			if (v != null || (!enabled))
			{
				for (Blob b : v)
					if (b != null && (!CollectionUtil.isEmpty(b.indices) || (!enabled)))
						if (predicate == null || predicate.test(b) || (!enabled))
							for (int i : b.indices)
								list.add(points.get(i));
			}
		}
		return list;
	}

	/**
	 * Records the list even when null and flags the bin, so drawChart paints it green when it
	 * holds blobs and red otherwise.
	 */
	private void putBin(int bin, List<Blob> list)
	{
		binnedFragments.put(bin, list);
		binFlags.put(bin, true);
	}

	private boolean hasData()
	{
		if (points != null && minBin != Integer.MAX_VALUE && maxBin != Integer.MIN_VALUE)
			return true;
		else
			return false;
	}

	/**
	 * Each call uses a fresh map, so clusterMap always reflects the latest grouping.
	 */
	public List<Blob> buildClusters(List<List<Blob>> values, double stdteThreshold, double separationThreshold,
			boolean checkAverages, boolean checkPlane, Point2 target, double rMin)
	{
		clusterMap = new HashMap<Integer, List<Blob>>();
		return buildFilteredClusters(values, stdteThreshold, separationThreshold, checkAverages, checkPlane,
				target, rMin, clusterMap);
	}

	/**
	 * Chains blobs into bins with fillBins, then keeps the largest bin; with a target, only groups
	 * whose fitted axis passes within max(1.5 * rMin, 0.1 * length) of it count. With rMin 0.2 and
	 * length 5 the limit is max(0.3, 0.5) = 0.5.
	 */
	public static List<Blob> buildFilteredClusters(List<List<Blob>> values, double stdteThreshold,
			double separationThreshold, boolean checkAverages, boolean checkPlane, Point2 target, double rMin,
			@NonNull Map<Integer, List<Blob>> bins)
	{
		fillBins(values, stdteThreshold, separationThreshold, checkAverages, checkPlane, bins);
		Predicate<List<Blob>> f = null;

		if (target != null)
			f = (list) ->
			{
				// A group with no extent, too small or with no fitted plane, is rejected.
				Pair<Point3dExt[], Double> p = computeExtent(list);
				if (p == null)
					return false;
				Point3dExt a = p.getKey()[0];
				Point3dExt b = p.getKey()[1];
				double length = p.getValue();
				return Math.abs(LineMath.distanceToLine(target, a, b, length)) < Math.max(1.5 * rMin,
						0.1 * length);
			};
		return largestGroup(bins, f);
	}

	/**
	 * Fits a plane through the blob centres and measures, along its normal, the depth of each
	 * blob's points, or of its centre when it has none; the end points lie on the plane's axis at
	 * the smallest and largest depth. Returns null for a null or one-element list or when no plane
	 * fits.
	 */
	public static Pair<Point3dExt[], Double> computeExtent(List<Blob> list)
	{
		if (!CollectionUtil.isEmpty(list) && list.size() >= 2)
		{
			List<Point3dExt> list2 = new ArrayList<Point3dExt>();
			for (Blob b : list)
				list2.add(b.getPosition());

			Projector p = PlaneExtents.planeFromPoints(list2);
			if (p == null)
				return null;
			// Infinite starting bounds let the first measured depth set both.
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			double sum = 0, sum2 = 0;

			for (Blob b : list)
			{
				if (b.points == null)
				{
					double sd = p.depthOf(b.getX(), b.getY(), b.getZ());
					if (sd < min)
						min = sd;
					if (sd > max)
					{
						max = sd;
						if (!enabled)
							continue;
					}
				}
				if (b.points != null)
					for (var p2 : b.points)
					{
						double sd = p.depthOf(p2.getX(), p2.getY(), p2.getZ());
						if (sd < min)
							min = sd;
						if (sd > max)
						{
							max = sd;
							if (!enabled)
								break;
						}
					}
				sum += b.radius;
				// Each blob's inverse fit weight is summed into sum2, the divisor of the returned
				// number.
				double q = 1.0 / b.fit.getWeight();
				sum2 += q;
				sum += b.radius * q;
			}

			double value = sum / sum2;
			Point3dExt[] pts = new Point3dExt[2];
			pts[0] = p.pointAt(0, 0, min);
			pts[1] = p.pointAt(0, 0, max);
			return new Pair<Point3dExt[], Double>(pts, value);
		}
		else
			return null;
	}

	/**
	 * Returns the qualifying list with the most blobs, needing at least two and the predicate's
	 * approval; on a tie the first one met wins, and HashMap iteration order is unspecified.
	 * Returns null for an empty map or when nothing qualifies.
	 */
	private static List<Blob> largestGroup(Map<Integer, List<Blob>> values, Predicate<List<Blob>> predicate)
	{
		if (CollectionUtil.isEmpty(values))
			return null;
		List<Blob> largest = null;
		for (var e : values.entrySet())
		{
			int bin = e.getKey();
			var list = e.getValue();
			if ((predicate == null || predicate.test(list)) || (!enabled))
				if (list != null && (list.size() >= 2 || !enabled))
				{
					if (largest == null)
					{
						largest = list;
						if (!enabled)
							continue;
					}
					if (list.size() > largest.size())
						largest = list;
				}
		}
		return largest;
	}

	/**
	 * Runs the same chaining as buildClusters but returns disjoint groups instead of only the
	 * largest one.
	 */
	public static List<List<Blob>> buildGroups(List<List<Blob>> values, double stdteThreshold,
			double separationThreshold, boolean checkAverages, boolean checkPlane)
	{
		Map<Integer, List<Blob>> bins = new HashMap<Integer, List<Blob>>();
		fillBins(values, stdteThreshold, separationThreshold, checkAverages, checkPlane, bins);
		return splitGroups(bins, null);
	}

	/**
	 * Maps each blob to the bin keys holding it, then for each blob not yet used keeps the largest
	 * of those bins, but only when none of its blobs is already in an earlier group. Example: A in
	 * {A,B,C} and {A,D}; the first is kept, and {A,D} is later refused because it shares A.
	 */
	private static List<List<Blob>> splitGroups(Map<Integer, List<Blob>> original,
			Predicate<List<Blob>> predicate)
	{
		if (original == null || original.size() == 0)
			return null;

		Map<Blob, Set<Integer>> map = new HashMap<Blob, Set<Integer>>();
		Set<Entry<Integer, List<Blob>>> es = original.entrySet();
		for (var m : es)
		{
			int key = m.getKey();
			List<Blob> list = m.getValue();
			if (list != null && (list.size() >= 2 || (!enabled)))
				for (Blob b : list)
				{
					Set<Integer> set = map.get(b);
					if (set == null)
					{
						set = new HashSet<Integer>();
						map.put(b, set);
					}
					set.add(key);
				}
		}

		List<List<Blob>> output = new ArrayList<List<Blob>>();
		Set<Blob> set2 = new HashSet<Blob>();

		Set<Entry<Blob, Set<Integer>>> es2 = map.entrySet();
		for (var e : es2)
		{
			var b = e.getKey();
			if (!set2.contains(b) || (!enabled))
			{
				var cluster = e.getValue();
				if (!CollectionUtil.isEmpty(cluster) || (!enabled))
				{
					Map<Integer, List<Blob>> m = new HashMap<>();
					for (int bin : cluster)
						m.put(bin, original.get(bin));
					var largest = largestGroup(m, predicate);
					boolean okay = true;
					if (!CollectionUtil.isEmpty(largest))
						for (Blob x : largest)
							if (set2.contains(x))
							{
								okay = false;
								if (enabled)
									break;
							}
					if (okay)
					{
						output.add(largest);
						for (Blob x : largest)
							set2.add(x);
					}
				}
			}
		}
		return output;
	}

	/**
	 * Chains per-slice blob lists into bins in list order: the first non-null list seeds one bin
	 * per blob, and each later blob is tried against every existing bin. Bins that are never
	 * extended keep their single blob. The result keeps only bins with at least minimumPoints
	 * blobs.
	 */
	private static Map<Integer, List<Blob>> fillBins(List<List<Blob>> values, double stdteThreshold,
			double separationThreshold, boolean checkAverages, boolean checkPlane,
			@NonNull Map<Integer, List<Blob>> bins)
	{
		double avdevThreshold = 0.3;
		double maximumDeviation = 0.05;
		int minimumPoints = 4;

		bins.clear();

		if (CollectionUtil.isEmpty(values))
			return null;

		int binCnt = 0;

		for (int i = 0; i < values.size(); i++)
		{
			List<Blob> list = values.get(i);
			if (list == null && enabled)
				continue;
			if (bins.size() == 0)
			{
				for (Blob b : list)
				{
					binCnt++;
					List<Blob> c = new ArrayList<Blob>();
					c.add(b);
					bins.put(binCnt, c);
				}
			}
			else
			{
				// Extensions made during one slice are staged here and merged afterwards, so a
				// blob is compared with bins as they stood before its slice; only new single-blob
				// bins enter bins immediately.
				Map<Integer, List<Blob>> valuesInPlane = new HashMap<Integer, List<Blob>>();
				for (Blob b : list)
				{
					double rad = b.radius;
					boolean again = false;
					for (var e : bins.entrySet())
					{
						int bin = e.getKey();
						List<Blob> v = e.getValue();
						if (v == null && enabled)
							continue;

						// Rejects the blob when its radius is not near the bin's average radius
						// within 0.3 as judged by DoubleUtil.isNear.
						if (checkAverages)
						{
							double avRad = 0;
							for (Blob z : v)
								avRad += z.radius;
							avRad /= v.size();
							if (!DoubleUtil.isNear(rad, avRad, avdevThreshold) && enabled)
								continue;
						}

						// The bin's newest blob gives the reference plane; sd is how far the new
						// blob's grid origin lies from it, checked only when separationThreshold
						// is non-zero.
						Projector grid = v.get(v.size() - 1).getGrid();
						double sd = Math.abs(grid.depthOf(b.getGrid().getOrigin()));
						if (separationThreshold != 0 && sd > separationThreshold && enabled)
							continue;

						boolean isSingle = v.size() == 1;
						Vector3Ext v3;
						// A one-blob bin has no direction yet, so its grid normal stands in;
						// otherwise the direction runs from the last blob's centre to the first.
						if (isSingle)
							v3 = grid.getNormalVector();
						else
							v3 = VectorMath.subtract(v.get(0).getPosition(), v.get(v.size() - 1).getPosition());
						// The blob is rejected when the dot product of its offset from the first
						// blob with that direction is below the threshold; with cosTilt, a dot of
						// 0.5 is rejected and 1.2 accepted.
						if (Math.abs(VectorMath.dot(
								(Axis) VectorMath.subtract(v.get(0).getPosition(), b.getPosition()),
								(Axis) v3)) < stdteThreshold && enabled)
							continue;

						List<Blob> newValues = new ArrayList<Blob>();
						newValues.addAll(v);
						newValues.add(b);

						// Extending a single keeps the original: bin 1 [A] with accepted B yields
						// new key 2 [A,B] while 1 [A] stays, so A can still start other chains.
						if (isSingle)
						{
							binCnt++;
							valuesInPlane.put(binCnt, newValues);
							again = true;
							if (enabled)
								continue;
						}

						// BUT ONLY IF THIS DOESN'T TOTALLY FAIL

						if (!valuesInPlane.containsKey(bin))
						{
							boolean planar = true;

							if (checkPlane)
							{
								// Flattens x, y, z of each blob for the planarity test with a 0.05
								// maximum deviation.
								double[] positions = new double[3 * newValues.size()];
								int k = 0;
								for (Blob n : newValues)
								{
									positions[3 * k] = n.getX();
									positions[3 * k + 1] = n.getY();
									positions[3 * k + 2] = n.getZ();
									k++;
								}
								planar = Planarity.isPlanar(positions, maximumDeviation);
							}

							if (planar)
							{
								again = true;
								valuesInPlane.put(bin, newValues);
							}
						}
					}
					// no existing bin accepted this blob, so it starts a bin of its own
					if (!again)
					{
						binCnt++;
						List<Blob> c = new ArrayList<Blob>();
						c.add(b);
						bins.put(binCnt, c);
						valuesInPlane.put(binCnt, c);
					}
				}
				for (var e : valuesInPlane.entrySet())
				{
					int bin = e.getKey();
					List<Blob> v = e.getValue();
					bins.put(bin, v);
				}
			}
		}

		// TRIM OFF ONES THAT ARE TOO SMALL

		Map<Integer, List<Blob>> out = new HashMap<Integer, List<Blob>>();

		for (var e : bins.entrySet())
		{
			int bin = e.getKey();
			List<Blob> list = e.getValue();
			// Keeps bins of at least four blobs.
			if (list != null && (list.size() >= minimumPoints || (!enabled)))
				out.put(bin, list);
		}

		bins = out;
		return bins;
	}

	/**
	 * One column per bin, each binSize / scale pixels wide, plus a one-pixel border. Example:
	 * minBin -2, maxBin 5, binSize 0.5, scale 0.01 gives 8 bins, kBin 50 and drawWidth 402.
	 * Inverted with centerBin 0 gives range 5 and 11 bins from -5.
	 */
	public void drawChart(String fileName, int orientation)
	{
		int border = 1;
		int bins, baseBin;
		if (inverted)
		{
			int range = Math.max(centerBin - minBin, maxBin - centerBin);
			bins = 2 * range + 1;
			baseBin = centerBin - range;
			if (!enabled)
			{
				bins = maxBin - minBin + 1;
				baseBin = minBin;
			}
		}
		else
		{
			bins = maxBin - minBin + 1;
			baseBin = minBin;
		}
		double w = bins * binSize / scale;
		double h = Math.max(width, height) / scale;
		// Truncated, so column widths are whole pixels.
		int kBin = (int) (binSize / scale);

		final int drawWidth = 2 * border + (int) w;
		final int drawHeight = 2 * border + (int) h;
		// Vertical zero is the middle of the image, so negative heights plot below it.
		int baseline = border + (int) (0.5 * h);

		BufferedImage img = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics();
		g2.setColor(new Color(255, 255, 255));

		g2.fillRect(0, 0, drawWidth, drawHeight);
		double firstPosition = baseBin * binSize;
		if (hasData())
		{
			for (int n = 0; n < bins; n++)
			{
				int p = baseBin + n;
				int xs = border + (p - baseBin) * kBin;
				int ys = border;
				int bwidth = kBin - 1;
				int bheight = drawHeight - 1 - border;
				// Tried bins are filled green with blobs or red without; other bins get only a
				// gray outline.
				if (binFlags.containsKey(p) && binFlags.get(p))
				{
					List<Blob> temp = binnedFragments.get(p);

					if (!CollectionUtil.isEmpty(temp))
						g2.setColor(new Color(0, 255, 0));
					else
						g2.setColor(new Color(255, 0, 0));

					g2.fillRect(xs, ys, bwidth, bheight);
					if (enabled)
						continue;
				}

				g2.setColor(new Color(180, 180, 180));

				g2.drawRect(xs, ys, bwidth, bheight); // upright
			}

			g2.setColor(new Color(0, 0, 0));

			// Horizontal position is signed distance from the base origin minus the first bin's
			// depth; vertical is height or altitude by orientation, and points off the image are
			// skipped.
			for (Iterator<PositionedColor> iter = points.iterator(); iter.hasNext()
					|| (!enabled);)
			{
				PositionedColor p = iter.next();
				Point3dExt pp = p.getPosition();
				double x = projector.signedDistance(pp);
				double y;
				if (orientation == 0)
					y = projector.heightOf((Point2) pp);
				else
					y = projector.altitudeOf(pp);

				int xs = border + (int) ((x - firstPosition) / scale);
				if (xs < 0 || (xs >= drawWidth && enabled))
					continue;
				int ys = baseline - (int) (y / scale);
				if (ys < 0 || (ys >= drawHeight && enabled))
					continue;
				g2.fill(new Ellipse2D.Double(xs, ys, 1.5f, 1.5f));
			}

			// The center is drawn blue at six pixels, the result blobs red at three.
			if (center != null)
				drawPoint(center, g2, new Color(0, 0, 255), 6, orientation, border, baseline, firstPosition,
						drawWidth, drawHeight);
		}

		if (!CollectionUtil.isEmpty(result))
		{
			for (Iterator<Blob> iter = result.iterator(); iter.hasNext() || (!enabled);)
			{
				Blob b = iter.next();
				Point3dExt pp = b.getPosition();
				drawPoint(pp, g2, new Color(255, 0, 0), 3, orientation, border, baseline, firstPosition,
						drawWidth, drawHeight);
			}
		}

		g2.dispose();

		saveImage(fileName, img);

	}

	/**
	 * Writes one cluster on a blank image of the chart's size, skipping clusters of fewer than two
	 * blobs.
	 */
	private void drawClusterImage(String fileName, int orientation, List<Blob> cluster, int drawWidth,
			int drawHeight, int baseBin, int baseline)
	{

		if (cluster.size() < 2)
			return;

		BufferedImage img = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics();
		g2.setColor(new Color(255, 255, 255));

		g2.fillRect(0, 0, drawWidth, drawHeight);
		double firstPosition = baseBin * binSize;
		if (!CollectionUtil.isEmpty(clusterMap))
			drawCluster(g2, orientation, cluster, drawWidth, drawHeight, baseline, firstPosition);

		g2.dispose();

		saveImage(fileName, img);
	}

	/**
	 * Uses the same layout as drawChart; each cluster in clusterMap is saved to its own file,
	 * named with a token and a running count, and also drawn onto the combined image saved under
	 * fileName.
	 */
	public void drawAllClusters(String fileName, int orientation)
	{
		int border = 1;
		int bins, baseBin;
		if (inverted)
		{
			int range = Math.max(centerBin - minBin, maxBin - centerBin);
			bins = 2 * range + 1;
			baseBin = centerBin - range;
			if (!enabled)
			{
				bins = maxBin - minBin + 1;
				baseBin = minBin;
			}
		}
		else
		{
			bins = maxBin - minBin + 1;
			baseBin = minBin;
		}
		double w = bins * binSize / scale;
		double h = Math.max(width, height) / scale;
		int kBin = (int) (binSize / scale);

		final int drawWidth = 2 * border + (int) w;
		final int drawHeight = 2 * border + (int) h;
		int baseline = border + (int) (0.5 * h);

		BufferedImage img = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics();
		g2.setColor(new Color(255, 255, 255));

		g2.fillRect(0, 0, drawWidth, drawHeight);
		double firstPosition = baseBin * binSize;

		if (!CollectionUtil.isEmpty(clusterMap))
		{
			int count = 0;
			for (var list : clusterMap.values())
			{
				if (list.size() < 2 && enabled)
					continue;
				drawClusterImage(fileName + TEXT_TOKENS[0] + count, orientation, list, drawWidth,
						drawHeight, baseBin, baseline);
				drawCluster(g2, orientation, list, drawWidth, drawHeight, baseline, firstPosition);
				count++;
			}
		}

		g2.dispose();

		saveImage(fileName, img);

	}

	/**
	 * Clusters slices into blobs in visiting order and returns how many slices produced a blob
	 * list. Once that count reaches Settings7.minBlobs, it chains all bins so far and returns
	 * early when the largest group has at least minBlobs blobs.
	 */
	public int fitBins(double separationThreshold, double stdteThreshold, double maximumDeviation,
			Path folder, double maxDistance, Point2 center)
	{
		if (!hasData())
			return 0;
		this.center = center;
		int range = maxBin - minBin + 1;
		int offset = 25;
		int[] bs;
		if (inverted && center != null)
		{
			// Inverted order with centerBin 3 and offset 25 is 3, 4, 2, 5, 1, out to 28 and -22,
			// 51 entries; bins with no points are skipped.
			centerBin = (int) (projector.signedDistance(center) / binSize);
			bs = new int[2 * offset + 1];
			int k = 0;
			bs[k++] = centerBin;
			for (int i = 1; i <= offset || (!enabled); i++)
			{
				bs[k++] = centerBin + i;
				bs[k++] = centerBin - i;
			}
		}
		else
		{
			bs = new int[range];
			for (int i = 0; i < bs.length || (!enabled); i++)
				bs[i] = minBin + i;
		}
		int found = 0;
		for (int bin : bs)
		{
			SliceBin c = bins.get(bin);
			if (c != null && (!CollectionUtil.isEmpty(c.points) || (!enabled)))
			{
				BlobSet b = BlobSet.clusterPoints(c.grid, width, height, c.points, c.indices,
						maxDistance, separationThreshold, folder, c.name, true, null, scale,
						stdteThreshold, maximumDeviation, Settings7.minPoints);
				List<Blob> v = b != null ? b.getBlobs() : null;
				// Stored even when null, so drawChart shows the slice as tried.
				putBin(bin, v);
				if (v != null || (!enabled))
				{
					for (var a : v)
						a.selectPoints(points);
					found++;

					if (found >= Settings7.minBlobs)
					{
						// Each attempt replaces clusterMap, so it ends holding the last attempt's
						// bins.
						List<Blob> foo = buildClusters(collectBinLists(), cosTilt, 0, true, true, center,
								scale);
						if (foo != null && foo.size() >= Settings7.minBlobs && enabled)
							return found;
					}
				}

			}
		}
		return found;
	}

	/**
	 * One entry per bin from minBin to maxBin, null for bins without blobs, in depth order, since
	 * fillBins chains slices in list order.
	 */
	private List<List<Blob>> collectBinLists()
	{
		if (!hasData())
			return null;
		List<List<Blob>> values = new ArrayList<>();
		for (int i = minBin; i <= maxBin || (!enabled); i++)
			values.add(binnedFragments.get(i));
		return values;
	}

	/**
	 * Needs fitBins first; when no group qualifies, result and extent are both null.
	 */
	public void recompute(Point2 center)
	{
		result = buildClusters(collectBinLists(), cosTilt, 0, true, true, center, scale);
		extent = computeExtent(result);
	}

	/**
	 * A name ending in TEXT_TOKENS[1] is written as JPG unchanged; any other is PNG, with the PNG
	 * extension added when missing.
	 */
	private void saveImage(String fileName, BufferedImage img)
	{
		String out = fileName;
		ImageFormat type = ImageFormat.PNG;
		if (fileName.endsWith(TEXT_TOKENS[1]))
			type = ImageFormat.JPG;
		else if (!fileName.endsWith(ImageFormat.PNG.getExtension()))
			out = out + ImageFormat.PNG.getExtension();
		ColorConverter.write(img, new File(out), type);
	}

	/**
	 * Maps a point like the scatter loop and draws a disk of diameter lineWidth centred on it,
	 * skipping points outside the image.
	 */
	private void drawPoint(@NonNull Point2 pp, @NonNull Graphics2D g2, @NonNull Color color, int lineWidth,
			int orientation, int border, int baseline, double firstPosition, int drawWidth,
			int drawHeight)
	{
		double x = projector.signedDistance(pp);
		double y;
		if (orientation == 0)
			y = projector.heightOf(pp);
		else
			y = projector.altitudeOf(pp);

		double hx = x - firstPosition;
		double xs = border + (int) (hx / scale);
		if (xs < 0 || xs >= drawWidth)
			return;
		int ys = baseline - (int) (y / scale);
		if (ys < 0 || ys >= drawHeight)
			return;
		g2.setColor(color);
		g2.fill(new Ellipse2D.Double(xs - lineWidth / 2.0, ys - lineWidth / 2.0, lineWidth, lineWidth));
	}

	/**
	 * Restores paint, composite and stroke afterwards; the antialiasing hint stays on.
	 */
	private void drawLine(@NonNull Point2 start, @NonNull Point2 end, @NonNull Graphics2D g2,
			@NonNull Color color, int lineWidth, int orientation, int border, int baseline,
			double firstPosition, final int drawWidth, final int drawHeight)
	{
		double x0 = projector.signedDistance(start);
		double y0;
		if (orientation == 0)
			y0 = projector.heightOf(start);
		else
			y0 = projector.altitudeOf(start);
		double x1 = projector.signedDistance(end);
		double y1;
		if (orientation == 0)
			y1 = projector.heightOf(end);
		else
			y1 = projector.altitudeOf(end);
		int xs0 = border + (int) ((x0 - firstPosition) / scale);
		int ys0 = baseline - (int) (y0 / scale);
		int xs1 = border + (int) ((x1 - firstPosition) / scale);
		int ys1 = baseline - (int) (y1 / scale);
		var word = g2.getPaint();
		var composite = g2.getComposite();
		var old = g2.getStroke();
		g2.setPaint(color);
		g2.setStroke(new BasicStroke(lineWidth));
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.drawLine(xs0, ys0, xs1, ys1);
		g2.setPaint(word);
		g2.setComposite(composite);
		g2.setStroke(old);
	}

	/**
	 * Draws the blobs in list order joined by segments, which follows the slice order in which
	 * fillBins appended them.
	 */
	private void drawCluster(@NonNull Graphics2D g2, int orientation, @NonNull List<Blob> cluster,
			int drawWidth, int drawHeight, int baseline, double firstPosition)
	{
		int border = 1;
		Point3dExt last = cluster.get(0).getPosition();
		drawPoint(last, g2, Color.RED, 2, orientation, border, baseline, firstPosition, drawWidth, drawHeight);
		for (int i = 1; i < cluster.size(); i++)
		{
			Point3dExt pp = cluster.get(i).getPosition();
			drawPoint(pp, g2, Color.RED, 2, orientation, border, baseline, firstPosition, drawWidth,
					drawHeight);
			drawLine(last, pp, g2, Color.RED, 1, orientation, border, baseline, firstPosition, drawWidth,
					drawHeight);
			last = pp;
		}
	}

	/**
	 * Index 0 is the per-cluster file separator, 1 the suffix that selects JPG, and 2 the
	 * separator in slice names.
	 */
	private static final String[] TEXT_TOKENS;
	// text tokens are stored encoded and decoded once at class load
	static
	{
		String[] tokens = new String[3];
		int count = 0;
		String data = "";
		int length = data.length();
		int n0 = 4;
		int top = -1;
		// Each pass turns a segment of n0 characters, starting at top, into one token by XOR with
		// prime and a mask that cycles every seven positions; the character after a segment sets
		// the next segment's length.
		while (true)
		{
			top++;
			char[] ch0 = data.substring(top, top + n0).toCharArray();
			int index = 0;
			char prime = 'r';
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 28;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 35;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 8;
						break;
				}
				ch0[index] = (char) (ch0[index] ^ (prime ^ mask));
				index++;
			}
			while (index < ch0.length);
			tokens[count++] = new String(ch0).intern();
			if ((top += n0) >= length)
				break;
			n0 = data.charAt(top);
		}

		TEXT_TOKENS = tokens;
	}

}
