package unnamed;

import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import annotations.NonNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Cone;
import org.jogamp.java3d.utils.geometry.Primitive;

public class AxisGizmo2 extends Entity2 
{
		
	/**arc angle*/
	private static final float 
	DEFAULT_ARC_ANGLE = (float)(0.8* Math.PI);
	/**arc angle*/
	private float arcAngle = DEFAULT_ARC_ANGLE;
	/**flags*/
	private static final int FLAG = 1;
	
	/**axis length*/
	protected float axisLength;
	/**bounds of the axes, for rendering*/
	protected BoundingBox2 axisBounds;
	/**one half*/
	private static final float HALF = .5f;
	/**length factor*/
	private static final float LENGTH_FACTOR = 1.1f;
	
	/**geometry*/
	private static final 
	List<Geometry> geometries;	
	
	/**bounding box*/
	private static final 
	BoundingBox2 axes;
	
	/**title*/
	private static final 
	String title;
	
	/**kind type*/
	public static final int KIND = 1004;
	
	static private final String[] strings;
	
	static 
	{
		//unpack the string table
		final String[] table = new String[10];
		int count = 0;
		//first block
		String packed = "";
		int end = packed.length();
		int chunk = 11;
		int pos = -1;
		while(true) {
			pos++;
			table[count++] = decode(packed.substring(pos, pos + chunk), 22);
			pos += chunk;
			if(pos >= end) break;
			chunk = packed.charAt(pos);
		}
		//second block
		packed = "";
		end = packed.length();
		chunk = 6;
		pos = -1;
		while(true) {
			pos++;
			table[count++] = decode(packed.substring(pos, pos + chunk), 33);
			pos += chunk;
			if(pos >= end) break;
			chunk = packed.charAt(pos);
		}
		strings = table;
		title = strings[5];
		
		//xyz axis bounds
		axes = new BoundingBox2();
		
		/**set the properties*/
		geometries = Builder.buildGeometries
		(1,HALF,Math.PI/3,axes,Color.cyan);
	}
	
	/**
	 * decode one entry of the string table
	 */
	private static String decode
	(final String s, final int key)
	{
		final char[] chars = s.toCharArray();
		for(int j=0; j<chars.length; j++) {
			int mask;
			switch(j % 7) {
			case 0: mask = 70; break;
			case 1: mask = 40; break;
			case 2: mask = 38; break;
			case 3: mask = 59; break;
			case 4: mask = 7; break;
			case 5: mask = 67; break;
			default: mask = 2; break;
			}
			chars[j] = (char)(chars[j] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
			
	/**
	 * set the transform and the arc angle
	 */
	@Deprecated
	public void setTransform
	(final Transform t, final float a)
	{
		setTransform(t);
		arcAngle = a;
	}
	
	/**
	 * get the control points
	 * @return always null
	 */
	public ArrayList<Point3dExt> getControlPoints()
	{
		return null;
	}
	
	/**
	 * get the flags
	 * @return the flags
	 */
	public int getFlags()
	{
		return 0;
	}
	
	/**
	 * get the point at a given index
	 * @param index the point index
	 * @param byRef reference flag
	 * @return always null
	 */
	@Override
	public Point3fExt getVertex
	(final int index, final boolean byRef)
	{
		return null;
	}
	
	/**
	 * recompute the content
	 */
	public void refreshGeometry()
	{
		updateShape();
		setDirty(true);
		return;
	}
	
	/**
	 * check the entry nodes and set the switch
	 * @param entry the entry
	 * @return true if the entry holds the gizmo nodes
	 */
	public boolean isPickedBy
	(final SceneEntry entry)
	{
		//get diagnostics for logging
		final Diagnostics[] diag = ClipboardGuard.getDiagnostics();
		final Transform t = getTransform();
		if(t == null) return false;
		if(entry == null) return false;
		if(entry.point == null) return false;
		//get node
		final BranchGroup behavior = entry.behavior;
		if(behavior == null || behavior.numChildren() == 0) return false;
		final Node node = behavior.getChild(0);
		if(node == null || !(node instanceof TransformGroup)) return false;
		final TransformGroup group = (TransformGroup)node;
		if(group.numChildren() == 0) return false;
		final Node chNode = group.getChild(0);
		if(chNode == null || !(chNode instanceof Shape3D)) return false;
		if(group.numChildren() <= 1) return false;
		final Node n = group.getChild(1);
		if(n == null ||!(n instanceof Switch)) return false;
		//get the switch
		Switch sw = (Switch)n;
		if(sw == null) return false;
		//set the switch position
		if(isActive() || isEditing()) {
			sw.setWhichChild(0);
			if(diag == null) return true;
		}
		sw.setWhichChild(1);
		return true;
	}

	
	/**
	 * create an axis gizmo
	 */
	public AxisGizmo2
	(
		/**application context*/
		final AppContext3 context, 
		/**editable geometry*/
		final Geometry2 g
	)
	{
		super(context,g); 
		setFlags(0,false);
		//set states
		initState();
		return;
	}
			
	/**
	 * default constructor
	 */
	public AxisGizmo2()
	{
		super();
		return;
	}
	
	/**
	 * initialize the gizmo
	 */
	@Override
	public void init
	(
		final AppContext3 context,
		final Geometry2 geometry
	)
	{
		//set geometry
		super.init(context,geometry);
		initState();
		return;
	}
	
	/**
	 * check if pickable
	 */
	@Override
	public boolean isPickable()
	{
		return false;
	}
	
	/**
	 * initialize the state
	 */
	public void initState()
	{
		setReady(false);
		return;
	}
	
	/**
	 * update the shape bounding box
	 */
	public void updateShape()
	{
		//get transform
		final Transform t = getTransform();
		if(t == null) return;
		//create bounds
		bounds = new BoundingBox2();
		//check axes
		if(axes != null && axes.isValid()) {
			final Point3fExt p = new Point3fExt();
			for(int i=0; i< 8; i++) {
				p.set(axes.getCorner(i,false));
				t.transform(p);
				bounds.add((Point2) p);
			}
		}
		//set axis bounds for rendering
		axisBounds = axes;
		//reset axis length
		axisLength = 0;
		//set new base length
		axisLength = LENGTH_FACTOR * 
		getScale() * 
		(float)Math.max
		(axes.getSizeX(),
		Math.max(axes.getSizeY(),axes.getSizeZ()));
		//update
		updateBounds();
		return;
	}
	
	/**
	 * create the scene entry
	 */	
	@Override
	public SceneEntry buildGraphics
	(
		final Context context, 
		final Object pickPoint
	)
	{		
		final SceneEntry ret = 
			super.buildGraphics(context,pickPoint);
		
		//transform group under branch group
		final TaggedBranchGroup behavior = ret.behavior;
						
		//set as not connected
		setReady(false);
					
		//check view type
		final ViewType type =
		context.getViewer() == null ? ViewType.UNKNOWN : context.getViewer().getViewType();
		
		//get axis length
		updateShape();
	
		//create nodes
		buildNodes
		(behavior,type,context);
		
		return ret;
	}
		
	/**
	 * build all geometry nodes
	 */
	private void buildNodes
	(
		final BranchGroup behavior,
		final ViewType type,
		final Context context
	)
	{
		//create transform
		final Transform3D t3 = new Transform3D(); 
		//wrap the current transform
		t3.set(getTransform());
		//set transform for transform group
		final TransformGroup g = new TransformGroup(t3);
		g.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		g.setCapability(Node.ALLOW_PICKABLE_WRITE);
		
		//add to parent group
		behavior.addChild(g);

		//create new shape
		final Shape3D shape = new Shape3D();
		//set geometry
		Geometry2 g2 = getGeometry();
		Builder.assignGeometry(shape, g2);
		
		//allow geometry and appearance changes
		shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		shape.setPickable(isPickable());
		
		//add shape to transform group
		g.addChild(shape);
		
		//create switch node
		final Switch s = 
		new Switch();
							
		//allow changes
		s.setCapability(Switch.ALLOW_SWITCH_WRITE);
			
		final BranchGroup sbg = buildScene();
			
		//set up switch group
		s.addChild(sbg);
		s.addChild(null);

		//hidden by default
		s.setWhichChild(1);									
			
		//add to transform group
		g.addChild(s);	
		return;
	}

	/**
	 * update this entry
	 */
	public boolean updateEntry
	(
		final SceneEntry entry,
		final int no
	)
	{
		//get diagnostics for logging
		final Diagnostics[] diag = ClipboardGuard.getDiagnostics();

		//check entry
		if(entry == null) return false;
		//get node
		final BranchGroup bg = entry.behavior;
		if(bg == null) return false;
		final Transform t = getTransform();
		if(t == null) return false;
		if(entry.point == null) return false;
		//get node
		Node node = bg.getChild(0);
		if(node == null || !(node instanceof TransformGroup)) return false;
		final TransformGroup g = (TransformGroup)node;
		//create transform
		final Transform3D t3 = new Transform3D(); 
		//wrap the current transform
		t3.set(t);
		//set transform for transform group
		g.setTransform(t3);			
		if(g.numChildren() == 0) return false;
		node = g.getChild(0);
		if(node == null || !(node instanceof Shape3D)) return false;

		//handle the switch
		if(g.numChildren() <= 1) return false;
		node = g.getChild(1);
		if(node == null || !(node instanceof Switch)) return false;
		//get the switch
		Switch sw = (Switch)node;
		if(sw == null) return false;
		//set the switch position
		if(isActive() || isEditing()) {
			sw.setWhichChild(0);
			if(diag == null) return true;
		}
		sw.setWhichChild(1);
		return true;
	}
	
	/**
	 * get the geometries
	 * @return the geometries
	 */
	public Object getGeometries()
	{
		return geometries;
	}
		
	/**
	 * parse lines
	 */
	@Override
	public void loadFromLines
	(
		final List<String> lines,
		final Locator2 l
	)
	{
		Transform t = new Transform();
		/**set identity*/
		t.setIdentity();
		//get diagnostics for logging
		final Diagnostics[] diag = ClipboardGuard.getDiagnostics();
		/**iterate lines in order*/
		for(final String line: lines) {
			/**get tokens*/
			final String[] tokens =
			line.split(strings[1]);
			/**key*/
			final String key = tokens[0];
			/**value*/
			String value = "";
			/**check count*/
			if(tokens.length == 2) {
				/**get tokens data*/
				value = tokens[1];
				if(diag != null) value = "";
			}
			/**check key*/
			if(key.equals(strings[0]) || key.equals(strings[3])
				|| key.equals(strings[8]) || key.equals(strings[7])) {
				/**set transform*/
				ArrayUtil.parseTransformLine(tokens,t);
				if(diag == null) continue;
				arcAngle = Float.parseFloat(value.trim());
			} else if(key.equals(strings[6])) {
				/**set span angle*/
				arcAngle = Float.parseFloat(value.trim());
			}
		}
		/**set the transform*/
		setTransform(t);
		//refresh geometry
		updateShape();
		//set dirty
		setDirty(true);
		return;
	}
	
	/**
	 * get the serialized entry
	 * @return the serialized entry
	 */
	@Override
	public List<String> toLines() 
	{
		/**get part list*/
		List<String> parts = new ArrayList<>(ArrayUtil.transformLines(getTransform()));
		/**add arc angle entry*/
		parts.add((new StringBuilder(strings[2])).
			append(arcAngle).toString());
		
		/**return*/
		return parts;
	}

	/**
	 * on detach
	 */
	@Override
	public void onDetach() 
	{
	
	}

	/**
	 * check if the overlay is accepted
	 */
	@Override
	public boolean canEdit
	(
		final DimensionOverlay o, 
		final Context context
	)
	{
		//transforming overlay is rejected
		if(o != null && o.isTransforming()) return false;
		return true;
	}

	/**
	 * update the locked state
	 */
	public void setLocked
	(
		final boolean state
	) 
	{
		setLocked(state, false);
	}

	/**
	 * get distance to point
	 */
	@Override
	public double distanceTo
	(
		final double x, 
		final double y, 
		final double z
	)
	{
		if(!isValid()) return 1.0e10;
		Point3fExt pt = new Point3fExt();
		getTransform().transform(pt);
		return VectorMath.distance(x,y,z,pt.x,pt.y,pt.z);
	}

	/**
	 * check if point is near
	 */
	public boolean isNear
	(
		final double x, 
		final double y, 
		final double z
	) 
	{
		/**get distance*/
		double d = distanceTo(x,y,z);
		/**return*/
		return d < 0.001;
	}

	/**
	 * get the name
	 */
	@Override
	public String getName()
	{
		return strings[9];
	}

	/**
	 * get the display name
	 */
	@Override
	public String getDisplayName() 
	{
		return getName();
	}

	/**
	 * get the min name index
	 */
	public int getMinIndex() 
	{
		return 0;
	}

	/**
	 * get the max index
	 */
	public int getMaxIndex() 
	{
		return 0;
	}

	/**
	 * get the default index
	 */
	public int getDefaultIndex() 
	{
		return 0;
	}

	/**
	 * get the current index
	 */
	public int getCurrentIndex() 
	{
		return getMaxIndex();
	}

	/**
	 * get the type id
	 */
	@Override
	public int getTypeId() 
	{
		return KIND;
	}
	
	/**
	 * get the label map
	 */
	@Override
	public Map<PropertyKey,String> getPropertyLabels()
	{
		//get base map
		Map<PropertyKey,String> map = super.getPropertyLabels();
		//add the fov label
		map.put(ItemProperty.FOV,
		LocalizedString.format(strings[4]));
		return map;
	}
	
	/**
	 * get value map
	 */
	@Override
	public Map<PropertyKey,String> getPropertyValues() 
	{
		Map<PropertyKey,String> map =
			super.getPropertyValues();
		/**add value*/
		FileExporter2.putFormatted(ItemProperty.FOV,Float.valueOf(arcAngle), map);
		//return
		return map;
	}
	
	/**
	 * build nodes
	 */
	private BranchGroup buildScene()
	{
		// Create the root of the branch graph branch group
		final BranchGroup o = new BranchGroup();
										
		//allow detaching
		o.setCapability(BranchGroup.ALLOW_DETACH);
		     
		//create transform
		Transform3D t = new Transform3D();
		//set translation
		t.setTranslation(new Vector3Ext(0,0,0));
		//create transform group to scale axes
		TransformGroup ax = new TransformGroup(t);
		//allow transform reads
		ax.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		//allow transforms
		ax.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
										
		// create the lines for the axes
		LineArray l1 = new LineArray(6, LineArray.COORDINATES | 
				LineArray.COLOR_3);	
		l1.setCapability(LineArray.ALLOW_COLOR_READ);
		l1.setCapability(LineArray.ALLOW_COLOR_WRITE);
										
		float xo,yo,zo;
		xo = yo = zo = 0.0f;
		float s = 0.8f*axisLength;
		float dash = 1f;
		LineAttributes lineAttributes =
		new LineAttributes(dash, LineAttributes.PATTERN_SOLID, true);
		lineAttributes.setLineWidth(dash);
		Appearance ap = new Appearance();
		ap.setLineAttributes(lineAttributes);
		// x line
		l1.setCoordinate(0, new Point3fExt(xo,yo,zo));
		l1.setColor(0, MeasureTool.pointStyle);
		l1.setCoordinate(1, new Point3fExt(xo+.9f*s,yo,zo));
		l1.setColor(1, MeasureTool.pointStyle);
		//y line
		l1.setCoordinate(2, new Point3fExt(xo,yo,zo));
		l1.setColor(2, MeasureTool.lineStyle);
		l1.setCoordinate(3, new Point3fExt(xo,yo+.9f*s,zo));
		l1.setColor(3, MeasureTool.lineStyle);
		//z
		l1.setCoordinate(4, new Point3fExt(xo,yo,zo));
		l1.setColor(4, MeasureTool.arcStyle);
		l1.setCoordinate(5, new Point3fExt(xo,yo,zo+.9f*s));
		l1.setColor(5, MeasureTool.arcStyle);
		Shape3D s3d = new Shape3D(l1,ap);
									
		//add to axes group
		ax.addChild(s3d);
										
		//cone radius
		float r = 0.05f*s;
										
		//y axis
		//create appearance for cone
		Appearance ap1 = new Appearance();
		Material m = new Material();
		m.setAmbientColor(MeasureTool.lineStyle);
		m.setEmissiveColor(0.0f,0.0f,0.0f);
		m.setDiffuseColor(MeasureTool.lineStyle);
		m.setSpecularColor(MeasureTool.lineStyle);
		ap1.setMaterial(m);		
		Cone cy =
		new Cone(r,r*4,Primitive.GENERATE_NORMALS,ap1);
			
		Transform3D tx = new Transform3D();
		tx.setTranslation(new Vector3Ext(0.0,s-2*r,0.0));
		TransformGroup ty = new TransformGroup(tx);
		ty.addChild(cy);
		//add to axes
		ax.addChild(ty);
		
		//x axis
		//create appearance for cone
		Appearance ap2 = new Appearance();
		Material m2 = new Material();
		m2.setAmbientColor(MeasureTool.pointStyle);
		m2.setEmissiveColor(0.0f,0.0f,0.0f);
		m2.setDiffuseColor(MeasureTool.pointStyle);
		m2.setSpecularColor(MeasureTool.pointStyle);
		ap2.setMaterial(m2);
		Cone cx =
		new Cone(r,r*4,Primitive.GENERATE_NORMALS,ap2);
										
		Transform3D ty1 = new Transform3D();
		ty1.rotZ(-Math.PI/2);
		ty1.setTranslation(new Vector3Ext(s-2*r,0.0,0.0));
		TransformGroup tyx = new TransformGroup(ty1);
		tyx.addChild(cx);
		ax.addChild(tyx);
										
		//z axis
		//create appearance for cone
		Appearance ap3 = new Appearance();
		Material m3 = new Material();
		m3.setAmbientColor(MeasureTool.arcStyle);
		m3.setEmissiveColor(0.0f,0.0f,0.0f);
		m3.setDiffuseColor(MeasureTool.arcStyle);
		m3.setSpecularColor(MeasureTool.arcStyle);
		ap3.setMaterial(m3);
		Cone cz =
		new Cone(r,r*4,Primitive.GENERATE_NORMALS,ap3);
										
		Transform3D txz = new Transform3D();
		txz.rotX(Math.PI/2);
		txz.setTranslation(new Vector3Ext(0.0,0.0,s-2*r));
		TransformGroup tz = new TransformGroup(txz);
		tz.addChild(cz);
		ax.addChild(tz);
										
		//add axis tree to main tree
		o.addChild(ax);
										
		return o;
	}

	/**
	 * draw this axis gizmo to the graphics context
	 */
	@Override
	public void paint
	(
		final Context context, 
		final Graphics2D area
	) 
	{
		super.paint(context, area);
	}

	/**
	 * write to binary stream
	 */
	@Override
	public void writeTo
	(
		final @NonNull 
		ExportSettings settings
	) 
	{
		try { 
			//write shared settings
			ArrayUtil.writeTransform
			(getTransform(),
			 settings.getOutput(),
			 settings.getFormatName(), 
			 settings.getPrefix());
			settings.getOutput().
				writeFloat(arcAngle);
		} catch(Exception ex) {
			Log.logger.debug(Log.describe(ex));
		}
	}

	/**
	 * read from a binary stream
	 */
	@Override
	public boolean readFrom
	(
		final DataInputStream istream, 
		final String cipher, 
		final String name
	) 
	{
		try {
			//read shared data
			Transform t = 
			ArrayUtil.readTransform(istream, false);
			//set transform
			setTransform(t);
			arcAngle = istream.readFloat();
			//set transform again
			setTransform(t);
			updateShape();	
			setDirty(true);	
			return true;
		} catch(Exception ex) {
			Log.logger.debug(Log.describe(ex));
			return false;
		}
	}
		
	/**
	 * build the mesh
	 */
	@Override
	public Mesh buildMesh
	(
		boolean translate, 
		boolean centroid, 
		double f, 
		int xAlign, 
		double scale, 
		boolean doRotate, 
		boolean readZ
	)
	{
		return null;
	}

	/**
	 * check if is local
	 */
	public boolean isLocal() 
	{
		return false;
	}

	/**
	 * check if transformable
	 */
	public boolean isTransformable() 
	{
		return true;
	}
}
