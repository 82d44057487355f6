package unnamed;

import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import annotations.Dynamic;
import annotations.NonNull;

import app.graphics.FilterMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Tuple3d;

public class SurfaceOverlay extends BaseOverlay {

	private List<Point3fExt> secondaryPoints =
		new ArrayList<Point3fExt>();

	private SphereSolid primaryMesh, secondaryMesh;
	private List<Point3fExt> primaryPoints =
		new ArrayList<Point3fExt>();

	public List<Point3fExt> getSecondaryPoints() {
		return secondaryPoints;
	}

	/** Radius of a sphere around the overlay's frames, taken from its size when the geometry is updated. */
	private float boundingRadius;

	public float getBoundingRadius() {
		return boundingRadius;
	}

	/** How the overlay is drawn by default, and how it is drawn now. */
	private int defaultDisplayMode;
	private int displayMode;

	/** How the overlay is drawn now (see the constructors for the default). */
	public int getDisplayMode() {
		return displayMode;
	}

	public List<Point3fExt> getPrimaryPoints() {
		return primaryPoints;
	}

	public SurfaceOverlay() {
		super();
		defaultDisplayMode = 1;
	}

	public SurfaceOverlay(AppContext3 c, Geometry2 f) {
		super(c, f);
		defaultDisplayMode = 1;
	}

	public int getItemLimit() {
		return MAX_ITEMS;
	}

	@Override
	@Dynamic
	public String getDisplayName() {
		return strings[14];
	}

	@Override
	@Dynamic
	public String getDescription() {
		return Messages.format(strings[47]);
	}

	@Override
	public String getLabel() {
		return getTypeLabel();
	}

	public String getOrientationLabel() {
		Vector3Ext v = getDirection();
		if (v == null) return "";
		if (v.y > 0.9999) return strings[18];
		if (v.y < -0.9999) return strings[36];
		return strings[8];
	}

	public ConfigMap createProperties(
		String name, ConfigMap defaults)
	{
		ConfigMap props = super.createProperties(name, defaults);
		{
			MapTile ds = (MapTile)props.get(strings[26]);
			ds.setSpacingX(Settings6.yawMin);
			ds.setSpacingY(Settings6.yawMax);
			ds.setWidthFactor(Settings6.rollMin);
			ds.setHeightFactor(Settings6.rollMax);
			ds.minSize = 0.0;
			ds.locked = false;
			ds.mirrored = true;
			ds.searchMode = 3;
			ds.kind = FilterMode.STANDARD;
			ds.antialias = isSmoothingEnabled() ?
				Settings6.wrapEnabled : false;
			ds.edgeWidth = Settings6.columnsC;
			ds.limit = Settings6.alphaC;
			ds.maxIterations = Settings6.levelC;
		}
		return props;
	}

	public void applyStyle(StringListStore store) {

		super.applyStyle(store);
		if (properties == null) return;

		String name = (String)properties.get(strings[11]);

		if (getName() == null || getName().isEmpty()) {

			setName(name, false);
		}

		if (getAnchor() == null) {

			return;
		}

		primaryMesh = new SphereSolid(null, getGeometry());
		primaryMesh.setRadius(0.05, false);
		primaryMesh.setPosition(getAnchorPosition(), false);
		primaryMesh.setOpacity(0.5f, false);
		primaryMesh.rebuildMesh();
	}

	public ConfigMap createSnapshot() {

		ConfigMap snapshot = new ConfigMap();
		addDimensions(snapshot, -1, getLabel(), basis, width, height, projection, getGeometry());
		return snapshot;
	}

	public boolean handleDrag(
		DimensionOverlay overlay, Context ctx,
		KeyAction action, int x, int y, Point3dExt point,
		boolean constrained, Entity entity)
	{
		if (projection == null) return false;

		ConfigMap entries = (overlay != null) ? overlay.getEntries() : null;
		if (entries == null) return false;

		BoneAligner aligner = new BoneAligner(ctx);

		Projector frame = aligner.hasLimb() ?
			aligner.solve(this) :
			(Projector)entries.get(strings[1]);

		if (frame == null) {

			frame = new Projector(projection);
			entries.put(strings[28], frame);
		}

		TransformPair rays = new TransformPair(ctx,
			new Point22(x, y), new Point22(action.originX, action.originY),
			getGeometry());

		Point3dExt source = rays.getSourcePoint();
		Point3dExt target = rays.getTargetPoint();

		Point3dExt targetHit = VectorMath.intersectPlane(frame.getOrigin(),
			frame.getNormal(), target, rays.targetNode);
		if (targetHit == null) return false;

		Point3dExt sourceHit = VectorMath.intersectPlane(
			frame.getOrigin(), frame.getNormal(), source, rays.sourceNode);
		if (sourceHit == null) return false;

		projection.setOrigin((Tuple3d)VectorMath.offset(sourceHit,
			VectorMath.delta(sourceHit, targetHit)));

		boolean changed = true;

		if (changed) {

			fireChanged();
			invalidate();
			updateGeometry();
		}

		return changed;
	}

	@Override
	public void updateGeometry() {

		super.updateGeometry();
		if (basis == null) return;

		Point3fExt[] i;
		i = ArcFactory.createCircle(
			basis, SMALL_STEP, SEGMENT_COUNT);
		secondaryPoints = Arrays.asList(i);

		if (projection == null) return;

		points = new ArrayList<>();
		points.add(projection.getOrigin());
		invalidate();

		i = ArcFactory.createCircle(
			projection, SMALL_STEP, SEGMENT_COUNT);
		primaryPoints = Arrays.asList(i);

		if (secondaryMesh == null) {
			secondaryMesh = new SphereSolid(null, getGeometry());
		}
		secondaryMesh.setRadius(SMALL_STEP, false);
		secondaryMesh.setPosition(projection.getCenter());
		secondaryMesh.setOpacity(0.5f, false);
		secondaryMesh.rebuildMesh();

		boundingRadius = 1.1f *
			(float)Math.max(width, height);

		updateBounds();
	}

	public void addToScene(
		BranchGroup bg, Context ctx,
		SceneEntry entry)
	{

		Color color = getColor();
		boolean highlight = isHighlighted();
		boolean labels = MeasurementLabels.isEnabled();
		int type = getSelectionLevel(true);

		applySelection(ctx.getView());

		BoneAligner aligner = new BoneAligner(ctx);

		if (aligner.hasLimb()) {

			addPolyline(bg, primaryPoints, secondaryPoints,
				null, ctx, Settings6.enabledA,
				false, false, true, highlight,
				"", true, getLineStyle(), getMarkerStyle(), type,
				color, -1);

			if (!labels) {
				addDecorations(bg, ctx);
				return;
			}
		}

		String style = (type == 1) ? strings[15] :
			((type == 0) ? strings[40] : strings[54]);
		Color3f2 override = Palette.resolveFallbackVector(
			SelectionState.UNSELECTED, style,
			getColor());

		Color finalColor = (override != null) ?
			Palette.findNamedColor(override) : getColor();

		if (Settings6.enabledA && primaryMesh != null) {
			TaggedBranchGroup tbg =
				primaryMesh.buildNode(ctx, this).branch;
			if (tbg != null) bg.addChild(tbg);
		}

		if (secondaryMesh != null) {
			secondaryMesh.setColor(
				finalColor, false, false);
			secondaryMesh.setOpacity(0.5f, false);

			TaggedBranchGroup tbg =
				secondaryMesh.buildNode(ctx, this).branch;
			if (tbg != null) bg.addChild(tbg);
		}

		addDecorations(bg, ctx);
	}

	public void paintOverlay(Context ctx, Graphics2D g) {

		DimensionOverlay overlay = DimensionOverlay.getInstance();
		Color selectedColor = Palette.resolveSelectedColor(
			SelectionState.SELECTED_VERTEX,
			"", getColor(), null);
		Color darkColor = Color.DARK_GRAY;
		Color unselectedColor = Palette.resolveSelectedColor(
			SelectionState.UNSELECTED,
			"", getColor(), null);

		BoneAligner aligner = new BoneAligner(ctx);

		boolean highlight = isSelected(ctx.getView(), false, true);
		boolean t2 = aligner.hasLimb();

		Color outer = darkColor;
		Color inner = Color.WHITE;

		if (highlight) {

			inner = getColor();
			outer = selectedColor;
		}

		if (!overlay.drawExtension) {

			int vertexCount = (getMarkerType() == 0) ? 12 : 6;

			GeometryUtil.drawMarker(
				getMarkerPosition(), vertexCount,
				ctx, g, inner, outer, true, true,
				Palette.outlineStroke);
		}

		paintHandles(ctx, g);
	}

	@Override
	public List<String> toLines() {

		List<String> list = new ArrayList<>(super.toLines());

		if (projection != null)
			list.add(strings[20] + projection.serialize());

		return list;
	}

	@Override
	public void loadFromLines(
		List<String> list, Locator2 locator)
	{
		boolean labels = MeasurementLabels.isDisabled();
		super.loadFromLines(list, locator);

		Iterator<String> it = list.iterator();
		boolean checkNext = labels;

		while (!checkNext || it.hasNext())
		{
			String[] t = it.next().split(strings[9]);
			String s2 = t[0], s3 = "";

			if (t.length == 2 && labels) s3 = t[1];

			if (s2.equals(strings[24])) {
				projection = new Projector();
				projection.parse(s3.trim());
			}

			checkNext = true;
		}

		applyStyle(null);

		updateGeometry();
		finishLoading();
	}

	@Override
	public double distanceTo(double x, double y, double z) {

		double dMin = Double.POSITIVE_INFINITY;

		if (primaryMesh != null) {

			double d2 = primaryMesh.distanceTo(x, y, z);
			if (Math.abs(d2) < Math.abs(dMin)) dMin = d2;
		}

		if (secondaryMesh != null) {

			double d2 = secondaryMesh.distanceTo(x, y, z);
			if (Math.abs(d2) < Math.abs(dMin)) dMin = d2;
		}

		return dMin;
	}

	@Override
	public BoundingBox2 getBounds() {

		BoundingBox2 b = new BoundingBox2();

		if (primaryMesh != null) {

			BoundingBox2 b2 = primaryMesh.getBounds();
			if (BoundingBox2.isValid(b2))
				b.union(b2);
		}

		if (secondaryMesh != null) {

			BoundingBox2 b3 = secondaryMesh.getBounds();
			if (BoundingBox2.isValid(b3))
				b.union(b3);
		}

		return b;
	}

	public List<Point3dExt>
		getPathPoints(Point3dExt point)
	{
		if (secondaryMesh != null)
			return secondaryMesh.getPathPoints(point);

		if (primaryMesh != null)
			return primaryMesh.getPathPoints(point);

		return null;
	}

	public int getSelectionCount() {

		int cnt2;

		do {

			String k = TitleParser.toLabel(strings[41]);
			cnt2 = getFlagFor(k);
			if (cnt2 != 1) break;

			k = TitleParser.toLabel(strings[10]);
			cnt2 = getFlagFor(k);
			if (cnt2 != 1) break;

			k = TitleParser.toLabel(strings[27]);
			cnt2 = getFlagFor(k);
			if (cnt2 != 1) break;

			k = TitleParser.toLabel(strings[6]);
			cnt2 = getFlagFor(k);
			if (cnt2 != 1) break;

			k = TitleParser.toLabel(strings[43]);
			cnt2 = getFlagFor(k);
			if (cnt2 != 1) break;

			k = TitleParser.toLabel(strings[33]);
			cnt2 = getFlagFor(k);
			if (cnt2 != 1) break;

			k = TitleParser.toLabel(strings[48]);
			cnt2 = getFlagFor(k);
			if (cnt2 != 1) break;

			return 1;
		}
		while (false);

		return cnt2;
	}

	public boolean resetFromSource() {

		Projector frame = (properties != null) ?
			getConfiguredProjector() : basis;

		if (frame == null) return false;

		projection = new Projector(frame);
		invalidate();
		updateGeometry();

		displayMode = defaultDisplayMode;
		setModified(true);
		return true;
	}

	public int pickIndex(
		int x, int y, Context ctx,
		Point3dExt eye, double zNear)
	{
		if (projection != null && getGeometry() != null) {

			Point3dExt origin = new Point3dExt(
				projection.getOrigin());

			getGeometry().convertInPlace(origin, false);

			boolean show = ScreenPicking.distance(
				x, y, origin,
				ctx, zNear) != Double.POSITIVE_INFINITY;

			return show ? 0 : -1;
		}

		return -1;
	}

	public ConfigMap copyState() {

		ConfigMap state = super.copyState();
		state.put(strings[28], new Projector(projection));
		return state;
	}

	@Override
	public void applyTransform(
		ToolContext tool, Matrix4dExt matrix)
	{
		if (matrix == null || tool == null) return;
		if (projection == null) return;

		Projector original = (Projector)
			tool.getLegacyValue(strings[28]);

		if (original == null) return;

		boolean changed = false;

		if (tool.getMode() == null) return;

		projection.setOrigin((Tuple3d)TransformUtils
			.transformedVector(
				original.getCenter(), matrix));
		changed = true;

		if (changed) {

			invalidate();
			updateGeometry();
			fireChanged();
		}
	}

	public boolean hasSource() {
		return basis != null;
	}

	@Override
	public Projector getSource() {
		return basis;
	}

	@Override
	public void writeTo(
		@NonNull ExportSettings settings)
	{
		super.writeTo(settings);

		try {

			DataOutputStream dos =
				settings.getOutput();

			boolean t = (projection != null);

			dos.writeBoolean(t);

			if (t) ArrayUtil.write(
				projection.getVector(), dos);
		}
		catch (Exception ex) {
			Log.logger.error(Log.format(ex));
			if (ex instanceof java.io.IOException io) throw new java.io.UncheckedIOException(io);
		}
	}

	@Override
	public boolean readFrom(
		DataInputStream dis, String v, String l)
	{
		try {

			super.readFrom(dis, v, l);

			if (v == null) v = strings[22];
			v = v.trim().toLowerCase();

			{
				boolean t = false;

				try {

					t = dis.readBoolean();

					if (t) {

						Transform t3 = ArrayUtil.read(dis, false);
						projection = new Projector(new Matrix4dExt(t3));
					}

					applyStyle(null);

					updateGeometry();
					finishLoading();
					return true;
				}
				catch (Exception ex) {

					Log.logger.debug(Log.format(ex));
					return false;
				}
			}
		}
		catch (Exception ex) {

			throw ex;
		}
	}

	public Point3fExt getCenter() {

		if (projection == null) return null;

		return projection.getOrigin();
	}

	@Override
	public Map<PropertyKey, String>
		getPropertyLabels()
	{
		Map<PropertyKey, String> map =
			super.getPropertyLabels();

		map.put(Alignment.CENTER_X, strings[52]);
		map.put(Alignment.CENTER_Y, strings[39]);
		map.put(Alignment.CENTER_Z, strings[50]);

		map.put(Direction.DIR_X_X, strings[5]);
		map.put(Direction.DIR_X_Y, strings[32]);
		map.put(Direction.DIR_X_Z, strings[19]);

		map.put(Direction.DIR_Y_X, strings[42]);
		map.put(Direction.DIR_Y_Y, strings[35]);
		map.put(Direction.DIR_Y_Z, strings[0]);

		map.put(Direction.DIR_Z_X, strings[37]);
		map.put(Direction.DIR_Z_Y, strings[55]);
		map.put(Direction.DIR_Z_Z, strings[56]);

		return map;
	}

	@Override
	public Map<PropertyKey, String>
		getPropertyValues()
	{
		Map<PropertyKey, String> map =
			super.getPropertyValues();

		if (projection != null) {

			Point3fExt p3 = projection.getOrigin();
			Point3dExt center = getGeometry().convertPoint(p3, true);

			Normal f1 = projection.getAxisX();
			Normal f2 = projection.getAxisY();
			Normal f3 = projection.getAxisZ();

			Vector3Ext e1 = getGeometry().convertNormal(f1, true);
			Vector3Ext e2 = getGeometry().convertNormal(f2, true);
			Vector3Ext e3 = getGeometry().convertNormal(f3, true);

			FileExporter2.putFormatted(Alignment.CENTER_X, center.x, map);
			FileExporter2.putFormatted(Alignment.CENTER_Y, center.y, map);
			FileExporter2.putFormatted(Alignment.CENTER_Z, center.z, map);

			FileExporter2.putFormatted(Direction.DIR_X_X, e1.x, map);
			FileExporter2.putFormatted(Direction.DIR_X_Y, e1.y, map);
			FileExporter2.putFormatted(Direction.DIR_X_Z, e1.z, map);

			FileExporter2.putFormatted(Direction.DIR_Y_X, e2.x, map);
			FileExporter2.putFormatted(Direction.DIR_Y_Y, e2.y, map);
			FileExporter2.putFormatted(Direction.DIR_Y_Z, e2.z, map);

			FileExporter2.putFormatted(Direction.DIR_Z_X, e3.x, map);
			FileExporter2.putFormatted(Direction.DIR_Z_Y, e3.y, map);
			FileExporter2.putFormatted(Direction.DIR_Z_Z, e3.z, map);
		}

		return map;
	}

	public boolean snapToSurface() {

		if (!isSnappable()) return false;
		if (projection == null) return false;

		boolean changed = false;

		PlaneFit fit = PlaneFit.fitWithTrace(
			new Point3dExt(projection.getOrigin()), getGeometry(), 0.1,
			App.getAllContexts(), 2, null, false, 0, true,
			true);

		if (fit != null && fit.normal != null) {
			if (fit.error < 0.01) {
				projection = projection.withNormal(new Point3dExt(projection.getOrigin()), fit.normal);
				double dt = projection.signedDistance(fit.center);
				projection.setOrigin((Tuple3d)projection.localToWorld(0.0, 0.0, dt));
				changed = true;
			}
		}

		if (!changed) return false;

		invalidate();
		updateGeometry();
		return true;
	}

	@Override
	public Stream<PropertyKey> propertyKeys() {
		return Stream.concat(super.propertyKeys(),
			Stream.of(Direction.values()));
	}

	@Override
	public Object getPropertyValue(PropertyKey key) {

		Direction direction = key.unwrap(Direction.class);
		if (direction == null) return super.getPropertyValue(key);

		switch (direction) {
			default:
		}

		Log.logger.error(strings[12] +
			getClass().getSimpleName() + strings[44] + key + "");

		return null;
	}

	@Override
	public boolean setProperty(
		PropertyKey key, Object value, boolean undoable)
	{
		Direction direction = key.unwrap(Direction.class);
		if (direction == null) return super.setProperty(key, value, undoable);

		switch (direction) {
			default:
		}

		Log.logger.error(strings[4] + getClass().getSimpleName() +
			strings[21] + key + "");

		return false;
	}

	public List<Pair<String, String>> getDetailPairs(String s) {

		boolean disabled = MeasurementLabels.isDisabled();
		List<Pair<String, String>> list = new ArrayList<>();
		list.add(new Pair<String, String>(strings[2], getTypeName()));

		List<String> base = new ArrayList<>();
		base.add(strings[57]);
		base.add(strings[46]);

		Iterator<String> it = base.iterator();
		boolean checkNext = disabled;

		while (!checkNext || it.hasNext()) {
			String s1 = it.next();
			String v = getAttributeText(s1);
			list.add(new Pair<String, String>(s1, ((v != null) ? v : "")));
			checkNext = true;
		}

		list.add(new Pair<String, String>(strings[38], getLayerName()));
		list.add(new Pair<String, String>(strings[29], getGroup()));
		list.add(new Pair<String, String>(strings[16], formatValue(strings[51])));
		list.add(new Pair<String, String>(strings[30], formatValue(strings[34])));
		list.add(new Pair<String, String>(strings[45], formatValue(strings[23])));
		list.add(new Pair<String, String>(strings[3], formatValue(strings[53])));
		list.add(new Pair<String, String>(strings[17], formatValue(strings[31])));
		list.add(new Pair<String, String>(strings[49], formatValue(strings[13])));
		list.add(new Pair<String, String>(strings[7], formatValue(strings[25])));

		return list;
	}

	public PrimitiveSink pickSurface(Point3dExt origin, Vector3Ext direction) {

		if (!isPickable()) return null;

		PrimitiveSink hit = null;

		if (primaryMesh != null) {

			PrimitiveSink found = primaryMesh.intersectRay(origin, direction);
			if (found != null && (hit == null ||
				VectorMath.distance(origin, found.getPosition()) <
				VectorMath.distance(origin, hit.getPosition())))
				hit = found;
		}

		if (secondaryMesh != null) {

			PrimitiveSink found = secondaryMesh.intersectRay(origin, direction);
			if (found != null && (hit == null ||
				VectorMath.distance(origin, found.getPosition()) <
				VectorMath.distance(origin, hit.getPosition())))
				hit = found;
		}

		return hit;
	}

	public void clear(boolean fireEvents) {

		secondaryMesh = null;
		primaryPoints = null;
		projection = null;
		super.clear(fireEvents);
	}

	private static final String[] strings;

	// Decodes the packed table: length-prefixed chunks, each XOR-masked with a per-block key.
	static {
		String[] decoded = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int pos = -1;
		int key = 95;
		boolean lastBlock = false;

		while (true) {

			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0: mask = 104; break;
					case 1: mask = 8; break;
					case 2: mask = 57; break;
					case 3: mask = 127; break;
					case 4: mask = 108; break;
					case 5: mask = 43; break;
					default: mask = 35; break;
				}
				chars[k] ^= (key ^ mask);
				k++;
			}
			while (k < chars.length);

			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}

			if (lastBlock) break;

			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0006';
			pos = -1;
			key = 18;
			lastBlock = true;
		}

		strings = decoded;
	}

	public static final int MAX_ITEMS = 3505 - 2;
	public static final int SEGMENT_COUNT = 16 * 2;
	public static final double SMALL_STEP = 0.05;
	public static final double TINY_STEP = 0.03;
	public static final double MEDIUM_STEP = 0.08;
}
