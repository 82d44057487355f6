/*
 * Reads a point file into flat coordinate and color arrays and hands them to a Java 3D scene graph
 * as two point shapes. A load call opens the source and fills the arrays once. It strides through
 * the file to cap how many points are read, and splits the read points into a small pickable
 * primary set and a larger secondary set. buildScene then wraps those same arrays by reference in
 * PointArrays under one transform. The point getters turn the arrays back into transformed
 * Point3dExt lists, primary points first, while the appearance and session tag are static and
 * shared by every instance.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

public class PointCloudLoader extends AbstractSceneLoader implements PointCloudSource {

	// default limits: primary (pickable) points, and points loaded in total
	private static final int defaultMaxPoints = 2000000;
	/**
	 * With the default constructor this caps reads at 40,000,000 points, of which at most
	 * 2,000,000 become primary.
	 */
	private static final int defaultMaxBytes = defaultMaxPoints * 20;

	/**
	 * Number of loaded points held in coordArray and colorArray; the other tokenCount minus
	 * primaryCount points sit in the secondary arrays.
	 */
	private int primaryCount;

	/**
	 * Shared by both shapes of every loader, so a size change through setPointSize2 applies to all
	 * displayed clouds at once.
	 */
	private static final ShaderAppearance pointAppearance;

	private ByteOrders pointSource;
	/**
	 * Each point takes three consecutive entries, x, y, z here and red, green, blue in the
	 * matching byte array, starting at three times the point's slot.
	 */
	private float coordArraySecondary[];
	private byte colorArraySecondary[];

	/**
	 * Hold every sampleIntervalCount'th loaded point; buildScene makes only these pickable and
	 * getPrimaryPoints reads only these.
	 */
	private float coordArray[];
	private byte colorArray[];

	private int pointsPerSplit;
	private int maxPointsPerBuffer;

	static {
		pointAppearance = new ShaderAppearance();
		PointAttributes pa = new PointAttributes();
		// The size-write capability lets setPointSize2 change the size after the appearance is
		// part of a live scene.
		pa.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
		pa.setPointSize(3.5f);
		pointAppearance.setPointAttributes(pa);
	}

	public static void setPointSize2(double point_size) {

		pointAppearance.getPointAttributes()
				.setPointSize((float) point_size);
	}

	public PointCloudLoader() {

		// Passes the point cap as maxPointsPerBuffer and the larger byte-derived value as
		// pointsPerSplit.
		this(defaultMaxPoints, defaultMaxBytes);
	}

	public PointCloudLoader(int maxPointsPerBuffer, int pointsPerSplit) {

		this.maxPointsPerBuffer = maxPointsPerBuffer;
		this.pointsPerSplit = pointsPerSplit;
	}

	@Override
	public Scene load(String filename) throws FileNotFoundException, IncorrectFormatException,
			ParsingErrorException {

		File pointFile = FileFactory.fileFromPath(filename);

		loadFile2(pointFile);

		// The Scene result is null here; the loaded data is reached through buildScene and the
		// point getters instead.
		return null;
	}

	@Override
	public Scene load(URL nurl) throws FileNotFoundException, IncorrectFormatException,
			ParsingErrorException {

		File pointFile = FileFactory.fileFromPath(nurl.getFile());

		loadFile2(pointFile);

		return null;
	}

	@Override
	public Scene load(Reader nreader) throws FileNotFoundException, IncorrectFormatException,
			ParsingErrorException {

		throw new UnsupportedOperationException();
	}

	@Override
	public void loadOnce(File arg0) throws FileNotFoundException, IncorrectFormatException,
			ParsingErrorException {

		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] loadBytes(File arg0) throws FileNotFoundException, IncorrectFormatException,
			ParsingErrorException {

		File pointFile = FileFactory.wrapFile(arg0);
		loadFile2(pointFile);
		return null;
	}

	@Override
	public TreeNode4 createParser() {

		throw new UnsupportedOperationException();
	}

	private void loadFile2(File pointFile) {

		// A later call opens a new source, but buildPointBuffers keeps the arrays from the first
		// load, so only the first file's points reach the arrays while buildScene reads the newest
		// source's header.
		pointSource = ByteOrders.open(pointFile, true);

		buildPointBuffers();
	}

	private void buildPointBuffers() {

		assert pointSource != null;

		// the buffers are only filled once
		if (this.coordArraySecondary != null) {
			return;
		}

		ImageInfo astrofile = pointSource.getInfo();
		final long pointCount = astrofile.getPointCount();
		// Example with pointsPerSplit 40,000,000 and a file of 80,000,000 points: loadCount is
		// 40,000,000 and the stride computed next is ceil(80,000,000 / 40,000,000) = 2, so every
		// second file row is read; a file at or below pointsPerSplit gets stride 1 and is read in
		// full.
		final long loadCount = Math.min(pointsPerSplit, pointCount);

		// stride through the file so that at most pointsPerSplit points are read
		final int sampleInterval = (int) Math.ceil((float) pointCount
				/ pointsPerSplit);

		// every sampleIntervalCount'th loaded point goes to the primary arrays,
		// chosen so that the primary arrays hold at most maxPointsPerBuffer points
		int sampleIntervalCount = 1;
		// Finds the smallest divisor that brings the primary share to at most maxPointsPerBuffer;
		// with 40,000,000 loaded and a cap of 2,000,000, 19 still gives about 2,105,000, so it
		// stops at 20.
		while ((float) loadCount / sampleIntervalCount > maxPointsPerBuffer) {
			sampleIntervalCount++;
		}

		// Ceiling division matching the isPrimary test: loaded indices 0, 20, 40 and so on give
		// 2,000,000 primary points out of 40,000,000, leaving 38,000,000 secondary.
		final long tPrimary = (loadCount + sampleIntervalCount - 1) / sampleIntervalCount;
		final long tSecondary = loadCount - tPrimary;

		final int bufSize = 1000;
		int loadedCount = 0;
		int secondaryIndex = 0;
		int primaryIndex = 0;

		// The 3L product is computed in long before the cast, so the multiplication itself cannot
		// overflow int.
		this.coordArray = new float[(int) (3L * tPrimary)];
		this.colorArray = new byte[(int) (3L * tPrimary)];

		this.coordArraySecondary = new float[(int) (3L * tSecondary)];
		this.colorArraySecondary = new byte[(int) (3L * tSecondary)];
		// Wrapping lets the loop write by absolute index straight into the arrays that buildScene
		// later hands to Java 3D by reference.
		final FloatBuffer secondaryCoordBuffer = FloatBuffer.wrap(coordArraySecondary);
		final ByteBuffer secondaryColorBuffer = ByteBuffer.wrap(colorArraySecondary);

		final FloatBuffer primaryCoordBuffer = FloatBuffer.wrap(coordArray);
		final ByteBuffer primaryColorBuffer = ByteBuffer.wrap(colorArray);

		try {
			int fileIndex = 0;

			Iterator<SampleTable> si = astrofile.samples(bufSize);
			readLoop:
			while (si.hasNext()) {
				SampleTable sample = si.next();
				// fileIndex is a row position inside the current sample table, advanced by the
				// stride, while loadedCount counts points stored so far.
				while (fileIndex < sample.cursor) {

					if (loadedCount >= loadCount) {
						break readLoop;
					}

					final float x = sample.getByIndex(fileIndex, astrofile.xColumn).floatValue();
					final float y = sample.getByIndex(fileIndex, astrofile.yColumn).floatValue();
					final float z = sample.getByIndex(fileIndex, astrofile.zColumn)
							.floatValue();

					// Routing goes by position in the loaded sequence, not in the file, so with
					// stride 2 and divisor 20 the primary points are file rows 0, 40, 80 and so
					// on.
					boolean isPrimary = loadedCount % sampleIntervalCount == 0;

					final FloatBuffer coordBuffer = isPrimary ? primaryCoordBuffer
							: secondaryCoordBuffer;
					final ByteBuffer colorBuffer = isPrimary ? primaryColorBuffer
							: secondaryColorBuffer;

					final int pointID = isPrimary ? primaryIndex++ : secondaryIndex++;
					coordBuffer.put(3 * pointID + 0, x);
					coordBuffer.put(3 * pointID + 1, y);
					coordBuffer.put(3 * pointID + 2, z);

					colorBuffer.put(3 * pointID + 0, sample.getByIndex(fileIndex, astrofile.redColumn).byteValue());
					colorBuffer.put(3 * pointID + 1, sample.getByIndex(fileIndex, astrofile.greenColumn).byteValue());
					colorBuffer.put(3 * pointID + 2, sample.getByIndex(fileIndex, astrofile.blueColumn).byteValue());

					fileIndex += sampleInterval;
					loadedCount++;
				}

				// carry the stride over into the next sample table
				fileIndex %= sample.cursor;
			}

		}
		catch (Throwable e) {
			// Any failure while reading is logged and not rethrown; the counts below are still set
			// from the planned totals, not from loadedCount, and the file is still closed.
			String msg = LogUtils.getStackTrace(e);
			LogUtils.logger.error(msg);
		}

		this.tokenCount = (int) loadCount;
		this.primaryCount = (int) tPrimary;
		astrofile.close();
	}

	@Override
	public LoadedScene buildScene(LoadedScene rootBranch, AppContext appContext, ViewModel vm) {

		BranchGroup pointRoot = rootBranch.behavior;
		String tag = getSessionTag();

		// Earlier children are removed first, so rebuilding replaces the previous cloud rather
		// than adding to it.
		pointRoot.removeAllChildren();

		Placement cloudTransform = ViewState.getInstance().getCloudTransform();
		TransformGroup pointXform = new TransformGroup();

		LogUtils.logger.error(errorText);

		// The cloud transform from the shared ViewState applies to both shapes through the single
		// TransformGroup.
		final Matrix4dExt tXform = MatrixUtils.toMatrix(cloudTransform,
				true);

		pointXform.setTransform(new Transform3D(tXform));

		PointArray pointArray;

		// BY_REFERENCE makes Java 3D read the coordinate and color arrays directly, so they must
		// keep three floats and three bytes per vertex for the vertex counts given here.
		final int vertexFormat = PointArray.COORDINATES | PointArray.COLOR_3 | PointArray.BY_REFERENCE;
		// The secondary shape exists only when some loaded points fell outside the primary set,
		// and it is not pickable, so picking only hits primary points.
		if (tokenCount > primaryCount) {
			pointArray = new PointArray(tokenCount - primaryCount, vertexFormat,
					0, null, 0, null);
			pointArray.setCoordRefFloat(coordArraySecondary);
			pointArray.setColorRefByte(colorArraySecondary);

			Shape3D scloud = new Shape3D(pointArray, pointAppearance);
			scloud.setPickable(false);

			pointXform.addChild(scloud);
		}

		pointArray = new PointArray(primaryCount, vertexFormat, 0,
				null, 0, null);
		pointArray.setCoordRefFloat(coordArray);
		pointArray.setColorRefByte(colorArray);
		Shape3D pcloud = new Shape3D(pointArray, pointAppearance);
		pcloud.setPickable(true);
		pointXform.addChild(pcloud);

		pointRoot.addChild(pointXform);

		rootBranch.pick = pointSource.getHeader().getPick();

		// sessionTag starts as an empty string, so this branch runs only after
		// setSessionTag(null).
		if (tag == null) {
			Diagnostics.setTags(new String[4]);
		}

		return rootBranch;
	}

	/**
	 * Converts each primary point with TransformUtils.newFlipVectorInverse, then applies tXform
	 * unless it equals the identity; before any load primaryCount is 0 and the list is empty.
	 */
	public ArrayList<Point3dExt> getPrimaryPoints(Matrix4dExt tXform) {

		ArrayList<Point3dExt> vertices = new ArrayList<Point3dExt>(primaryCount);

		float nx, ny, nz;
		int index;

		Matrix4dExt identity = new Matrix4dExt();
		identity.setIdentity();
		boolean flip = !identity.equals(tXform);

		for (int i = 0; i < primaryCount; i++) {

			index = i * 3;
			nx = coordArray[index + 0];
			ny = coordArray[index + 1];
			nz = coordArray[index + 2];

			final Point3dExt coord = TransformUtils.newFlipVectorInverse(nx, ny, nz);
			if (flip)
				tXform.transform(coord);

			vertices.add(coord);
		}

		return vertices;
	}

	/**
	 * The first primaryCount entries match getPrimaryPoints and the secondary points follow,
	 * tokenCount points in all.
	 */
	public ArrayList<Point3dExt> getAllPoints(Matrix4dExt tXform) {

		ArrayList<Point3dExt> vertices = getPrimaryPoints(tXform);
		vertices.ensureCapacity(tokenCount);

		Matrix4dExt identity = new Matrix4dExt();
		identity.setIdentity();
		boolean flip = !identity.equals(tXform);

		for (int i = 0; i < tokenCount - primaryCount; i++) {

			int index = i * 3;
			float nx = coordArraySecondary[index + 0];
			float ny = coordArraySecondary[index + 1];
			float nz = coordArraySecondary[index + 2];

			final Point3dExt coord = TransformUtils.newFlipVectorInverse(nx, ny, nz);
			if (flip)
				tXform.transform(coord);

			vertices.add(coord);
		}

		// Putting the tag back to an empty string keeps buildScene from setting diagnostic tags on
		// its next call.
		if (Diagnostics.getTags() == null) {
			setSessionTag("");
		}

		return vertices;
	}

	private static String sessionTag = "";

	public static void setSessionTag(String tag) {

		sessionTag = tag;
	}

	public static String getSessionTag() {

		return sessionTag;
	}

	private static final String errorText = "";
}
