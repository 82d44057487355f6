/*
 * Builds measurement guides between two selected surfaces and exports an annotated snapshot image
 * for each guide. fetchInput walks the first surface in unit steps along its length and offsets
 * each sample along its edge normal. It intersects that ray with the second surface's outline and
 * joins the sample to the closest hit with a two-point guide shape. When the document's model is a
 * PathRegistry, each guide also gets a heightmap rendered in a vertical plane through it, saved as
 * an image, then saved again to the same path with the guide line, a vertical drop and their
 * labels drawn over it.
 */
package unnamed;

import geometry.Normal;
import unnamed.Point2;
import geometry.Point3dExt;
import geometry.Tuple3;
import geometry.Vector3Ext;
import geometry.Vector3dExt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.swing.JToolBar;

import org.jogamp.vecmath.Tuple3d;

import app.effect.IsolationNode;

public class SnapshotExporter extends Action2 {
	public SnapshotExporter(List<MenuEntry2> path, int subPathIndex) {
		super(path, subPathIndex);
	}

	public SnapshotExporter(JToolBar toolbar, int index) {
		super(toolbar, index);
	}

	public SnapshotExporter(int menuBits, List<ButtonFactory> buttons) {
		super(menuBits, buttons);
	}

	@Override
	public LocalizedString getIcon() {
		return new LocalizedString(strings[3]);
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public boolean acceptsTarget(Object target) {
		Diagnostics[] rules = Action2.getScope();
		if (!super.acceptsTarget(target)) return false;
		// A target passes only if the superclass accepts it and, as a surface, it is closed and
		// has at least two vertices; anything else logs an error and is rejected.
		boolean basic = target instanceof Surface2 || rules != null ? ((Surface2)target).isClosed() && ((Surface2)target).getVertexCount() >= 2 : false;
		if (!basic) {
			Log.Logs.error(strings[12]);
			return false;
		}
		return true;
	}

	@Override
	public Object fetchInput() {
		Diagnostics[] rules = Action2.getScope();
		// History entries 0 and 1 are read as the path being sampled and the zone it is measured
		// against; each cast throws ClassCastException if its entry is not a Surface2.
		Surface2 source = (Surface2)this.history.get(0);
		Surface2 zone = (Surface2)this.history.get(1);
		Geometry2 parentGeometry = source.getGeometry();
		CellRef layerRef = parentGeometry.getCellRef();
		ModelDocument document = parentGeometry.getDocument();
		// Each step of this chain tolerates a null from the one before, so a missing document or a
		// model that is not a PathRegistry leaves floorFilter null. The image block below is then
		// skipped, but guide shapes are still created.
		AbstractStore model = document != null ? document.getModel() : null;
		PathRegistry registry = model instanceof PathRegistry ? (PathRegistry)model : null;
		Palette2 paletteCursor = registry != null ? registry.createCursor() : null;
		FilterSource floorFilter = paletteCursor != null ? new FilterSource(paletteCursor, null, true, strings[11]) : null;
		List topProjection = source.getPoints(false);
		double totalLength = source.getTotalLength();
		int vertexCount = topProjection.size();
		List footprintPoints = zone.getPoints(false);
		
		// Distance along the source surface between consecutive samples.
		final double SAMPLE_INTERVAL = 1;
		// Used only to pick the second vertex of the edge normal, segIndex + 2 - 1, i.e. the
		// vertex right after the sampled one.
		final int NUM_SEGMENTS = 2;
		int index = 0;
		boolean exportsAllowed = false;
		final double TOLERANCE = 0.003;
		double offsetAccumulated = 0;
		// Half-extents, so the backdrop spans 3 by 2 units around the projector centre.
		final float[] BACKDROP_EXTENTS = { 1.5f, 1.0f }; //x, y specified w.r.t. center
		final float MARGIN = 0.5f;
		String guideId = source.getId() + strings[8];
		Context3 diagramCtx = layerRef.createContext(guideId, source.getFileNode());
		FileNode guideCtx = diagramCtx.getNode();
		guideCtx.setColor(Palette.whiteColor);		
		final boolean DEBUG_SHOW_GEN_WALLS = false;
		final boolean ALLOW_MATERIAL_BACKDROP = false;
		
		final List<AbstractStore> repositories = CollectionUtil.listOf(
			model);
		final Path snapshotDirPath = Paths.get(parentGeometry.getBaseDir(), strings[0], source.getId() + strings[4]);

		final Color PRIMARY_LINE_COLOR = Color.GREEN;
		final Color SECONDARY_LINE_COLOR = Color.ORANGE;
		final Color DIAGRAM_LABEL_BOX_CONT = Color.GRAY;
		final ImageFormat OUTPUT_IMG_FORMAT = ImageFormat.PNG;


		// The directory is created before the loop and again before each image is written.
		FileUtils2.ensureDirectory(snapshotDirPath);
		if (rules != null) {
			Diagnostics.report(new String[5]); 
		}
		boolean complete = false;
		// index advances even when a sample is skipped, so guide names and image keys can have
		// gaps.
		while (!complete) {			
			++index;
			// Sample at the offset reached so far, then advance for the next pass
			double sampleOffset = offsetAccumulated;
			offsetAccumulated = offsetAccumulated + SAMPLE_INTERVAL;
			// For a total length of 2.5 the passes sample offsets 0, 1 and 2, and the third pass
			// ends the loop because 3 >= 2.5. A length of 1 or less gives a single sample at
			// offset 0.
			complete = offsetAccumulated >= totalLength;
			
			// The key is used as a vertex index into the source points and the value as the
			// distance passed to offsetAlong; a null result skips this sample.
			Pair<Integer, Double> sourceSample = Planarity.findNearest(topProjection, sampleOffset);
			if (sourceSample == null) continue;
			int segIndex = sourceSample.getKey();
			double segLength = sourceSample.getValue();
			geometry.Point2 edgeStart = (geometry.Point2) topProjection.get(segIndex);
			Normal edgeNormal = VectorMath.normalBetween(edgeStart, (geometry.Point2) topProjection.get(segIndex + NUM_SEGMENTS - 1));
			Point3dExt refPt = VectorMath.offsetAlong(edgeStart, edgeNormal, segLength);
			// Casts the ray from the offset point along the edge normal and collects its crossings
			// with the zone outline.
			List<Point3dExt> floors = PolylineMath.intersections(footprintPoints, false, new Point3dExt(refPt), new Vector3dExt(edgeNormal));
			if (CollectionUtil.isEmpty((Collection) floors)) continue;
			// Several crossings only log an error; the closest one is still used below.
			if (floors.size() > 1) {
				Log.Logs.error(strings[2]);
			}
			Point3dExt closestSlicePt = null;
			// The strict comparison keeps the first of equally distant crossings.
			double bestDistance = Double.POSITIVE_INFINITY;
			for (Point3dExt pt : floors) {
				double dist = VectorMath.distanceBetween(refPt, pt);
				if (dist < bestDistance) {
					bestDistance = dist;
					closestSlicePt = pt;
				}
			}
			// Stays null only when no distance compares below infinity, for example if every
			// distance is NaN.
			if (closestSlicePt == null) continue;
			AbstractShape guideShape = new AbstractShape((String) null, parentGeometry);
			guideShape.setName(strings[9] + index, false);
			List<Point3dExt> tuPoints = new ArrayList<>();
			tuPoints.add(new Point3dExt(refPt));
			tuPoints.add(new Point3dExt(closestSlicePt));

			guideShape.setVertices(tuPoints);
			Projector wallProj = null;
			if (floorFilter != null) {
				Vector3Ext wallOffset = VectorMath.difference(tuPoints.get(0), 
					tuPoints.get(1));
				// The y component is dropped, so the projector's first axis lies horizontal along
				// the guide and the up vector becomes its second axis.
				Vector3Ext wallDir = new Vector3Ext(wallOffset.x, 0.0, wallOffset.z);
				wallDir.normalize();
				wallProj = new Projector();
				wallProj.setCenter((Tuple3d) VectorMath.midpoint(tuPoints.get(0), 
					tuPoints.get(1)));
				wallProj.setAxes(wallDir, VectorMath.upVector(), false, false);
				// Full backdrop size in world units: 2 * 1.5 = 3 wide and 2 * 1.0 = 2 high.
				double wallBackdropW = 2 * BACKDROP_EXTENTS[0];
				double wallBackdropH = 2 * BACKDROP_EXTENTS[1];
				ImageFormat imageFormat = OUTPUT_IMG_FORMAT;
				String wallBackdropKey = source.getId() + strings[7] + index;
				Heightmap wallProfile = new Heightmap(wallProj, parentGeometry, wallBackdropW, wallBackdropH, TOLERANCE, 
					Settings6.bufferSize, DEBUG_SHOW_GEN_WALLS, false, false, Settings6.columnsA);
				// Takes the half-sizes, 1.5 by 1.0, plus the 0.5 margin.
				Handles wallShell = Handles.create(wallProj, parentGeometry, 0.5 * wallBackdropW, 0.5 * wallBackdropH, MARGIN);

				List wallVisitors = new ArrayList<>();
				wallVisitors.add(new IsolationNode(wallShell));
				// Runs the repository contents through the isolation visitor into the heightmap,
				// whose image is read next.
				ProbeGrid transformCells = new ProbeGrid(repositories, wallVisitors, ColoredVertex::new);
				transformCells.validateBuckets(wallProfile, 0.0, true, ALLOW_MATERIAL_BACKDROP, null);
				BufferedImage wallBackdrop = wallProfile.getImage();
				FileUtils2.ensureDirectory(snapshotDirPath);
				File tracingOutputFile = snapshotDirPath.resolve(wallBackdropKey + OUTPUT_IMG_FORMAT.getExtension()).toFile();
				try {
					ImageIO.write(wallBackdrop, imageFormat.getFormatName(), tracingOutputFile);
				} catch (IOException e) {
					// A failed write is only printed; drawing continues, and the same path is
					// written again below.
					e.printStackTrace();
				}
				final float LINE_THICKNESS = 2f;
				int backgroundW = wallProfile.getWidth();
				int backgroundH = wallProfile.getHeight();
				// A fresh canvas of the same size and type, so the annotations are drawn onto a
				// copy of the heightmap image.
				BufferedImage backgroundImage = new BufferedImage(backgroundW, backgroundH, wallBackdrop.getType());

				Graphics2D g = backgroundImage.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g.drawImage(wallBackdrop, 0, 0, backgroundW, backgroundH, null);

				Point3dExt p0 = tuPoints.get(0);
				Point3dExt p1 = tuPoints.get(1);
				// Segment between the sampled point and its closest slice point, labelled with its length
				double shadowP0X = wallProj.projectU((geometry.Point2) p0);
				double shadowP0Y = wallProj.projectV(p0);
				// Maps projector coordinates to pixels: with a 300-pixel-wide image, u = -1.5
				// gives 0, u = 0 gives 150 and u = 1.5 gives 300.
				double shadowX0 = backgroundW * (shadowP0X + 0.5 * wallBackdropW) / wallBackdropW;
				// The v axis is negated because image rows grow downward: with a 200-pixel-high
				// image, v = 1 gives row 0 and v = -1 gives row 200.
				double shadowY0 = backgroundH * (-shadowP0Y + 0.5 * wallBackdropH) / wallBackdropH;

				double shadowP1X = wallProj.projectU((geometry.Point2) p1);
				double shadowP1Y = wallProj.projectV(p1);
				double shadowX1 = backgroundW * (shadowP1X + 0.5 * wallBackdropW) / wallBackdropW;
				double shadowY1 = backgroundH * (-shadowP1Y + 0.5 * wallBackdropH) / wallBackdropH;

				GeometryUtil.drawLine(g, 
					new Point2(shadowX0, shadowY0), 
					new Point2(shadowX1, shadowY1), 
					PRIMARY_LINE_COLOR, new BasicStroke(LINE_THICKNESS), null);
				double mpX = 0.5 * (shadowX0 + shadowX1);
				double mpY = 0.5 * (shadowY0 + shadowY1);
				final int HINT_FONT_SIZE = 10;
				// The main line's label, placed at its midpoint, shows the 3D distance between the
				// two points rounded by roundTo.
				GeometryUtil.drawLabel(mpX, mpY, 
					CollectionUtil.roundTo(VectorMath.distanceBetween(p0, p1), 3, 0), 
					true, true, DIAGRAM_LABEL_BOX_CONT, PRIMARY_LINE_COLOR, 0, 0, HINT_FONT_SIZE, Palette.fontAttributes, g, true);
				// Vertical drop between the two points, labelled with the height difference
				GeometryUtil.drawLine(g, 
					new Point2(shadowX0 , shadowY0), 
					new Point2(shadowX0 , shadowY1), SECONDARY_LINE_COLOR, new BasicStroke(LINE_THICKNESS), null);
				// Labels the vertical drop with p0.y - p1.y, which is positive when the sampled
				// point lies above the slice point.
				GeometryUtil.drawLabel(shadowX0, 0.5 * (shadowY0 + shadowY1), 
					CollectionUtil.roundTo(p0.y - p1.y, 3, 0), 
					true, true, DIAGRAM_LABEL_BOX_CONT, PRIMARY_LINE_COLOR, 0, 0, HINT_FONT_SIZE, Palette.fontAttributes, g, true);


				g.dispose();
				// Uses the same file name as the raw backdrop written above.
				ColorConverter.writeImage(backgroundImage, snapshotDirPath.resolve(wallBackdropKey + OUTPUT_IMG_FORMAT.getExtension()), OUTPUT_IMG_FORMAT);
			}
			// The guide is attached whether or not an image was produced for it.
			guideShape.attachTo(diagramCtx.getNode(), null, true, false, false, true);
		}
		Log.Logs.error(strings[10]);

		return exportsAllowed ? source : null;
	}

	/**
	 * Declares two inputs, both Surface2, each with its own localized prompt.
	 */
	@Override
	public List<ClassListConfig> loadSteps() {
		return CollectionUtil.listOf(
			new ClassListConfig(Surface2.class, new LocalizedString(strings[6]), strings[5]),
			new ClassListConfig(Surface2.class, new LocalizedString(strings[13]), strings[1])
		);

	}	

	private static final String[] strings;
	// Decodes the packed string table; it is stored in two parts with different seeds
	static {
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 9;
		int pos = -1;
		int seed = 64;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 69;
						break;
					case 2:
						mask = 64;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 60;
						break;
				}
				// Both parts use the same seven-position mask cycle; only the seed combined with
				// it differs, 64 for the first part and 53 for the second.
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// The character after each chunk gives the next chunk's length; when the current part
			// runs out, control falls through to switch parts or finish.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Resets the read position and chunk length for the second part; the next pass that
			// runs out ends the loop because secondPart is now true.
			packed = "";
			packedLength = packed.length();
			chunkLength = 50;
			pos = -1;
			seed = 53;
			secondPart = true;
		}
		strings = decoded;
	}
}
