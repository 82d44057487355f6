/*
 * A Java3D view that walks or flies a camera through a scene and also serves as a scene component
 * whose placement is its camera. The constructor reads window placement, size and camera step from
 * the application settings, lays out the canvas, then calls setMode with FLY, which goes through
 * resetCamera to position the walker. buildBranchGroup builds an orientation marker (a filled arc,
 * its outline and a scaled arrow model) placed from the current camera vectors. loadFromXml and
 * saveToXml read and write the camera state with the axis order (-x, z, y), rounded to three
 * decimals on save. Ground snapping casts picks straight down and combines one pick with a 3x3
 * averaged sample; keys and messages come from a static string table built when the class loads.
 */
package unnamed;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLException;

import geometry.Normal;
import geometry.Point2;
import geometry.EqualityTarget;
import geometry.Vector3Ext;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Color3f2;
import geometry.Matrix4dExt;
import geometry.Axis;
import geometry.Transform;

import annotations.NonNull;
import annotations.Nullable2;
import annotations.Dynamic;

import bench.CheckType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GraphicsContext3D;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Stripifier;
import org.jogamp.java3d.utils.geometry.Triangulator;
import org.jogamp.vecmath.Tuple3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WalkView extends AppContext implements ActionListener, Component2 {
	private String title = "";
	private Color3f2 lightColor = new Color3f2(1.0f, 1.0f, 1.0f);
	/**
	 * Screen x and y of the view's bounds, passed to setBounds at the end of construction together
	 * with width and height.
	 */
	private int[] origin = new int[2];
	private int width = 500, height = 500;
	private double[] scale = { 2.0, 2.0, 2.0 };
	/**
	 * The landmark points returned by getLandmarks; release empties the list but keeps the same
	 * list object.
	 */
	List<Point3fExt> items = new ArrayList<Point3fExt>();
	/**
	 * One list shared by every instance, filled once in the static initializer and returned as is
	 * by getToolItems.
	 */
	private static final List<ToolItem> toolItems;
	/**
	 * Boolean flags keyed by name: enableSetting stores true, and hasSetting reads them with false
	 * for any missing key.
	 */
	private PropertyMap settings = new PropertyMap();
	private boolean walking = false;
	/**
	 * Only FLY or WALK once setMode has run, because setMode throws for any other value; null
	 * until the constructor sets FLY.
	 */
	private NavigationMode mode;
	private String viewName;
	/**
	 * A value of -1 or any other non-positive size means no default, so initialize leaves the
	 * preferred size alone.
	 */
	private int defaultSize = -1;
	private boolean antiAliasing = true;
	private boolean overlayVisible = true;
	private boolean statusVisible = true;
	private boolean navigable;
	private boolean linked;
	private Geometry2 geometry;
	/**
	 * Backs getConfig, getCamera, getProperty and setProperty, so all four read and write the same
	 * map.
	 */
	private final WalkCamera camera = new WalkCamera();
	/**
	 * An EnumSet, so adding a layer twice has no effect and iteration follows the enum's
	 * declaration order, as getTitleFragments relies on.
	 */
	private final java.util.Set<ScanLayer> enabledLayers = java.util.EnumSet.noneOf(ScanLayer.class);
	/**
	 * Text table filled by the static initializer; code reads it by index, from 0 to 40.
	 */
	private static final String[] encodedStrings;

	/**
	 * Stores the flag; when the view is active the walker is also set inactive, whatever the new
	 * value is.
	 */
	public void setWalking( boolean walking) {
		this.walking = walking;
		if( isActive())
			walker.setActive(false);
	}
	
	@Override
	public boolean isWalking() {
		return walking;
	}

	public void enableSetting( String key) {
		settings.put( key, Boolean.valueOf(true));
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	@Dynamic
	public String getTypeName() {
		return encodedStrings[38];
	}
	
	@Override
	public void setEditable( boolean editable) {
		// The mode controller is disabled before the superclass takes the new editable state.
		if( modeController != null)
			modeController.setEnabled(false);
		super.setEditable(editable);
	}
	
	@Override
	public boolean acceptsView( AppContext view) {
		if( !SettingsManager.walkingEnabled)
			return false;
		if( !isActive())
			return false;
		
		if( super.acceptsView( view))
			return true;
		if( view.getViewType() == ViewType.TOP_VIEW)
			return true;
		return false;
	}
	
	@Override
	public BranchGroup buildBranchGroup( AppContext view, BranchGroup branchGroup) {
		if( view instanceof ViewContext) {
			ViewContext viewc = (ViewContext)view;
			return buildBranchGroup( viewc, branchGroup);
		}
		return null;
	}
	
	/**
	 * Returns null when there is no design, the view is not accepted, walking is off, the marker
	 * is hidden, the canvas has zero width or height, or the arc cannot be built. In every other
	 * case it returns a detachable group holding the marker and, when the cursor has a target, the
	 * cursor.
	 */
	public BranchGroup buildBranchGroup( ViewContext view, BranchGroup branchGroup) {
		DesignModel design = view.getDesign();
		if( design == null)
			return null;		
		if( acceptsView( view) == false)
			return null;
		boolean ctl = SettingsManager.walkingEnabled;
		// The marker counts as shown under an orthographic projection, while visible, or before
		// the view is ready.
		boolean shown = getProjection() == Projection4.ORTHOGRAPHIC || isVisible() || !isReady();
		if( !ctl || !shown)
			return null;
		
		// The settings radius, 25.0 by default, gives way to the design's own radius unless the
		// design reports -1.
		double arcRadius = context.getSettings().getDouble(encodedStrings[26], 25.0);
		if( design.getArcRadius() != -1)
			arcRadius = design.getArcRadius();
		
		Normal vUp = new Normal(VectorMath.defaultNormal());
		int width = getContext().getWidth();
		int height = getContext().getHeight();
		if( width == 0 || height == 0)
			return null;
		
		BranchGroup wrapper = new BranchGroup();
		wrapper.setCapability(BranchGroup.ALLOW_DETACH);
		
		Vector3Ext camLook = new Vector3Ext();
		Point3dExt camLoc = new Point3dExt();
		Vector3Ext camUp = new Vector3Ext();
		getContext().getViewVectors(camLook, camLoc, camUp, null);
		double camDist = getContext().getDistance();
		
		// For any positive radius the normalized vector is the unit z axis; a radius of 25 gives
		// (0, 0, 25), which normalizes to (0, 0, 1).
		Vector3Ext vA = new Vector3Ext(0.0, 0.0, arcRadius);
		vA.normalize();
		
		Vector3Ext vB = VectorMath.cross(vUp, vA);
		
		Color cArrow = Color.yellow;
		Color cHighlight = new Color(255, 255, 0);
		Appearance coneApp = Context.createAppearance(SelectionState.UNSELECTED, encodedStrings[7], "", null, cArrow, view.getContext(), true);
		Appearance arrowApp = Context.createAppearance(SelectionState.UNSELECTED, encodedStrings[27], "", null, cHighlight, view.getContext(), true);
		Appearance arcApp = Context.createAppearance(SelectionState.UNSELECTED, "", "", null, cArrow, view.getContext(), false);
		
		// The arc lies in the plane spanned by vA and vB, uses 180 steps, and takes half the
		// camera distance and the arc radius as its two sizes; a camera distance of 10 passes 5.0.
		Point3fExt[] arcPts = ArcFactory.build(
				new Point3fExt(),
				true,
				new Normal(vA),
				new Normal(vB),
				(float) (0.5 * camDist),
				(float) arcRadius,
				180);
		if( arcPts == null)
			return null;
		
		Shape3D arrowShape = Builder.withAppearance(
				Builder.load(encodedStrings[12]),
				arrowApp);
		TransformGroup arrowTf = new TransformGroup();
		arrowTf.addChild(arrowShape);		
		
		Transform3D arrowTransform = new Transform3D();
		arrowTransform.setScale(0.25);
		arrowTf.setTransform( arrowTransform);
		
		Shape3D coneShape = new Shape3D();
		// 5 = polygon array
		GeometryInfo arcGeom = new GeometryInfo( GeometryInfo.POLYGON_ARRAY);
		// The arc points form one polygon, since a single strip count covers all of them. It must
		// be triangulated before normals are generated and strips are built, because both later
		// steps work on the triangles.
		arcGeom.setCoordinates(arcPts);
		arcGeom.setStripCounts(new int[] { arcPts.length });
		Triangulator tr = new Triangulator();
		tr.triangulate(arcGeom);
		NormalGenerator ng = new NormalGenerator();
		ng.generateNormals(arcGeom);
		Stripifier sf = new Stripifier();
		sf.stripify(arcGeom);
		coneShape.addGeometry(arcGeom.getGeometryArray());
		coneShape.setAppearance(coneApp);
		
		// The outline reuses the same arc points and is drawn in the arrow color, so the line sits
		// on the edge of the filled shape.
		Shape3D arcShape = new Shape3D(ArcFactory.buildLines(
				arcPts,
				true,
				new Color3f2(cArrow),
				0.0f));
		arcShape.setAppearance(arcApp);
		
		// The cross product of up and look gives the camera's sideways axis. Together with camUp
		// it orients the marker to match the camera.
		Vector3Ext vDiff = VectorMath.cross(camUp, camLook);
		Projector3 t1 = new Projector3();
		// The marker is anchored 100 units above the camera position along world y.
		Point3dExt camAdj = new Point3dExt(camLoc.x, camLoc.y + 100, camLoc.z);
		t1.setPosition((Tuple3d) camAdj);
		t1.setOrientation(vDiff, camUp, false, false);
		Transform to = t1.getTransform();
		Transform3D t3 = new Transform3D(to);
		TransformGroup tgCorrect = new TransformGroup();
		tgCorrect.setTransform(t3);
		
		tgCorrect.addChild(coneShape);
		tgCorrect.addChild(arcShape);
		tgCorrect.addChild(arrowTf);
		// The group carries this view as user data, which ties the marker back to the view.
		tgCorrect.setUserData(this);
		wrapper.setPickable(true);
		wrapper.addChild(tgCorrect);
		
		if( showCursor) {
			Cursor3D cursor = context.getCursor();
			Point3dExt wCursorLocation = cursor.getPosition();
			if( cursor.getTarget() != null)
				wrapper.addChild(cursor.createBranchGroup(cArrow, getContext().getPivotPoint(null), wCursorLocation));
		}
		return wrapper;
	}
	
	
	public WalkView( final AppContext3 appContext, final RefreshMode viewOptions, boolean active, String viewName) {
		// The order matters: the settings map is chosen first, fields are read from it, the canvas
		// is laid out, bounds are set from the fields just read, and only then is the mode set,
		// which resets the camera.
		super(appContext, false, active, ViewType.VIEW3D);
		
		getContext().setSmoothing(true);
		setDecorated(false);
		ConfigMap iprops = null;
		// Without an application context an empty ConfigMap is used, so every read below falls
		// back to its default.
		if( appContext != null)
			iprops = getAppContext().getSettings();
		else
			iprops = new ConfigMap();
		
		setRefreshMode(viewOptions);
		this.title = viewName;
		
		// Each override is read only when its key is present; otherwise the field keeps its
		// initial value.
		if( iprops.containsKey(encodedStrings[16]))
			this.lightColor = iprops.getObject(encodedStrings[18], Color3f2.class);
		
		if( iprops.containsKey(encodedStrings[13]))
			this.origin = iprops.getObject(encodedStrings[34], int[].class);
		if( iprops.containsKey(encodedStrings[25]))
			this.scale = iprops.getObject(encodedStrings[39], double[].class);
		if( iprops.containsKey(encodedStrings[8]))
			setFlag((Boolean) iprops.get((Object) encodedStrings[40]));

		// Width and height default to 500 when the settings lack them.
		this.width = iprops.getInt(encodedStrings[31], 500);
		this.height = iprops.getInt(encodedStrings[1], 500);
		double windowSize = iprops.getDouble(encodedStrings[30], 500.0);
		getContext().setScaleFactor(windowSize);
		// The same step, 1.6 by default, sets both the camera step size and the zoom limit.
		double camStep = iprops.getObjectOr(encodedStrings[32], Double.class, 1.6);
		getContext().setStepSize(camStep);
		getContext().setZoomLimit(camStep);
		getContext().setNavigable(false);
		setShowGrid(true);
		setShowAxes(true);
		setShowLabels(true);
		setStationsShown(false, false);
		setCameraChange( CameraChange.CHANGE_CAMERA_POSITION);
		getContext().setRotationEnabled( false);
		getContext().setRotationEnabled(false);

		initCanvas();
		setBounds( origin[0], origin[1], width, height);
		setMode( NavigationMode.FLY);
		if( Diagnostics.getInstance() == null)
			Phase.record(new int[5]);
	}
	
	@Override
	protected List<ToolItem> getToolItems() {
		return toolItems;
	}
	
	private void initCanvas() {
		// The canvas is added to a BorderLayout under a constraint taken from the string table,
		// and the overlay is hidden from the start.
		getContext().setGridVisible(false);
		getContext().refresh();
		BorderLayout bl = new BorderLayout();
		setLayout( bl);
		add(encodedStrings[19], getContext());
		
		if( getOverlay() != null)
			getOverlay().setVisible( false);

		GL gl = null;
		// The current GL context is looked up only for the debug log line. A GLException means no
		// context is current on this thread, and gl then stays null.
		try {
			gl = GLContext.getCurrentGL();
		}
		catch( GLException ex) {}// no current GL context
		GraphicsContext3D gc = getContext().getGraphicsContext3D();
		Logs.logger.debug(encodedStrings[11] + gc + encodedStrings[36] + gl);
	}
	
	@Override
	public Vector3Ext getUpVector() {
		return new Vector3Ext(0.0, 1.0, 0.0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
	@Override
	protected boolean checkCollisions(Phase phase) {
		// The non-short-circuit | evaluates both sides. The result is true when the superclass or
		// the global collision option reports collisions, or when no simulation runs and the
		// walker is enabled for clash checks.
		return ( super.checkCollisions(phase) || CollisionOptions.getInstance().isEnabled()) | 
				( !Simulation.isRunning() && walker.isEnabledFor( CheckType.CLASHES.getCode()));
	}
	
	/**
	 * Each element is optional and a missing one is skipped. Coordinate text must hold three
	 * numbers separated by single spaces; fewer parts or an unparsable number throws out of the
	 * method. Only a bad zoom value is caught and logged.
	 */
	public void loadFromXml( Element element, @Nullable2 ProgressTask pd) {
		if( element == null)
			return;
				
		String ro = XmlUtil.getText(element, encodedStrings[37]);
		if( ro != null)
			setEditable(ro.equals(encodedStrings[9]));
		String smoothing = XmlUtil.getText(element, encodedStrings[22]);
		if( smoothing != null) {
			boolean show = true;
			applySetting( smoothing, show);
		}
		
		// stored axis order is (-x, z, y)
		String viewDir = XmlUtil.getText(element, encodedStrings[17]);
		Vector3Ext loc = null;
		if( viewDir != null) {
			String[] lc = viewDir.split(" ");
			// Text "1 2 3" becomes the vector (-1, 3, 2): the first value is negated and the last
			// two swap places.
			double px = -Double.parseDouble(lc[0].trim());
			double pz = Double.parseDouble(lc[2].trim());
			double py = Double.parseDouble(lc[1].trim());
			// keep the view direction off the vertical
			if( Math.abs(pz) > 0.99) {
				// The clamp applies to the third stored number. For example "0 0 1" becomes (0,
				// 0.9, 0.436), since 0.9² + 0.436² ≈ 1; a negative value is also replaced by
				// positive 0.9.
				pz = 0.9f;
				py = Math.sqrt( 1.0 - pz * pz);
			}
			loc = new Vector3Ext(px, pz, py);
			loc.normalize();
		}
		
		String dirPosStr = XmlUtil.getText(element, encodedStrings[4]);
		Point3dExt dirPos = null;
		if( dirPosStr != null) {
			String[] lc = dirPosStr.split(" ");
			double px = -Double.parseDouble(lc[0].trim());
			double pz = Double.parseDouble(lc[2].trim());
			double py = Double.parseDouble(lc[1].trim());
			dirPos = new Point3dExt(px, pz, py);
		}
		if( dirPos != null && loc != null) {
			// The second point lies one unit from the position along the normalized direction, and
			// the two are handed to setLookAt only when both elements were read.
			Point3dExt eye = new Point3dExt(dirPos.x + loc.x, dirPos.y + loc.y, dirPos.z + loc.z);
			getContext().setLookAt(dirPos, null, eye, null, true, true);
		}

		String look = XmlUtil.getText(element, encodedStrings[15]);
		if( look != null) {			
			// Angles use the same reordering as the vectors: the first value is negated and the
			// last two are swapped.
			String[] rc = look.split(" ");
			double x = -Double.parseDouble( rc[0].trim());
			double z = Double.parseDouble( rc[2].trim());
			double y = Double.parseDouble( rc[1].trim());
			getContext().setLookAngles( x, z, y, null);
		}
		
		String zoom = XmlUtil.getText(element, encodedStrings[29]);			
		if( zoom != null) {
			try {
				getContext().setZoom( (float) Double.parseDouble( zoom.trim()));
			}
			catch( NumberFormatException ex) {
				Logs.logger.error( encodedStrings[2]);
				Logs.logger.error( Logs.describe( ex));
			}
		}
	}
	
	/**
	 * Writes a single ui element under viewNode holding the level, the title when it is not empty,
	 * the activity text, view direction, camera position, pivot (when there is one) and zoom, in
	 * that order.
	 */
	public void saveToXml( Document doc, Element viewNode) {
		Element uiNode = doc.createElement( encodedStrings[23]);
		viewNode.appendChild(uiNode);

		Element levelNode = doc.createElement( encodedStrings[35]);
		levelNode.appendChild(doc.createTextNode(String.valueOf( level)));
		uiNode.appendChild( levelNode);
		
		if( getTitle() != null && !getTitle().equals( "")) {
			Element title = doc.createElement( encodedStrings[14]);
			title.appendChild(doc.createTextNode(String.valueOf( getTitle())));
			uiNode.appendChild( title);
		}
		
		String smoothing = encodedStrings[3];
		// The activity text is one table entry when the view is active and another when it is not.
		if( isActive())
			smoothing = encodedStrings[21];
		Element alterData = doc.createElement( encodedStrings[20]);
		alterData.appendChild(doc.createTextNode(smoothing));
		uiNode.appendChild(alterData);
		
		// written with axis order (-x, z, y)
		Vector3Ext camLook = new Vector3Ext();
		Vector3Ext camUp = new Vector3Ext();
		Point3dExt origin = new Point3dExt();
		getContext().getViewVectors(camLook, origin, camUp, null);
		// Each value is rounded to three decimals; for example 0.12345 gives round(123.45) = 123,
		// which is written as 0.123.
		float v3 = Math.round(camLook.x * 1000) / 1000f;
		float v1 = Math.round(camLook.y * 1000) / 1000f;
		float v2 = Math.round(camLook.z * 1000) / 1000f;		
		// When the z part exceeds 0.99 in size it is written as 0.9 and y as sqrt(0.19) ≈ 0.436,
		// while x stays unchanged.
		if( Math.abs(v2) > 0.99) {			
			v2 = 0.9f;
			v1 = (float) Math.sqrt( 1.0f - v2 * v2);
		}
		
		// The written order is -x, z, y. loadFromXml negates the first value and swaps the other
		// two, which gives back (x, y, z).
		String vdstr = -v3 + " " + v2 + " " + v1;
		Element viewDir = doc.createElement( encodedStrings[5]);
		viewDir.appendChild( doc.createTextNode( vdstr));
		uiNode.appendChild(viewDir);		
		
		float sx = Math.round(origin.x * 1000) / 1000f;
		float sy = Math.round(origin.y * 1000) / 1000f;
		float sz = Math.round(origin.z * 1000) / 1000f;		
		String dposStr = -sx + " " + sz + " " + sy;
		Element props = doc.createElement( encodedStrings[0]);
		props.appendChild( doc.createTextNode( dposStr));
		uiNode.appendChild(props);
		
		Point3dExt pLook = getContext().getPivotPoint(null);
		// The pivot element is written only when the context reports a pivot point.
		if( pLook != null) {
			float rax = Math.round(pLook.x * 1000) / 1000f;
			float ray = Math.round(pLook.y * 1000) / 1000f;
			float raz = Math.round(pLook.z * 1000) / 1000f;
			String rotAxis = -rax + " " + raz + " " + ray;
			Element axis = doc.createElement( encodedStrings[10]);
			axis.appendChild(doc.createTextNode( rotAxis));
			uiNode.appendChild(axis);
		}
		
		double zoom = getContext().getScale();
		String zstr = String.valueOf(Math.round(zoom * 1000) / 1000f);
		Element elSize = doc.createElement( encodedStrings[6]);
		elSize.appendChild(doc.createTextNode(zstr));
		uiNode.appendChild(elSize);
	}
	
	@Override
	public boolean hasSetting( String key) {
		if( settings == null)
			return false;
		return settings.getBoolean( key, false);
	}
	
	@Override
	public List<MenuEntry2> getPickedItems( MouseTarget target) {
		// Returns null when there is no context or no menu provider. getMousePosition is null when
		// the pointer is not over the component, and that null is passed on in the target.
		if( context == null)
			return null;
		MenuProvider menuBuilder = context.getMenuProvider();
		if( menuBuilder == null)
			return null;
		return menuBuilder.buildEntries( target.withMousePos( getMousePosition()));
	}
	
	// the view as a component of the scene: its camera is its placement

	/** The view's camera settings: its transform, target and scale. */
	@Override
	public ConfigMap getConfig() {
		return camera;
	}

	/** Where the camera stands and how it is turned, in the scene. */
	@Override
	public Transform getTransform() {
		return getContext() != null ? new Transform(getContext().getCameraTransform()) : new Transform();
	}

	/** The view has no parent component: its transform in the scene is its transform. */
	@Override
	public Transform getWorldTransform() {
		return getTransform();
	}

	/** The box around what the view's scene holds, or null without a scene. */
	@Override
	public BoundingBox2 getBoundingBox() {
		if( getContext() == null || getContext().getSceneRoot() == null)
			return null;
		// The root's bounds, whatever their shape, are turned into the axis-aligned box that
		// encloses them.
		org.jogamp.java3d.BoundingBox box = new org.jogamp.java3d.BoundingBox(getContext().getSceneRoot().getBounds());
		org.jogamp.vecmath.Point3d lower = new org.jogamp.vecmath.Point3d();
		org.jogamp.vecmath.Point3d upper = new org.jogamp.vecmath.Point3d();
		box.getLower(lower);
		box.getUpper(upper);
		return new BoundingBox2(lower.x, lower.y, lower.z, upper.x, upper.y, upper.z);
	}

	/**
	 * Places the camera by the matrix and takes the camera settings given; with notify the other views hear that
	 * the orientation changed. The view keeps no history of its camera, so there is nothing to undo.
	 */
	@Override
	public void applyTransform(org.jogamp.vecmath.Matrix4d matrix, ConfigMap view, boolean animate, boolean notify, boolean undoable) {
		// The matrix goes to the camera and, when a context exists, to the rendered view, both
		// with the same animate flag.
		if( matrix != null) {
			camera.setTransform(matrix, null, animate);
			if( getContext() != null) {
				Matrix4dExt m = new Matrix4dExt();
				m.set(matrix);
				getContext().setViewTransform(m, null, animate);
			}
		}
		// The settings are copied only from a different map, so passing the camera itself does
		// nothing.
		if( view != null && view != camera)
			camera.copyFrom(view);
		if( notify)
			fireEvent(EventType.EVT_TYPE_ORIENT_CHANGE);
	}

	@Override
	public Object getProperty( String key) {
		return camera.get(key);
	}

	@Override
	public void setProperty( String key, Object value, boolean notify) {
		// With notify set the view only repaints; no event goes to the other views.
		camera.put(key, value);
		if( notify)
			repaint();
	}

	/** What the view shows: its geometry. */
	@Override
	public Object getContent() {
		return geometry;
	}

	/** The points marked in the view. */
	@Override
	public List<?> getLandmarks() {
		return items;
	}

	public boolean isWalkMode() {
		return mode == NavigationMode.WALK;
	}

	/**
	 * Switching modes always goes through setMode, so each toggle also resets the camera.
	 */
	public void toggleMode() {
		if( isWalkMode())
			setMode( NavigationMode.FLY);
		else
			setMode( NavigationMode.WALK);
	}

	public boolean isLocked() {
		// Always false: nothing in the view locks it.
		return false;
	}

	/** True once the view is set up: same as {@link #isReady()}. */
	public boolean isInitialized() {
		return isReady();
	}
	
	/** Marks the view as set up; its preferred size is the default size when one is set. */
	public void initialize() {
		if( defaultSize > 0)
			setPreferredSize(new Dimension(defaultSize, defaultSize));
		setReady(true);
	}

	/** Lets go of the shown geometry and marks the view as not set up. */
	public void release() {
		setReady(false);
		// The geometry is dropped and the landmark list is emptied after the view is marked not
		// ready.
		geometry = null;
		items.clear();
	}

	public void setGeometry( Geometry2 geometry) {
		this.geometry = geometry;
		repaint();
	}

	public Geometry2 getGeometry() {
		return geometry;
	}

	/** The view's camera: its transform, target and scale. */
	@Override
	public WalkCamera getCamera() {
		return camera;
	}

	/** Puts the camera back to its start position for the current mode. */
	public void centerView() {
		resetCamera();
	}

	/**
	 * Adding a layer twice or removing one that is absent has no effect; with refresh set the view
	 * repaints in both cases.
	 */
	public void setLayerEnabled( ScanLayer layer, boolean enabled, boolean refresh) {
		if( enabled)
			enabledLayers.add(layer);
		else
			enabledLayers.remove(layer);
		if( refresh)
			repaint();
	}

	public boolean isLayerEnabled( ScanLayer layer) {
		return enabledLayers.contains(layer);
	}

	public void setViewName( String viewName) {
		this.viewName = viewName;
	}

	public String getViewName() {
		return viewName;
	}

	public void setTitle( String title) {
		this.title = title;
	}

	public void setDefaultSize( int defaultSize) {
		this.defaultSize = defaultSize;
	}

	public int getDefaultSize() {
		return defaultSize;
	}

	public boolean isAntiAliasing() {
		return antiAliasing;
	}

	public void setAntiAliasing( boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
		// The flag is always stored, but it reaches the renderer only when a context and its view
		// already exist.
		if( getContext() != null && getContext().getView() != null)
			getContext().getView().setSceneAntialiasingEnable(antiAliasing);
	}

	public void setOverlayVisible( boolean overlayVisible) {
		this.overlayVisible = overlayVisible;
		repaint();
	}

	public boolean isOverlayVisible() {
		return overlayVisible;
	}

	public void setStatusVisible( boolean statusVisible) {
		this.statusVisible = statusVisible;
		repaint();
	}

	public boolean isStatusVisible() {
		return statusVisible;
	}

	/** A navigable view can be rotated and panned by the user. */
	public void setNavigable( boolean navigable) {
		// One flag drives both rotation and panning.
		this.navigable = navigable;
		setRotatable(navigable);
		setPannable(navigable);
	}

	public boolean isNavigable() {
		return navigable;
	}

	/** A linked view follows the selection of the other views. */
	public void setLinked( boolean linked) {
		this.linked = linked;
	}

	public boolean isLinked() {
		return linked;
	}

	/** Toggled on, the view walks; toggled off, it flies. */
	public void setToggled( boolean toggled) {
		setMode( toggled ? NavigationMode.WALK : NavigationMode.FLY);
	}

	/** The parts of the view's title: view name, navigation mode, shown geometry and enabled layers (these two last). */
	public List<String> getTitleFragments() {
		// A null or empty view name is left out, so the list has three or four entries. The mode
		// is added in its string form, the geometry name is empty without geometry, and the layer
		// names are joined by commas in enum order.
		List<String> fragments = new ArrayList<String>();
		if( viewName != null && !viewName.isEmpty())
			fragments.add(viewName);
		fragments.add(String.valueOf(mode));
		fragments.add(geometry != null ? geometry.getName() : "");
		List<String> layers = new ArrayList<String>();
		for( ScanLayer layer : enabledLayers)
			layers.add(layer.name());
		fragments.add(String.join(",", layers));
		return fragments;
	}

	public static boolean isWalkingEnabled() {
		return SettingsManager.walkingEnabled;
	}
	
	/**
	 * Sets the global walking switch, then through AppContext3.withInstance fires an
	 * orientation-change event on every view and saves the settings.
	 */
	public static void setOrientationChanged( boolean enabled) {
		SettingsManager.walkingEnabled = enabled;
		AppContext3.withInstance((Consumer<AppContext3>) appContext -> {
			appContext.forEachView(node -> node.fireEvent( EventType.EVT_TYPE_ORIENT_CHANGE), true);
			Settings.getInstance().save();
		});
		
	}

	public void resetCamera() {
		// Gravity is turned off and the camera-change kind is set before the mode is applied
		// again. With mode still null this takes the FLY branch.
		walker.setGravity( false);
		cameraChange = CameraChange.CHANGE_CAMERA_POSITION;
		if( isWalkMode())
			super.applyMode( NavigationMode.WALK);
		else
			super.applyMode( NavigationMode.FLY);
		// The walker height is reset to its current value, and the walker is then moved along its
		// look vector by the eye height.
		walker.setHeight((float) walker.getHeight());
		
		Vector3Ext vLook = new Vector3Ext();
		Point3dExt wPosition = new Point3dExt();
		walker.getOrientation(vLook, wPosition, null, null);
		Point3dExt wNewPosition = VectorMath.offsetPoint( wPosition, vLook, walker.getEyeHeight());
		walker.setPosition(wNewPosition.x, wNewPosition.y, wNewPosition.z, null);
		// The walker's position is finally taken from the context's position, and then the camera
		// is refreshed.
		walker.setPositionFrom( getContext().getPosition());
		refreshCamera();
	}
	
	public void setMode( NavigationMode mode) {
		// Any mode other than FLY or WALK throws before the field changes; setting the same mode
		// again still resets the camera.
		if( mode != NavigationMode.FLY && mode != NavigationMode.WALK)
			throw new UnsupportedOperationException( encodedStrings[28]);
		this.mode = mode;
		resetCamera();
	}
	
	/**
	 * Moves the camera to the ground found below it plus the ceiling height, keeping x and z. For
	 * example ground at 2.0 and a ceiling height of 2.5 give y = 4.5. Returns false, leaving the
	 * camera as it was, when no ground is found.
	 */
	public boolean snapToGround() {
		Context ctx = getContext();
		Matrix4dExt mView = ctx.getViewMatrix();
		Point3dExt wSource = ArrayUtil.getTranslation( mView);
		Float height = findGroundHeight( wSource, ctx);
		if( height == null)
			return false;
		
		float ceilingHeight = Settings.getCeilingHeight();
		Point3dExt wDestination = new Point3dExt(
				wSource.x, 
				height.floatValue(), 
				wSource.z);
		Vector3Ext maskUp = new Vector3Ext( 0.0, 1.0, 0.0);
		wDestination = VectorMath.offsetPoint(
				wDestination,
				maskUp,
				ceilingHeight);
		// The translation is written into the same view matrix that was read, and the whole matrix
		// is set back on the context.
		ArrayUtil.setTranslation( mView, (EqualityTarget) wDestination);
		ctx.setViewMatrix(mView, null, true);
		return true;
	}	
	
	/**
	 * Combines two height sources: the node position of a single downward pick, and the sampled
	 * grid average. When both exist, the one nearer the carrier's height wins; with the carrier at
	 * y = 5, a pick at 0 and a sample at 3, the sample wins because 2 < 5. On a tie the pick is
	 * kept. With neither, a warning is logged and null is returned.
	 */
	public static Float findGroundHeight( @NonNull Point3dExt wCarrier, 
								@NonNull Context pt) {
		Vector3Ext maskDown = new Vector3Ext( 0.0, -1.0, 0.0);
		PickResult2 result = pt.pick(wCarrier, maskDown);
		Float y = null;
		if( result != null)
			y = new Float( result.getNode().getPosition().y);
		Float z = sampleHeight( wCarrier, maskDown, pt);
		if( z != null || y != null) {
			// prefer the hit closest to the carrier's height
			if( z != null) {
				if( y == null)
					y = z;
				else if( Math.abs( z - wCarrier.y) < Math.abs( y - wCarrier.y))
					y = z;
			}
		}
		else {
			Logs.logger.warn( encodedStrings[33] + TransformUtils.formatPoint(wCarrier));
			return null;
		}
		Logs.logger.debug( String.format( encodedStrings[24], y));
		return y;
	}
	
	@Override
	protected void moveTo(Point3dExt origin, ActiveModel obj,
			boolean applyTilt) {
		// The superclass moves without an object and without tilt; the tilt is applied here.
		super.moveTo(origin, null, false);		
		
		if( applyTilt) {			
			// Without an object, the view looks down at the origin from a point 1.5 up-axis
			// lengths above it. With an Entity2 that has valid bounds, it looks from the current
			// position toward the bounds' center.
			if( obj == null) {
				Vector3Ext upAxis = new Vector3Ext(getContext().getUpAxis());
				upAxis.scale( 1.5);
				Point3dExt p2dA = VectorMath.offsetBy( (Point2) origin, (Axis) upAxis);
				getContext().setLookAt(p2dA, null, origin, null, false, false);
			}
			else if( obj instanceof Entity2 && BoundingBox2.isValid(((Entity2) obj).getBounds()))
				getContext().setLookAt(getContext().getPosition(), null, ((Entity2) obj).getBounds().getCenter(), null, true, false);
		}
		// The final lookAt runs in every case, with or without tilt.
		getContext().lookAt( origin, null);		
	}
		
	@Nullable2
	public static Float sampleHeight( @NonNull Point3dExt wCarrier, 
			@NonNull Vector3Ext maskDown,
			@NonNull Context pt) {
		// Picks lie 0.15 apart in x and z, at offsets -0.15, 0 and 0.15. Only picks that report a
		// shape count, so six hits summing to 12 give 2.0. With no hits the result is null.
		float sum = 0;
		int count = 0;
		// average the hits on a 3x3 grid around the carrier
		for( int i = -1; i < 2; ++i) {
			for( int j = -1; j < 2; ++j) {
				Point3dExt wTest = new Point3dExt( 
						wCarrier.x + i * 0.150f,
						wCarrier.y,
						wCarrier.z + j * 0.150f);
				PickResult2 result = pt.pick(wTest, maskDown);
				if( result != null && result.getShape() != null) {
					sum += result.getShape().y;
					++count;
				}
			}
		}
		if( count == 0)
			return null;
		return sum / count;
	}
	
	@Override
	protected boolean handleDrop(final DropTargetDropEvent dtde) {
		Transferable transferable = dtde.getTransferable();
		TransferableNode transfer;
		try {
			transfer = (TransferableNode)transferable.getTransferData(TransferableNode.flavor);
		}
		catch( Exception ex) {
			Logs.logger.debug( Logs.describe(ex));
			return false;
		}
		if( !transfer.isEnabled())
			return false;

		AppContext3 appContext = AppContext3.getCurrent();
		if( appContext == null)
			return false;
		TreeItem source = transfer.getLevel();
		if( source instanceof DesignNode)
			((DesignNode)source).draw( this);
		return true;
	}
	
	/**
	 * Each char is XORed with the key combined with a mask that cycles every seven positions, and
	 * the result is interned. XOR undoes itself, so applying the same key and masks again gives
	 * back the input.
	 */
	private static String decode( String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch( index % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 31;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while( index < chars.length);
		return new String(chars).intern();
	}
	
	static {
		// decodes the string table: two blocks of length-prefixed parts
		String[] decoded = new String[41];
		// Each part's length is a char: the first comes from the initial constant, and every later
		// one is the char right after the previous part. When the first block is used up, the loop
		// switches once to the second block with its own starting length and key. Parts are stored
		// in order, which fixes each table index.
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char partLength = '\b';
		int pos = -1;
		int key = 3;
		boolean lastBlock = false;
		while( true) {
			pos++;
			decoded[count++] = decode( encoded.substring(pos, pos + partLength), key);
			pos += partLength;
			if( pos < length) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if( lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			length = encoded.length();
			partLength = '\u0012';
			pos = -1;
			key = 105;
		}
		encodedStrings = decoded;
		// The tool items are stored in the order getToolItems returns them, with SEPARATOR as its
		// own entry.
		toolItems = new ArrayList<ToolItem>();
		toolItems.add(ToolItem.MOVE_AROUND);
		toolItems.add(ToolItem.MOVE_LEGACY);
		toolItems.add(ToolItem.FLY_WALK);
		toolItems.add(ToolItem.HUMAN_HEIGHT);
		toolItems.add(ToolItem.PROJECTION_CAMERA);
		toolItems.add(ToolItem.RESET_VIEW);
		toolItems.add(ToolItem.SEPARATOR);
		toolItems.add(ToolItem.DISPLAY_POINT_CLOUD);
		toolItems.add(ToolItem.DISPLAY_STATIONS);
		toolItems.add(ToolItem.DISPLAY_AUTOLOAD);
	}

	private boolean toolbarVisible = true;
	private boolean editingEnabled = true;
	private boolean selectionOnly;
	private boolean measuringEnabled = true;
	/**
	 * An EnumMap of scan kinds; a kind with no entry counts as enabled.
	 */
	private final java.util.Map<ScanMode, Boolean> scanOptions = new java.util.EnumMap<>(ScanMode.class);

	/** Shows or hides the view's tool bar (its control panel). */
	public void setToolbarVisible( boolean visible) {
		// The flag is stored even when there is no control panel yet, but only an existing panel
		// is shown or hidden here.
		toolbarVisible = visible;
		if( getControlPanel() != null)
			getControlPanel().setVisible(visible);
	}

	public boolean isToolbarVisible() {
		return toolbarVisible;
	}

	/** Turns the scans of the kind on or off in the view; with refresh set, the view is drawn again. */
	public void setScanOption( ScanMode mode, boolean enabled, boolean refresh) {
		scanOptions.put(mode, enabled);
		if( refresh)
			repaint();
	}

	/** Whether the scans of the kind are shown; they are until turned off. */
	public boolean isScanOptionEnabled( ScanMode mode) {
		return scanOptions.getOrDefault(mode, Boolean.TRUE);
	}

	/** Whether the user may edit the objects in the view. */
	public void setEditingEnabled( boolean enabled) {
		editingEnabled = enabled;
	}

	public boolean isEditingEnabled() {
		return editingEnabled;
	}

	/** In selection-only mode, clicks in the view only select objects. */
	public void setSelectionOnly( boolean selectionOnly) {
		this.selectionOnly = selectionOnly;
	}

	public boolean isSelectionOnly() {
		return selectionOnly;
	}

	/** Whether the measuring tools are offered in the view. */
	public void setMeasuringEnabled( boolean enabled) {
		measuringEnabled = enabled;
	}

	public boolean isMeasuringEnabled() {
		return measuringEnabled;
	}
}
