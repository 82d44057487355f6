/*
 * Finds circular clusters in sample positions. Samples are projected into the local frame of a
 * Material2, binned in a Raster centred on the local origin, and a circle is fitted to the samples
 * behind each bin. fromSamples and clusterSamples both build local points plus an index list
 * pointing back into the caller's samples, then call buildClusters. buildClusters merges fits
 * lying within a tenth of a radius of each other, keeping the better-supported one. It can save a
 * JPG of the support map with the circles drawn, then drops clusters failing the residual or
 * radius checks; clusterSamples finally attaches the original Items to each survivor.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Point22;
import geometry.Point2iExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Tuple3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/// Sada shluku nalezenych ve vzorcich
public class ClusterSet
{
	/**
	 * Replaced by a new list in filterClusters and buildClusters; getClusters hands out the
	 * current list itself, so callers can change it.
	 */
	private List<Cluster> clusters;

	public List<Cluster> getClusters() { return clusters; }
	private Material2 field;

	public Material2 getField() { return field; }

	public ClusterSet(Material2 field)
	{
		// Stores a new Material2 built from the argument, not the argument object itself.
		this.field = new Material2(field);
		this.clusters = new ArrayList<>();
	}

	/// Vrati nejblizsi shluk v intervalovych souradnicich
	public Cluster nearestCluster(double x, double y)
	{
		// Null also comes back when the set holds no clusters, so callers must check the result.
		if (CollectionUtil.isEmptyValue(this.clusters)) return null;


		// Compares squared distances on the local x and y, so no square root is needed, and ties
		// keep the earlier cluster. Example: clusters at (0,0) and (3,4), query (1,1): squared
		// distances 2 and 13, so the first wins.
		double dist = Double.POSITIVE_INFINITY;
		Cluster nearestCluster = null;
		for (Cluster c : this.clusters)
		{
			final double d = (c.x - x) * (c.x - x) + (c.y - y) * (c.y - y);
			if (d < dist)
			{
				dist = d;
				nearestCluster = c;
			}
		}
		return nearestCluster;
	}

	public void addCluster(Cluster c)
	{
		this.clusters.add(c);
	}

	/**
	 * Keeps only clusters for which the predicate returns true, in a fresh list, so a list fetched
	 * earlier through getClusters keeps its old contents.
	 */
	public void filterClusters(@Nullable2 Predicate<Cluster> implyToLeave)
	{
		List<Cluster> retained = new ArrayList<>();
		for (Cluster cluster : this.clusters)
		{
			if (implyToLeave.test(cluster))
				retained.add(cluster);
		}
		this.clusters = retained;
	}

	/**
	 * Returns without writing anything if grid, path or name is null. Each circle is drawn green
	 * when its radius passes the tolerance check and its residual does not exceed maxResidual, and
	 * red otherwise.
	 */
	public static void saveClusterImage(final Raster grid, List<Cluster> clusters, double radiusTolerance, double maxResidual, Path path, String name)
	{
		if (grid == null || path == null || name == null)
			return;

		int width = grid.getWidth();
		int height = grid.getHeight();
		BufferedImage colorMapImage = grid.render(grid.getBuckets(), width, height, 50);

		// Create a BufferedImage to hold both the map and the ellipses
		BufferedImage combinedImage = new BufferedImage(width, height, colorMapImage.getType());

		// Get the Graphics2D context of the combined image
		Graphics2D g2d = combinedImage.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		// Draw the color map image onto the combined image
		g2d.drawImage(colorMapImage, 0, 0, width, height, null);

		// Draw the cluster ellipses
		if (!CollectionUtil.isEmptyValue(clusters))
		{
			for (Cluster cluster : clusters)
			{
				double centerX = cluster.x;
				double centerY = cluster.y;

				double radiusX = cluster.radius;
				double radiusY = cluster.radius;
				final double tolerance = radiusTolerance;


				// The corners of the circle's bounding box are snapped to grid cells, so the drawn
				// ellipse is measured in whole cells.
				Point2iExt leftTop = grid.toCell(centerX - radiusX, centerY - radiusY);
				Point2iExt rightBottom = grid.toCell(centerX + radiusX, centerY + radiusY);

				final float width1 = rightBottom.x - leftTop.x;
				final float height1 = rightBottom.y - leftTop.y;
				float x = leftTop.x;

				// The y axis is flipped so that grid row zero lands at the bottom of the image.
				// Example: height 100, bottom-right cell row 30 gives a top edge at 70.
				Ellipse2D clusterEllipse = new Ellipse2D.Double(x, height - rightBottom.y, width1, height1);


				// A tolerance of zero or below switches the radius check off.
				boolean clusterQualifies = tolerance > 0 ? MathUtil.isWithinTolerance(cluster.radius, tolerance) : true;
				// Written as a negation so that a NaN residual, where the comparison is false,
				// still counts as acceptable.
				boolean levelOfFitIsCorrect = !(cluster.fit.getResidual() > maxResidual);
				// Nastavíme barvu elipsy
				Color c = clusterQualifies && levelOfFitIsCorrect
					? Color.GREEN
					: Color.RED;

				GeometryUtil.drawShape(g2d, clusterEllipse, c, new BasicStroke(2), c, true, false, null);
			}
		}

		// Dispose of the Graphics2D context
		g2d.dispose();

		// Save the combined image to a file
		FileUtils2.ensureDirectory(path);
		// Creates the directory if needed and writes the image as name plus the JPG extension.
		ColorConverter.writeImage(combinedImage, path.resolve(name + ImageFormat.JPG.getExtension()), ImageFormat.JPG);
	}

	/// Vytvori shluky z originalnich vzorku prevedenych do souradnic samplesOrigin
	/// Podle mapy podpor spojuje blizke/stejne shluky
	/// Vrati null, kdyz se nepovedlo vytahnout zadne shluky
	public static ClusterSet fromSamples(List<Item> samples,
																 Material2 samplesOrigin,
																 double expectedRadius,
																 double binSize,
																 double maxResidual, double minInclRadius, double maxInclRadius,
																 int clusterMinSupportSamples,
																 double localTolerance,
																 Path savePath, String imagePostfix, boolean saveOnlySuccessful)
	{
		// Every sample is kept, with no range filtering, so each index equals the sample's
		// position in the input list.
		List<Item> samplesLocal = new ArrayList<>();
		var indices = new ArrayList<Integer>();
		for (int ix = 0; ix < samples.size(); ix++)
		{
			var item = samples.get(ix);

			final Point3dExt pointOrigin = item.getPosition();
			double outX = samplesOrigin.localXOf((Tuple3) pointOrigin);
			double outY = samplesOrigin.localYOf(pointOrigin);
			samplesLocal.add(new LocalPoint(outX, outY));
			indices.add(ix);
		}

		// The same expected radius is used on both axes. A tolerance of -1 disables the radius
		// check, and a null globalPos searches the whole map. Members are not resolved here, so
		// the clusters' members stay null.
		return buildClusters(samplesOrigin, expectedRadius, expectedRadius, samplesLocal, indices, maxResidual, -1, savePath, imagePostfix, saveOnlySuccessful, null, binSize, minInclRadius, maxInclRadius, clusterMinSupportSamples);
	}

	/// Spolecna cast pro vytvoreni shluku
	/// Vrati ClusterSet z lokalnich vzorku samplesLocal, jejich indexu, materialu a ruznych parametru
	/// @param samplesLocal Intervalove souradnice
	/// @param samplesReferenceWithIndex Index puvodniho vzorku pro kazdy lokalni vzorek
	public static ClusterSet buildClusters(Material2 samplesOrigin,
																				 double expectedRadius, double expectedRadiusY,
																				 List<Item> samplesLocal, List<Integer> samplesReferenceWithIndex,
																				 double maxResidual, double tolerance,
																				 Path savePath, String name, boolean saveOnlySuccessful, Point3dExt globalPos, double binSize,
																				 double minInclRadius, double maxInclRadius,
																				 int clusterMinSupportSamples)
	{
		// Runs before the empty check, so the subdirectory is created even when no clusters are
		// found.
		if (savePath != null && name != null)
			CollectionUtil.ensureSubdir(savePath, name, true);


		if (CollectionUtil.isEmptyValue(samplesLocal))
			return null;

		// Pocatek mapy tak, aby jeji stred lezel v nule
		final Point3 localOrigin = new Point3(-(float) (0.5 * expectedRadius), -(float) (0.5 * expectedRadiusY));

		// The grid covers ceil(expectedRadius / binSize) cells per axis, starting at minus half
		// the expected radius. Example: expectedRadius 10, binSize 3 gives 4 cells spanning -5 to
		// 7.
		Raster map = new Raster(
			localOrigin,
			(int) Math.ceil(expectedRadius / binSize),
			(int) Math.ceil(expectedRadiusY / binSize),
			binSize,
			false);
		map.addPoints(samplesLocal, 1, null, false, true);
		map.build();

		// V pripade, ze se posouvam od nejake pozice
		// udelam zohledneni cluster jen existujicich v jejim blizkem okoli
		Map<Integer, List<ColorBucket>> supportsMapUpdated;

		// Maps each cell index to its buckets, whose values are indices into samplesLocal.
		var supportsMap = map.getBuckets();

		// With no filled cells, null is returned before any image is saved.
		if (CollectionUtil.isEmptyValue(supportsMap)) return null;
		// Nejsme omezeni na nejaky vyber space
		// Veskere body na mape jsou nam k dispozici
		if (globalPos == null)
			supportsMapUpdated = supportsMap;
		else
		{
			// With a global position, only the cells within two cells of it on each axis are
			// examined. If cellsAround yields null, no cluster is built and the method returns
			// null.
			var rd = 2;
			var globalPosLocal = new Point22(samplesOrigin.localX(globalPos), samplesOrigin.localY(globalPos));
			var candidatesPos = map.toCell(globalPosLocal.x, globalPosLocal.y);
			var neighboursIndexes = map.cellsAround(candidatesPos.x, candidatesPos.y, rd, rd); // Dvoubinova radius

			if (neighboursIndexes != null)
			{
				supportsMapUpdated = new HashMap<>();
				for (int index : neighboursIndexes)
				{
					supportsMapUpdated.put(index, supportsMap.get(index));
				}
			}
			else
				supportsMapUpdated = null;
		}


		List<Cluster> rawClusters = new ArrayList<>();
		List<Cluster> filteredClusters = new ArrayList<>();
		Map<Cluster, List<Cluster>> clusterToDuplicates = new HashMap<>();
		if (supportsMapUpdated != null)
		{
			// The merge tolerance is fixed at a tenth of the radius, independent of the tolerance
			// parameter.
			final double localTolerance = 0.1;
			for (Map.Entry<Integer, List<ColorBucket>> ixBinWithSupports : supportsMapUpdated.entrySet())
			{
				var supportBins = ixBinWithSupports.getValue(); // Polozky binu s indexy vzorku, ktere dany bin podporuji
				List<Item> allSamples = new ArrayList<>(); // Jednotlive vzorky patrici k danemu indexu
				List<Integer> supportIndexes = new ArrayList<>();
				for (ColorBucket bin : supportBins)
				{
					for (int ix : bin.getValues())
					{
						// Local points are taken by raster index, while support indices are
						// translated through samplesReferenceWithIndex so they point into the
						// caller's original sample list.
						allSamples.add(samplesLocal.get(ix));
						supportIndexes.add(samplesReferenceWithIndex.get(ix));
					}
				}

				// Counts sample entries across all buckets of the cell, and skips the cell when
				// there are too few.
				if (allSamples.size() < clusterMinSupportSamples)
					continue;


				Cluster newSpecifiedCluster = createCluster(allSamples, supportIndexes, samplesOrigin, maxResidual, minInclRadius, maxInclRadius);
				if (newSpecifiedCluster != null && newSpecifiedCluster.fit == null) newSpecifiedCluster = null;

				if (newSpecifiedCluster != null)
				{
					// Kontrola, zda jiz miska s timto clusterem existuje
					// Kriterium je dostatecne male odchylka od nejakeho ze stredu misek
					boolean found = false;
					Cluster oldCluster = null;
					Cluster newCluster = null;
					List<Cluster> nearCluster = null;
					// Only the representative keys are compared, not every duplicate. When several
					// are similar, the first in HashMap iteration order wins.
					for (Map.Entry<Cluster, List<Cluster>> e : clusterToDuplicates.entrySet())
					{
						var cluster = e.getKey();

						nearCluster = e.getValue();
						if (newSpecifiedCluster.isSimilarTo(cluster, localTolerance))
						{
							found = true;
							oldCluster = cluster;
							break;
						}
					}

					// Kdyz byl v blizkosti nalezen podobny cluster
					if (found)
					{
						nearCluster.add(newSpecifiedCluster);
						// pickRepresentative returns null when no cluster has more support than
						// the first in the list. Example: [old with 5 members, new with 8] picks
						// new; [5, 5] returns null and old stays the key.
						newCluster = Cluster.pickRepresentative(nearCluster);

						// Vybrali jsme jine k synchronizaci
						if (newCluster != null && newCluster != oldCluster)
						{
							// The key is swapped but the same duplicate list object is kept under
							// the new representative.
							clusterToDuplicates.remove(oldCluster);
							clusterToDuplicates.put(newCluster, nearCluster);
						}
					}
					else
					{
						List<Cluster> newNearClusters = new ArrayList<>();
						newNearClusters.add(newSpecifiedCluster);
						clusterToDuplicates.put(newSpecifiedCluster, newNearClusters);
					}
				}
			}

			// Only one representative per group of similar fits becomes a raw cluster.
			for (Map.Entry<Cluster, List<Cluster>> e : clusterToDuplicates.entrySet())
				rawClusters.add(e.getKey());
		}

		// Ulozeni obrazku mapy podpor s vyznacenymi shluky
		if (savePath != null && name != null && !(saveOnlySuccessful && CollectionUtil.isEmptyValue(rawClusters)))
			saveClusterImage(map, rawClusters, tolerance, maxResidual, savePath, name);


		// Checked after the image is saved, so a failed attempt still leaves an image unless
		// saveOnlySuccessful is set.
		if (CollectionUtil.isEmptyValue(rawClusters))
			return null;

		for (Cluster cluster : rawClusters)
		{
			// Same acceptance rule as the drawing colour: the radius check applies only when
			// tolerance is positive, and the residual must not exceed maxResidual.
			boolean satisfiesTolerance = tolerance > 0 ? MathUtil.isWithinTolerance(cluster.radius, tolerance) : true;
			if (!satisfiesTolerance ||
				cluster.fit.getResidual() > maxResidual)
				continue;

			filteredClusters.add(cluster);
		}

		// A non-null set can still hold zero clusters when every raw cluster was filtered out.
		var asSet = new ClusterSet(samplesOrigin);
		asSet.clusters = filteredClusters;
		return asSet;
	}

	/**
	 * Fits a circle to the local x and y of the samples. It returns null when the fit has no
	 * parameters or yields NaN, when the residual exceeds maxResidual, or when the radius falls
	 * outside the inclusive range from minInclRadius to maxInclRadius. Parameters 0 and 1 are the
	 * local centre and parameter 2 is the radius.
	 */
	public static Cluster createCluster(List<Item> allSamples, List<Integer> supportIndexes, Material2 samplesOrigin, double maxResidual, double minInclRadius, double maxInclRadius)
	{
		Fit2 circle = Fitter.fitCircle(allSamples.stream().map(s -> (PositionedColor) new BasePoint(s.getX(), s.getY())).toList(),
			maxInclRadius);
		// the circle fit is closed-form: one pass
		var fit = circle != null && circle.getParameters() != null ? new SolverResult(circle.getParameters(), circle.getResidual(), 1) : null;

		// Nepodarilo/podarilo se rovnici naprimerovat
		if (fit == null || fit.getValues() == null)
			return null;

		var b = fit.getValues();
		double xLocalQuad = b[0];
		double yLocalQuad = b[1];
		double localRadius = b[2];

		if (Double.isNaN(fit.getResidual()) || Double.isNaN(xLocalQuad) || Double.isNaN(yLocalQuad) || Double.isNaN(localRadius))
			return null;
		// Moc velka chyba proloyeni
		if (fit.getResidual() > maxResidual)
			return null;
		// Nesmyslny polomer
		if (localRadius < minInclRadius || localRadius > maxInclRadius)
			return null;

		// Keeps the local centre together with samplesOrigin, so getX, getY and getZ report world
		// coordinates.
		Cluster newSpecifiedCluster = new Cluster(samplesOrigin, xLocalQuad, yLocalQuad, localRadius, supportIndexes, fit);
		return newSpecifiedCluster;
	}

	/// Vytvori shluky ze vzorku prevedenych do lokalnich souradnic samplesOrigin
	/// Vzorky mimo ocekavany rozsah a hloubku se vynechaji
	/// Nalezenym shlukum doplni jejich vzorky
	public static ClusterSet clusterSamples(Material2 samplesOrigin,
																					double expectedRadiusX, double expectedRadiusY, Material3 mcRotation,
																					List<Item> samples, /// Namerene vzorky
																					double maxResidual,
																					double tolerance,
																					Path savePath, String name, boolean saveOnlySuccessful, Point3dExt globalPos, double binSize, double maxDepth,
																					double minInclRadius, double maxInclRadius,
																					int clusterMinSupportSamples
	)
	{
		if (savePath != null && name != null)
			CollectionUtil.ensureSubdir(savePath, name, true);


		if (CollectionUtil.isEmptyValue(samples))
			return null;


		// Halves match the raster, which spans half the expected size on each side of the origin.
		// Example: expectedRadiusX 10 keeps local x 4.9 and drops 5.1.
		double expectedRadiusX_2 = 0.5 * expectedRadiusX;
		double expectedRadiusY_2 = 0.5 * expectedRadiusY;
		double maxDepthHalf = 0.5 * maxDepth;
		List<Item> samplesLocal;
		List<Integer> sampleReferenceWithIndex;


		samplesLocal = new ArrayList<>();
		sampleReferenceWithIndex = new ArrayList<>();

		// Incremented for every sample, skipped ones included, so stored indices stay valid for
		// the original list.
		int ix = -1;
		for (Item sample : samples)
		{
			ix++;

			double sampleX = sample.getX();
			double sampleY = sample.getY();
			double sampleZ = sample.getZ();
			double xd = samplesOrigin.worldToLocalX(sampleX, sampleY, sampleZ);
			if (Math.abs(xd) > expectedRadiusX_2)
				continue;

			double yd = samplesOrigin.worldToLocalY(sampleX, sampleY, sampleZ);
			if (Math.abs(yd) > expectedRadiusY_2)
				continue;

			// Depth is computed only for samples that passed the x and y checks, and is limited to
			// half of maxDepth on either side.
			final double z = samplesOrigin.worldToLocalZ(sampleX, sampleY, sampleZ);
			if (Math.abs(z) > maxDepthHalf)
				continue;
			double outX = xd;
			double outY = yd;

			samplesLocal.add(new LocalPoint(outX, outY));
			sampleReferenceWithIndex.add(ix);
		}

		var resultClusters = ClusterSet.buildClusters(samplesOrigin,
			expectedRadiusX, expectedRadiusY, samplesLocal, sampleReferenceWithIndex, maxResidual, tolerance, savePath, name, saveOnlySuccessful, globalPos, binSize, minInclRadius, maxInclRadius, clusterMinSupportSamples
		);
		if (resultClusters == null)
			return null;

		// buildClusters stores only indices, so each cluster's Items are looked up here from the
		// original samples list.
		for (Cluster cluster : resultClusters.clusters)
		{
			cluster.resolveMembers(samples);
		}
		return resultClusters;
	}
}
