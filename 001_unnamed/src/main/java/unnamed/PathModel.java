/*
 * Holds an ordered list of Joint segments for one element and turns it into a Bond document in the
 * main session, into JSON, or into a drawing on a 2D view. The build methods first chain the
 * segments together (linkSegments or linkFiltered), then have each segment draw itself into a
 * ColumnView, which is prepared and updated before the view and bond are registered. The static
 * inverted flag is shared by every instance and decides, through getActiveSegments, whether
 * enabled but unlocked segments count as active. buildDocument flips that flag after each build
 * unless a diagnostics handler is set. draw and samplePoints work on the same active list and map
 * its positions back to full-list indexes with toSegmentIndex.
 */
package unnamed;

import annotations.NonNull;

import geometry.Face;
import geometry.Matrix4;
import org.jogamp.vecmath.Point2i;
import geometry.Point3;
import geometry.Shape2;
import geometry.Transform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.util.Pair;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class PathModel implements JsonConvertible
{
	/**
	 * Lookup table read by index for JSON keys, the label messages and the project lookup key; it
	 * is filled once in the static initializer below.
	 */
	private static final String[] lookupStrings;
	static {
		// Walks the packed data in chunks and turns each chunk into one interned entry of decoded,
		// in up to two blocks with different keys.
		final String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '-';
		int position = -1;
		int key = 70;
		boolean lastBlock = false;
		// Runs during class initialization, so the shared inverted flag starts out true before any
		// instance exists.
		setInverted(true);
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);

			// Each character is masked with the block key and a seven-step pattern
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 3;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 73;
						break;
					case 3:
						mask = 77;
						break;
					case 4:
						mask = 6;
						break;
					case 5:
						mask = 38;
						break;
					default:
						mask = 112;
						break;
				}
				// XORs each character with the block key combined with the mask for its position
				// modulo 7, so the mask pattern repeats every seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			// Skips past the chunk just read; the character found there gives the length of the
			// next chunk, and the following increment of position steps over that character.
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// When the first block runs out, the state is reset for the second block with its own
			// key; lastBlock makes the loop stop once that block is used up.
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 83;
			lastBlock = true;
		}
		lookupStrings = decoded;
		// Resets the singleton, so the first getInstance call creates a fresh model.
		instance = null;
	}
	
	private static PathModel instance;
	
	/**
	 * Set by both build methods to the Bond they return and read back through getLastResult.
	 */
	private Bond lastResult = null;	// Cache the output document

	/**
	 * Creates the model lazily on the first call and returns the same object afterwards.
	 */
	public static PathModel getInstance()
	{
		if (instance == null) {
			instance = new PathModel();
		}
		return instance;
	}
	
	private static boolean inverted;

	private ConfigMap project;
	
	private ActiveModel element;
	
	private List<Joint> segments = new ArrayList<Joint>();
	
	public void setProject(final @NonNull ConfigMap model)
	{
		project = model;
	}
	
	public ConfigMap getProject()
	{
		return project;
	}

	/**
	 * Uses the transform of segment 0 of the full list, so at least one segment must be present or
	 * List.get throws IndexOutOfBoundsException.
	 */
	private Transform getFirstShape()
	{
		return segments.get(0).getTransform();
	}
	
	/**
	 * An out-of-range index gives an empty string; otherwise entry 0 is used when the segment is
	 * both enabled and locked, and entry 11 in every other case.
	 */
	public String getLabel(final int index)
	{
		Joint segment = getSegment(index);

		if (segment == null) {
			return "";
		}
		return segment.isEnabled() && segment.isLocked() ? Messages.format(lookupStrings[0], new Object[0]) : Messages.format(lookupStrings[11], new Object[0]);
	}
	
	/**
	 * Bounds-checked, unlike removeSegment and insertSegment: it returns null for any index
	 * outside 0 to size() - 1.
	 */
	public Joint getSegment(final int index)
	{
		return index >= 0 && index < size() ? segments.get(index) : null;
	}

	public int size()
	{
		return segments.size();
	}

	/**
	 * Returns the live list, so changes made by callers change this model directly.
	 */
	public List<Joint> getSegments()
	{
		return segments;
	}
	public void addSegment(final @NonNull Joint segment)
	{
		segments.add(segment);
	}

	public void removeSegment(final int index)
	{
		segments.remove(index);
	}

	public void insertSegment(final int index, final @NonNull Joint segment)
	{
		segments.add(index, segment);
	}

	
	public void setElement(final ActiveModel v) {
		element = v;
	}
	
	
	// Chain each segment in sequence to the previous one
	public void linkSegments(final boolean shortDirection) 
	{
		// Starts at 1 so each segment is animated towards its predecessor; with zero or one
		// segment nothing happens.
		for (int i = 1; i < size(); i++) {

			getSegment(i).animateTo(getSegment(i - 1), shortDirection);
		}
	}

	/**
	 * Works only on the active subset and links each active segment from the one after it; the
	 * last active segment is only ever a source.
	 */
	public void linkFiltered(final boolean shortDirection) 
	{
		List<Joint> activeSegments = getActiveSegments();
		
		if (CollectionUtil.isEmpty((Collection<?>) activeSegments)) {
			return;
		}
		for (int i = 0; i < activeSegments.size() - 1; i++) {

			activeSegments.get(i).animateFrom(activeSegments.get(i + 1), shortDirection);
		}
	}

	/**
	 * Builds a Bond from the full segment list and registers it with the session, its view and the
	 * status bar; requires a non-empty segment list because of getFirstShape.
	 */
	public Bond buildDocument()
	{
		// Link attaches each segment to the position of the previous one
		
		linkSegments(true);

		Project session = MainFrame.getInstance().getSession();

		session.select(element);

		Bond result = new Bond(null);
	
		Item item = new Item(result);
		
		result.setItem(item);

		// New document
		
		boolean invert = isInverted();
		
		item.setId("" + 1);
		item.setDescription("");
		item.setTime(0L);
		item.setElement(element);
		item.setProject(project);
		item.setTransform(getFirstShape());

		// New view
		
		ColumnView view = session.createView();
		
		item.setView(view);

		// Instance the segment models
		
		for (int i = 1; i < segments.size(); i++) {
			
			// Each segment from index 1 onward is drawn at the position of its predecessor and
			// tagged with its own index; segment 0 is not drawn and supplies only the item's
			// transform.
			segments.get(i).draw(view, segments.get(i - 1).getPosition(), i);
		}
		
		// The view is prepared and updated only after every segment has been drawn, and before it
		// is added to the session.
		view.prepare();

		view.update();

		session.addView(view);

		// Add document
		
		item.complete();
		
		result.finish();

		session.addBond(result);

		(MainFrame.getInstance().getStatusBar()).setActiveSequence(result);

		lastResult = result;
		
		if (Diagnostics.getHandler() == null) {

			// Flipping the shared flag changes which segments count as active in later calls: with
			// inverted true only enabled and locked segments are active, and after the flip every
			// enabled segment is.
			setInverted(!invert);
		}
		return result;
	}
	
	/**
	 * Like buildDocument, but it links and draws only the active segments and leaves the inverted
	 * flag unchanged.
	 */
	public Bond buildReversedDocument()
	{
		// true when inverted is false; in that case a diagnostic report is sent with a one-element
		// array whose entry is null.
		boolean invert = isDirect();

		linkFiltered(true);
		
		Project session = MainFrame.getInstance().getSession();

		session.select(element);

		Bond result = new Bond(null);
	
		Item item = new Item(result);
		
		result.setItem(item);

		item.setId("" + 1);
		item.setDescription("");
		item.setTime(0L);
		item.setElement(element);
		item.setProject(project);
		item.setTransform(getFirstShape());

		// View

		ColumnView view = session.createView();

		item.setView(view);

		List<Joint> activeSegments = getActiveSegments();
		
		if (invert) {
			
			Diagnostics.report(new String[1]);
		}
		
		// Render segment models
		
		for (int i = 0; i < activeSegments.size() - 1; i++) {

			// Each active segment except the last is drawn at its own position rather than its
			// predecessor's; with one active segment nothing is drawn.
			activeSegments.get(i).draw(view, activeSegments.get(i).getPosition(), i);
		}
		
		view.prepare();

		view.update();

		session.addView(view);

		item.complete();
		
		result.finish();

		session.addBond(result);

		(MainFrame.getInstance().getStatusBar()).setActiveSequence(result);

		lastResult = result;
		
		return result;
	}
	
	public Bond getLastResult()
	{
		return lastResult;
	}
	
	public void setSegments(final List<Joint> segs)	{

		segments = segs;
	}

	/** The element this path is for. */
	public ActiveModel getSelection() {
		return getElement();
	}

	public ActiveModel getElement()	{

		return element;
	}

	/**
	 * Writes the element's name, id and type plus a segments array; element must be set, because
	 * its getters are called without a null check. Always returns true.
	 */
	@Override
	public boolean toJson(final JsonObjectBuilder builder)
	{
		// Element
		
		JsonObjectBuilder ofType = Json.createObjectBuilder();
		
		ofType.add(PathModel.lookupStrings[9], element.getName());
		ofType.add(PathModel.lookupStrings[2], element.getId());
		ofType.add(PathModel.lookupStrings[4], element.getType());

		if (element instanceof FileNode) {
			
			FileNode importFile = (FileNode) element;
			// Uses the bare file name when no file object is attached, otherwise the full path
			// string.
			ofType.add(PathModel.lookupStrings[13], 
					importFile.getFile() == null ? importFile.getFileName() : importFile.getPath().toString());
		}
		if (element instanceof Entity2) {
			
			Entity2 dataFile = (Entity2) element;
			// The source location is written only when the data file has a file node with a
			// source; the source type is always written for this kind of element.
			FileSource dataSource = dataFile.getFileNode() != null ? dataFile.getFileNode().getSource() : null;
			if (dataSource != null) {
				ofType.add(PathModel.lookupStrings[1], dataSource.getLocation().toString());
			}
			ofType.add(PathModel.lookupStrings[10], String.valueOf(dataFile.getSourceType()));
		}
		builder.add(PathModel.lookupStrings[8], ofType);

		// Segments
		
		JsonArrayBuilder segs = Json.createArrayBuilder();

		for (Joint segment : segments) {
			
			JsonObjectBuilder segBuilder = Json.createObjectBuilder();

			segment.toJson(segBuilder);
			
			segs.add(segBuilder);
		}
		
		builder.add(PathModel.lookupStrings[3], segs);
		
		return true;
	}

	@Override
	public boolean fromJson(final JsonObject json)
	{
		// Runs before the segments are read, so the element transform applied there reaches only
		// segments already held, not the ones appended below.
		readHeader(json);

		// Get stored segment data

		for (JsonObject segment : json.getJsonArray(PathModel.lookupStrings[14]).getValuesAs(JsonObject.class)) {
			
			// Loaded segments are appended to the current list rather than replacing it.
			Joint model = new Joint(segment);
			
			segments.add(model);
		}
		return true;
	}

	private void readHeader(final JsonObject json)
	{
		boolean invert = isDirect();

		FileIndex files = SelectionManager.getActiveDocumentData();

		// Defaults to 0 when the header gives no start value.
		int start = 0;

		// Get header data

		JsonObject header = json.getJsonObject(PathModel.lookupStrings[5]);
		
		if (header.containsKey(PathModel.lookupStrings[7])) {
			
			start = header.getInt(PathModel.lookupStrings[2]);
		}

		if (header.containsKey(PathModel.lookupStrings[12])) {
			
			// When the header has this key, the element comes from findElement; in direct mode
			// that result is then overwritten by the lookup by long id.
			setElement(files.findElement(start));
			if (invert) {
				setElement(files.getElement((long) start));
			}
		}
		else {
			setElement(files.getElement((long) start));
		}
		
		if (getElement() != null) {
			
			// Only a resolved element has its transform pushed onto the segments.
			applyTransform(getElement().getTransform());
		}
	}

	// Applies the given transform on top of the transform of every enabled segment
	public void applyTransform(final @NonNull Transform transform)
	{
		// Each enabled segment gets its own transform composed with the given one; disabled
		// segments keep theirs.
		if (!CollectionUtil.isEmpty((Collection<?>) segments)) {
			
			for (Joint segment : segments) {
				if (!segment.isEnabled()) {
					continue;
				}

				Transform normal = segment.getTransform();

				normal = ArrayUtil.compose(new Transform[] { normal, transform });

				segment.setTransform(normal);
			}
		}
	}
	
	// Draws the segment wireframes, the segment handles and the sampled movement path
	public boolean draw(final Graphics2D g, final ViewType viewType, final AppContext camSet, final int currentSegmentIndex)
	{
		// Returns false and draws nothing unless a viewport exists and the element is set and
		// visible in the given context.
		if (camSet != null && camSet.getViewport() != null && element != null && element.isVisibleIn(camSet)) {
			
			Shape2 rect = new Shape2();
			Point3 point = new Point3();
			
			Shape2 clip = new Shape2();

			// Fills rect and point, which every later visibility test in this method uses.
			camSet.getViewport().computeClip(rect, point, clip, null);
			
			// The handle model supplies the box corners and centre; without a project it stays
			// null and the wireframe and path passes draw nothing.
			Handles model = project != null ? (Handles) project.lookup((Object) PathModel.lookupStrings[6]) : null;

			List<Joint> activeSegments = getActiveSegments();
			
			int displaySteps = activeSegments != null ? activeSegments.size() : 0;
			
			// Styles
			
			float[] dashPattern = { 5.0F };
			Color lineColor = Color.WHITE;
			float normalLineWidth = 2.0F;
			BasicStroke dashedThin = new BasicStroke(normalLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0F, dashPattern, 0.0F);
			BasicStroke solidThin = new BasicStroke(normalLineWidth);
			Composite normalComposite = null;

			float[] selectedDashPattern = { 5.0F };
			Color selectedLineColor = Color.YELLOW;
			float selectedLineWidth = 3.0F;
			BasicStroke dashedThick = new BasicStroke(selectedLineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0F, selectedDashPattern, 0.0F);
			BasicStroke solidThick = new BasicStroke(selectedLineWidth);
			Composite selectedComposite = null;
			
			// Segment wireframes
			
			for (int i = 0; i < displaySteps; i++) {
				
				// currentSegmentIndex refers to the full list, so the active position is mapped
				// back before comparing it.
				int index = toSegmentIndex(i);
				
				float[] dashes = index == currentSegmentIndex ? selectedDashPattern : dashPattern;
				Color colorSegmentFill = index == currentSegmentIndex ? selectedLineColor : lineColor;
				float lineWidth = index == currentSegmentIndex ? selectedLineWidth : normalLineWidth;
				BasicStroke lineDashed = index == currentSegmentIndex ? dashedThick : dashedThin;
				BasicStroke lineSolid = index == currentSegmentIndex ? solidThick : solidThin;
				Composite segmentAlpha = index == currentSegmentIndex ? selectedComposite : normalComposite;

				Joint segment = activeSegments.get(i);
				if (segment.isEnabled()) {
					
					Transform axis = segment.getTransform();
				
					if (model != null) {
						
						Point3[] p = new Point3[8];
						
						boolean[] visible = new boolean[8];
						
						// Corners 0 to 3 and 4 to 7 form two rings of the box; each is moved by
						// the segment transform, projected and tested for visibility.
						for (int j = 0; j < 8; j++) {

							Face face = model.getCorner(j, false);
							if (axis != null) {
							
								axis.transform(face);
							}
							p[j] = Projector3.project(face, element.getProjection());
							
							// Intersection test, since the line might cross out of the editor window

							visible[j] = GeometryUtil.isVisible(p[j], point, rect);
						}
						
						// Draw segment wireframe
						
						List<Point2i> edges = new ArrayList<Point2i>();

						// For each k this adds a first-ring edge, a second-ring edge and a
						// connector, e.g. k = 3 gives (3,0), (7,4) and (3,7), for twelve edges in
						// all; an edge is kept only when both ends are visible.
						for (int k = 0; k < 4; k++) {

							if (visible[k] && visible[(k + 1) % 4])
								edges.add(new Point2i(k, (k + 1) % 4));
							if (visible[(4 + k)] && visible[(4 + (k + 1) % 4)])
								edges.add(new Point2i((4 + k), (4 + (k + 1) % 4)));
							if (visible[k] && visible[(4 + k)]) {
								edges.add(new Point2i(k, (4 + k)));
							}
						}
						
						for (Point2i edge : edges) {

							Point3 start = p[edge.x];
							Point3 end = p[edge.y];

							GeometryUtil.drawLine(start.x, start.y, start.z, end.x, end.y, end.z, false, false, 0.0D, false, true, colorSegmentFill, colorSegmentFill, null, lineDashed, null, segmentAlpha, 
								camSet.getViewport(), g);
						}
					}
				}
			}

			// Segment handles
			
			int pointSize = 6;
			Color pointFill = Color.WHITE;
			Color pointStroke = Color.CYAN;
			Composite pointComposite = Palette.NORMAL_COMPOSITE;
			int selectedPointSize = 12;
			Color selectedPointFill = Color.WHITE;
			Color selectedPointStroke = Color.RED;
			Composite selectedPointComposite = Palette.HIGHLIGHT_COMPOSITE;
			
			// Stops one short of the end because each step pairs an active segment with the next
			// one.
			for (int i = 0; i < displaySteps - 1; i++) {

				int index = toSegmentIndex(i);
				
				float[] dashes = index == currentSegmentIndex ? selectedDashPattern : dashPattern;
				Color segmentColor = index == currentSegmentIndex ? selectedLineColor : lineColor;
				float lineWidth = index == currentSegmentIndex ? selectedLineWidth : normalLineWidth;
				BasicStroke lineDashed = index == currentSegmentIndex ? dashedThick : dashedThin;
				BasicStroke lineSolid = index == currentSegmentIndex ? solidThick : solidThin;
				Composite segmentAlpha = index == currentSegmentIndex ? selectedComposite : normalComposite;
				int markerSize = index == currentSegmentIndex ? selectedPointSize : pointSize;
				Color markerFill = index == currentSegmentIndex ? selectedPointFill : pointFill;
				Color markerStroke = index == currentSegmentIndex ? selectedPointStroke : pointStroke;
				Composite markerComposite = index == currentSegmentIndex ? selectedPointComposite : pointComposite;
				
				// Connect to next segment
				
				Joint segment = activeSegments.get(i);
				Joint nextSegment = activeSegments.get(i + 1);
				
				// Handles are drawn only for a locked segment whose successor is also enabled.
				if (segment.isLocked() && segment.isEnabled() && nextSegment.isEnabled()) {
					
					Transform axis = ArrayUtil.invert(segment.getTransform());
					
					Transform shape = nextSegment.getTransform();

					// Frame drawn at beginning of the segment
					
					Face originFace = new Face(segment.getPosition());
					
					Point3 originPoint = Projector3.project(originFace, element.getProjection());
					
					// Second point, used by movement handle
					
					Face face = new Face(originFace);
					
					// The handle point is the origin moved by the next segment's transform
					// composed with the inverse of this one's, which gives the next segment's
					// placement relative to this segment.
					ArrayUtil.compose(new Transform[] { shape, axis }).transform(face);
					
					Point3 handlePoint = Projector3.project(face, element.getProjection());
					
					boolean isOrigin = GeometryUtil.isVisible(originPoint, point, rect);
					
					boolean isHandle = GeometryUtil.isVisible(handlePoint, point, rect);
					
					if (isOrigin) {
						
						GeometryUtil.drawMarker(originPoint, markerSize, 
								camSet.getViewport(), 
								g, markerFill, markerStroke, true, true, markerComposite);
					}
					// The handle marker always uses the normal size and colours; only the origin
					// marker shows the selection.
					if (isHandle) {
						
						GeometryUtil.drawMarker(handlePoint, 
								pointSize, 
								camSet.getViewport(), 
								g, pointFill, pointStroke, true, true, pointComposite);
					}
				}
			}

			// Divide model into steps and draw its positions
			
			List<Pair<Joint, Matrix4>> drops = samplePoints(1.0D, VectorMath.toRadians(10.0F));

			BasicStroke thinStroke = new BasicStroke(1.0F);
			BasicStroke thickStroke = new BasicStroke(2.0F);
			
			Joint root = getSegment(0);

			// The path is drawn only when the first segment of the full list is enabled and locked
			// and there are at least two samples to connect.
			if (model != null && root != null && root.isEnabled() && root.isLocked() && drops != null && drops.size() > 1) {

				Transform base = root.getTransform();

				for (int i = 0; i < drops.size() - 1; i++) {

					if (i == 16) {

						DebugFlags.trigger();
					}
					Pair<Joint, Matrix4> pair1 = drops.get(i);
					Pair<Joint, Matrix4> pair2 = drops.get(i + 1);

					Matrix4 transform1 = pair1.getValue();
					Matrix4 transform2 = pair2.getValue();

					Joint prevSegment = pair1.getKey();
					Joint nextSegment = pair2.getKey();

					// Both samples are placed relative to the root segment's transform before the
					// model centre is moved and projected.
					Matrix4 placed1 = ArrayUtil.composeMatrix(new Object[] { transform1, base });
					Matrix4 placed2 = ArrayUtil.composeMatrix(new Object[] { transform2, base });

					// Movement line
					
					int lineCount = 1;

					Point3[] firstPoints = new Point3[lineCount];
					boolean[] firstVisible = new boolean[lineCount];

					for (int j = 0; j < lineCount; j++) {

						Face face = model.getCenter();
						if (placed1 != null) {

							placed1.transform(face);
						}
						firstPoints[j] = Projector3.project(face, element.getProjection());
						
						// Intersection test since the movement line might cross out of the editor window

						firstVisible[j] = GeometryUtil.isVisible(firstPoints[j], point, rect);
					}
					
					Point3[] secondPoints = new Point3[lineCount];
					boolean[] secondVisible = new boolean[lineCount];

					for (int k = 0; k < lineCount; k++) {

						Face face = model.getCenter();
						if (placed2 != null) {

							placed2.transform(face);
						}
						secondPoints[k] = Projector3.project(face, element.getProjection());
						
						// Intersection test, since the movement line might cross out of the editor window

						secondVisible[k] = GeometryUtil.isVisible(secondPoints[k], point, rect);
					}

					// The path line is highlighted only when both ends belong to the same segment
					// and that segment's full-list index is the selected one.
					int prevIndex = -1;
					if (prevSegment == nextSegment) {

						prevIndex = segments.indexOf(prevSegment);
					}
					Color segmentFill = prevIndex != -1 && prevIndex == currentSegmentIndex ? Color.YELLOW : lineColor;
					BasicStroke segmentStroke = 
							prevIndex != -1 && prevIndex == currentSegmentIndex ? thickStroke : thinStroke;

					List<Point2i> segmentEdges = new ArrayList<Point2i>();

					for (int m = 0; m < lineCount; m++) {
						
						if (!firstVisible[m] || !secondVisible[m]) {
							continue;
						}
						segmentEdges.add(new Point2i(m, m));
					}
					
					// Draw the edges
					
					for (Point2i edge : segmentEdges) {

						Point3 a = firstPoints[edge.x];
						Point3 b = secondPoints[edge.y];
						
						GeometryUtil.drawLine(a.x, a.y, a.z, b.x, b.y, b.z, false, false, 0.0D, false, true, segmentFill, segmentFill, null, segmentStroke, null, null, 
							camSet.getViewport(), g);
					}
				}
			}
			return true;
		}
		return false;
	}
	
	// Divide the movement path into steps no longer than the given length and angle
	
	public List<Pair<Joint, Matrix4>> samplePoints(final double dLength, final double dAngle) {
		linkFiltered(true);

		List<Joint> activeSegments = getActiveSegments();

		List<Pair<Joint, Matrix4>> points = new ArrayList<Pair<Joint, Matrix4>>();

		if (CollectionUtil.isEmpty((Collection<?>) activeSegments)) {
			return points;
		}
		
		// A fresh view is used only for interpolation and is never added to the session.
		ColumnView view = new ColumnView();

		for (int i = 0; i < activeSegments.size() - 1; i++) {

			activeSegments.get(i).draw(view, activeSegments.get(i).getPosition(), i);
		}
		
		view.prepare();

		view.update();

		List<Account> accounts = view.getSteps();

		if (CollectionUtil.isEmpty((Collection<?>) accounts)) {
			return points;
		}

		points.add(new Pair<Joint, Matrix4>(activeSegments.get(0), view.interpolate(0, 0.0F)));

		for (int j = 0; j < accounts.size(); j++) {

			Account account = accounts.get(j);

			Face face = account.getTranslation();
			
			double length = Math.sqrt(face.x * face.x + face.y * face.y + face.z * face.z);

			double angle = account.getAngle();

			int lengthSteps = (int)Math.ceil(length / dLength);
			int angleSteps = (int)Math.ceil(angle / dAngle);

			int steps = Math.max(lengthSteps, angleSteps);
			
			// A step with no movement and no rotation yields zero steps and adds no samples.
			if (steps > 0) {

				for (int k = 1; k <= steps; k++) {

					Matrix4 matrix = view.interpolate(j, (float) k / steps);
					
					// Each sample is tagged with the active segment at the step's own index.
					points.add(new Pair<Joint, Matrix4>(activeSegments.get(j), matrix));
				}
			}
		}
		
		return points;
	}

	/**
	 * Keeps a segment when it is enabled and either locked or the model is in direct mode; a new
	 * list is built on every call.
	 */
	private List<Joint> getActiveSegments()
	{
		boolean invert = isDirect();

		List<Joint> list = new ArrayList<Joint>();

		for (Joint segment : segments)
			if (!(!segment.isEnabled() || !segment.isLocked() && !invert))
			{
				list.add(segment);
			}
		return list;
	}

	// Get the index in segments for a specified index in activeSegments
	private int toSegmentIndex(final int index)
	{
		// Returns -1 for an empty active list; indexOf gives the first match, so a segment added
		// twice always maps to its first position.
		int result = 0;

		List<Joint> list = getActiveSegments();
	
		if (CollectionUtil.isEmpty((Collection<?>) list)) {
			return -1;
		}
		Joint segment = list.get(index);
		result = segments.indexOf(segment);
		return result;
	}

	public static void setInverted(boolean v) {

		inverted = v;
	}

	public static boolean isInverted() {
		return inverted;
	}

	/**
	 * Always the negation of the shared inverted flag.
	 */
	public static boolean isDirect()
	{
		if (!isInverted()) {
			return true;
		}
		return false;
	}
}
