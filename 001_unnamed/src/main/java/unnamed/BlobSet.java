/*
 * Finds circles in a point cloud seen through a projector. detect keeps only pixels inside a box
 * around the projector, flattens them to 2D local coordinates and hands them to clusterPoints.
 * clusterPoints bins the flat points into raster cells and fits one circle per cell through
 * fitBlob. It then folds similar fits together and filters the survivors by radius and residual,
 * and can write a debug JPEG. Each blob's indices point back into the caller's original list, so
 * detect can attach the matching pixels with selectPoints.
 */
package unnamed;

import annotations.NonNull;
import unnamed.Point2;
import geometry.Point2iExt;
import geometry.Point3dExt;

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

//A set of blobs
public class BlobSet {
	private Projector grid;
	private List<Blob> blobs;

	public List<Blob> getBlobs() {
		return this.blobs;
	}

	public Projector getGrid() {
		return this.grid;
	}

	/**
	 * Stores a Projector built from the one passed in, not the caller's instance, and starts with
	 * an empty blob list.
	 */
	public BlobSet(Projector grid) {
		this.grid = new Projector(grid);
		this.blobs = new ArrayList<Blob>();
	}

	/**
	 * Compares raw grid-plane x and y, not world coordinates, using squared distance to avoid a
	 * square root. On a tie the earlier blob wins because the test is strict.
	 */
	public Blob findNearest(double px, double py) {
		if (CollectionUtil.isEmpty(this.blobs))
			return null;

		double minD = Double.POSITIVE_INFINITY;
		Blob nearestBlob = null;

		for (Blob b : this.blobs) {
			double dx = b.x - px;
			double dy = b.y - py;

			double d = dx * dx + dy * dy;
			if (d < minD) {
				minD = d;
				nearestBlob = b;
			}
		}

		return nearestBlob;
	}

	public void addBlob(Blob b) {
		this.blobs.add(b);
	}

	/**
	 * Builds a new list of the blobs that pass, rather than removing from the current one while
	 * iterating, then swaps it in.
	 */
	public void retainBlobs(@NonNull Predicate<Blob> pred) {
		List<Blob> kb = new ArrayList<Blob>();

		for (Blob b : this.blobs) {
			if (pred.test(b))
				kb.add(b);
		}

		this.blobs = kb;
	}

	/**
	 * Does nothing when the raster, path or postfix is null.
	 */
	public static void saveDebugImage(Raster raster, List<Blob> blobs, double radiusRatio, double rho, Path outputPath, String postfix) {
		if (raster == null || outputPath == null || postfix == null)
			return;

		int w = raster.getWidth();
		int h = raster.getHeight();

		int jpgQuality = 50;

		BufferedImage sourceImage = raster.renderImage(raster.getBuckets(), w, h, jpgQuality);

		BufferedImage result = new BufferedImage(w, h, sourceImage.getType());
		Graphics2D bgr = result.createGraphics();
		bgr.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		bgr.drawImage(sourceImage, 0, 0, w, h, null);

		if (blobs != null) {
			for (Blob b : blobs) {
				//Draw each blob as an ellipse

				double gridX = b.x;
				double gridY = b.y;

				double gridRadius = b.radius;

				// A blob's bounding box in grid units becomes a cell rectangle, so the ellipse is
				// drawn at raster resolution.
				Point2iExt minPoint = raster.toCell(gridX - gridRadius, gridY - gridRadius);
				Point2iExt maxPoint = raster.toCell(gridX + gridRadius, gridY + gridRadius);

				float sizeX = maxPoint.x - minPoint.x;
				float sizeY = maxPoint.y - minPoint.y;

				float imageX = minPoint.x;
				// Image rows grow downward while raster cells grow upward, so the top edge is the
				// height minus the box's upper cell. For example, with h 100 and maxPoint.y 30,
				// the top edge is drawn at row 70.
				float imageY = h - maxPoint.y;

				Ellipse2D.Double ellipse = new Ellipse2D.Double(imageX, imageY, sizeX, sizeY);
				boolean radiusOk = radiusRatio > 0.0 ? DoubleUtil.isWithin(b.radius, radiusRatio) : true;
				// Green marks a blob whose residual is not above rho and whose radius passes the
				// ratio check; every other blob is red.
				Color ellipseColor = !(b.fit.getResidual() > rho) && radiusOk ? Color.GREEN : Color.RED;
				GeometryUtil.drawShape(bgr, ellipse, ellipseColor, new BasicStroke(2.0f), ellipseColor, true, false,
						null);
			}
		}

		bgr.dispose();

		FileUtils2.ensureDirectory(outputPath);

		// The file name is the postfix plus the JPG extension, inside an output directory that is
		// created first if needed.
		Path debugTo = outputPath.resolve(postfix + ImageFormat.JPG.getExtension());

		ColorConverter.writeImage(result, debugTo, ImageFormat.JPG);
	}

	//Cluster the points projected onto the grid
	public static BlobSet fromPoints(List<PositionedColor> pointColors, Projector grid, double rho,
			double blobTolerance, double minRadius, double rminz, double rmaxz, int perimeterMinPointCount,
			double radiusRatio, Path outputPath, String prefix, boolean  outputAll) {
		// Every point is kept here, with no box filter. sourceIndices is the identity mapping, so
		// blob indices point straight into pointColors.
		List<PositionedColor> flatPoints = new ArrayList<PositionedColor>();
		List<Integer> sourceIndices = new ArrayList<Integer>();

		for (int i = 0; i < pointColors.size(); i++) {

			PositionedColor pc = pointColors.get(i);
			Point3dExt p = pc.getPosition();

			flatPoints.add(new BasePoint(grid.horizontalOf(p), grid.verticalOf(p)));
			sourceIndices.add(i);
		}

		return clusterPoints(grid, rho, rho, flatPoints, sourceIndices,
				minRadius, -1.0, outputPath, prefix, outputAll, null, blobTolerance, rminz, rmaxz, perimeterMinPointCount);
	}

	public static BlobSet clusterPoints(Projector grid,
			double rho, double blobTolerance, List<PositionedColor> pointColors, List<Integer> sourceIndices, double minDefinedRadius, double radiusRatio,
			Path outputPath, String prefix, boolean  outputAll, Point3dExt referencePoint, double localSize, double rminz, double rmaxz,
			int perimeterMinPointCount) {

		if (outputPath != null && prefix != null)
			CollectionUtil.prepareOutput(outputPath, prefix, true);

		if (CollectionUtil.isEmpty(pointColors))
			return null;

		// Centers the raster on the grid origin. For example, rho 1.0 and localSize 0.3 give an
		// origin of -0.5 and ceil(3.33) = 4 columns.
		Point2 origin = new Point2(-(float)(0.5 * rho), -(float)(0.5 * blobTolerance));

		int rw = (int) Math.ceil(rho / localSize);
		int rh = (int) Math.ceil(blobTolerance / localSize);

		Raster raster = new Raster(origin, rw, rh, localSize, false);
		raster.addPoints(pointColors, 1, null, false, true);
		raster.build();

		Map<Integer, List<ColorBucket>> colorBuckets = raster.getBuckets();

		if (CollectionUtil.isEmptyMap(colorBuckets))
			return null;

		List<Blob> blobGrid = new ArrayList<Blob>();
		Map<Blob, List<Blob>> mergeMap = new HashMap<Blob, List<Blob>>();

		Map<Integer, List<ColorBucket>> limitedColorBuckets = colorBuckets;

		//Only use the cells around the reference point
		if (referencePoint != null) {
			Point3dExt refGrid = grid.project(referencePoint);

			// Only cells within two steps of the reference point's cell are fitted; when no
			// neighbourhood comes back, no cell is fitted.
			Point2iExt referenceIndex = raster.toCell(refGrid.x, refGrid.y);

			List<Integer> limitedIndices = raster.cellsAround(referenceIndex.x, referenceIndex.y, 2, 2);

			if (limitedIndices != null) {
				limitedColorBuckets = new HashMap<Integer, List<ColorBucket>>();
				for (Integer limitedIndex : limitedIndices) {
					limitedColorBuckets.put(limitedIndex, colorBuckets.get(limitedIndex));
				}
			} else {
				limitedColorBuckets = null;
			}
		}

		if (limitedColorBuckets != null) {
			double blobFunctionTolerance = 0.1;

			for (Map.Entry<Integer, List<ColorBucket>> cb : limitedColorBuckets.entrySet()) {
				List<ColorBucket> cbs = cb.getValue();

				List<PositionedColor> dPoints = new ArrayList<PositionedColor>();
				List<Integer> indices = new ArrayList<Integer>();

				for (ColorBucket b : cbs)
					for (Integer i2 : b.getValues()) {
						dPoints.add(pointColors.get(i2));
						// Bucket values index the flat list, so each one is translated through
						// sourceIndices to its position in the caller's original list.
						indices.add(sourceIndices.get(i2));
					}

				// Cells holding fewer points than perimeterMinPointCount are skipped before any
				// circle fit.
				if (dPoints.size() < perimeterMinPointCount)
					continue;

				Blob blob = fitBlob(dPoints, indices, grid, minDefinedRadius, rminz, rmaxz);

				if (blob != null) {
					if (blob.fit == null)
						blob = null;
				}

				if (blob != null) {
					boolean inExisting = false;
					Blob existingBlob = null;
					Blob mergedBlob = null;
					List<Blob> blobMergeList = null;

					// Blobs are keyed by object identity. A new fit joins the first group whose
					// key it resembles within 10% of the larger radius. For example, radii 10 and
					// 10.5 differ by 0.5, which is within 1.05.
					for (Map.Entry<Blob, List<Blob>> m : mergeMap.entrySet()) {
						Blob kBlob = m.getKey();
						List<Blob> kMerge = m.getValue();

						if (blob.isSimilarTo(kBlob, blobFunctionTolerance)) {
							inExisting = true;
							existingBlob = kBlob;
							blobMergeList = kMerge;

							blobMergeList.add(blob);

							// mergeAll returns the member with the most indices, or null when
							// every comparison ties. In that case the group keeps its current key.
							mergedBlob = Blob.mergeAll(blobMergeList);

							break;
						}
					}

					if (!inExisting) {
						blobMergeList = new ArrayList<Blob>();
						blobMergeList.add(blob);
						mergeMap.put(blob, blobMergeList);
					} else if (mergedBlob != null && mergedBlob != existingBlob) {
						//Key the merge list by the merged blob
						mergeMap.remove(existingBlob);
						mergeMap.put(mergedBlob, blobMergeList);
					}
				}
			}

		}

		for (Map.Entry<Blob, List<Blob>> m : mergeMap.entrySet()) {
			Blob kBlob = m.getKey();
			blobGrid.add(kBlob);
		}

		// With outputAll false, the image is written even when no blob was found; with outputAll
		// true, it is written only when there are blobs.
		if (outputPath != null && prefix != null && (!CollectionUtil.isEmpty(blobGrid) || !outputAll)) {
			saveDebugImage(raster, blobGrid, radiusRatio, minDefinedRadius, outputPath, prefix);
		}

		if (CollectionUtil.isEmpty(blobGrid))
			return null;

		List<Blob> blobs = new ArrayList<Blob>();
		for (Blob b : blobGrid) {
			// A non-positive radiusRatio skips the radius check. A blob is also dropped when its
			// residual exceeds minDefinedRadius.
			if (!(radiusRatio > 0.0 ? DoubleUtil.isWithin(b.radius, radiusRatio) : true)
					|| b.fit.getResidual() > minDefinedRadius)
				continue;

			blobs.add(b);
		}

		BlobSet blobSet = new BlobSet(grid);
		blobSet.blobs = blobs;

		return blobSet;
	}

	/**
	 * Returns null on a missing fit, any NaN value, a residual above rho, or a radius outside the
	 * range from minRadius to rmaxz. Parameters 0 to 2 are read as centre x, centre y and radius.
	 */
	public static Blob fitBlob(List<PositionedColor> points, List<Integer> indices, Projector grid, double rho,
			double minRadius, double rmaxz) {
		Fit2 fit = Fitter.fitCircle(points, rmaxz);

		if (fit == null || fit.getParameters() == null)
			return null;

		double[] parameters = fit.getParameters();
		double rx = parameters[0];
		double ry = parameters[1];
		double rRadius = parameters[2];

		if (Double.isNaN(fit.getResidual()) || Double.isNaN(rx) || Double.isNaN(ry) || Double.isNaN(rRadius))
			return null;

		if (fit.getResidual() > rho)
			return null;

		if (rRadius < minRadius)
			return null;

		if (rRadius > rmaxz)
			return null;

		return new Blob(grid, rx, ry, rRadius, indices, fit);
	}

	//Detect blobs in the point cloud
	public static BlobSet detect(Projector grid, double particleSizeX,
			double particleSizeY, Geometry2 geometry,
			List<PositionedColor> pixels,
			double rho, double blobTolerance, Path outputPath, String prefix, boolean  outputAll, Point3dExt referencePoint,
			double localSize, 
			double objectTangentLength,
			double rminz, double rmaxz,
			int perimeterMinPointCount) {
		List<PositionedColor> flatPoints = new ArrayList<PositionedColor>();
		List<Integer> sourceIndices = new ArrayList<Integer>();

		int currentIndex = -1;

		double sx = 0.5 * particleSizeX;
		double sy = 0.5 * particleSizeY;
		double sz = 0.5 * objectTangentLength;

		if (outputPath != null && prefix != null)
			CollectionUtil.prepareOutput(outputPath, prefix, true);

		if (CollectionUtil.isEmpty(pixels))
			return null;

		for (PositionedColor pixel : pixels) {
			currentIndex++;

			// Each axis is tested as soon as it is computed, so a pixel outside one half-extent is
			// dropped without projecting the others.
			double px = pixel.getFloatX();
			double py = pixel.getFloatY();
			double pz = pixel.getFloatZ();

			//Position of the point relative to the grid
			double x = grid.localX(px, py, pz);

			if (Math.abs(x) > sx)
				continue;

			double y = grid.localY(px, py, pz);

			if (Math.abs(y) > sy)
				continue;

			double z = grid.localZ(px, py, pz);

			if (Math.abs(z) > sz)
				continue;

			flatPoints.add(new BasePoint(x, y));
			sourceIndices.add(currentIndex);
		}

		// The source indices record each kept pixel's position in pixels, which lets selectPoints
		// below pick the original pixels.
		BlobSet blobSet = BlobSet.clusterPoints(grid, particleSizeX, particleSizeY, flatPoints,
				sourceIndices, rho, blobTolerance, outputPath, prefix, outputAll, referencePoint, localSize, rminz, rmaxz, perimeterMinPointCount);

		if (blobSet == null)
			return null;

		//Associate points with each blob
		if (!CollectionUtil.isEmpty(blobSet.blobs)) {
			for (Blob b : blobSet.blobs)
				b.selectPoints(pixels);
		}

		return blobSet;
	}
}
