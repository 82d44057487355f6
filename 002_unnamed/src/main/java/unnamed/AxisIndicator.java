/*
 * Represents a scene item that shows a three-axis indicator at the item's transform.
 * computeGeometry derives world bounds and axisLength from the shared static bounds model.
 * createNode then builds a TransformGroup holding a Shape3D without geometry and a Switch whose
 * first child is the coloured axes. updateNode and applyVisibility later find those nodes again by
 * child index, push the current transform and flip the Switch on selection or hover. The transform
 * and the fov field are stored as text parameters through parse and serialize, and as binary
 * through write and read in a fixed order.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple3;
import geometry.Vector3dExt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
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

public class AxisIndicator extends Item5 
{	
	/**
	 * Тип представления объекта
	 */
	public static final int typeId = 1004;
		
	/**
	 * Default field of view, 0.8π radians or about 144 degrees; it stays in fov until parse or
	 * read overwrite it.
	 */
	private static final float DEFAULT_FOV = (float)(Math.PI * 0.8);
	private static final float DEFAULT_SCALE = 0.5f;
	/**
	 * Padding factor used in computeGeometry, so axisLength is 10% longer than the scaled largest
	 * extent of the bounds model.
	 */
	private static final float BOUNDS_SCALE = 1.1f;
	private static final String displayName; 

	private static final int FORMAT_VERSION = 1;
	private float fov = DEFAULT_FOV;
	/**
	 * Set by computeGeometry and read by createAxesGroup to size the lines and cones, so it must
	 * be computed before the axes are built.
	 */
	protected float axisLength;
	/**
	 * Shared by every instance, built once in the static initializer and returned as-is by
	 * createDescriptor.
	 */
	private static final List<Geometry> geometries;
	/**
	 * Bounds handed to Nodes.createGeometries in the static initializer; computeGeometry reads it
	 * for both the local and the world bounds.
	 */
	private static final BoundingBox2 boundsModel;   
	/**
	 * Filled by the static initializer; the indices serve as the type name, the parameter
	 * separator, the parameter keys and the fov label.
	 */
	private static final String strings[];
	
	/**
	 * This method itself does not call computeGeometry or setChanged, unlike parse and read.
	 */
	@Deprecated
	public void setTransformAndFov(Transform transform, float fov)
	{
		setTransform(transform);
		this.fov = fov;
	}
	
	public ArrayList<Point3dExt> getAuxiliaryNodes()
	{
		return null;
	}
	
	/**
	 * The indicator exposes no control points: the count is 0 and getControlPoint returns null for
	 * any index.
	 */
	@Override
	public int getControlPointCount()
	{
		return 0;
	}

	@Override
	public Point3fExt getControlPoint(int index, boolean value)
	{
		return null;
	}

	/**
	 * Recomputes the bounds and axisLength, then flags the item as changed.
	 */
	@Override
	public void rebuildAndRefresh()
	{
		computeGeometry();
		setChanged(true);
	}
	
	/**
	 * Applies visibility setting to the given binding
	 * @param binding Binding for applying visibility setting
	 * @return Returns true if the setting is applied and false otherwise
	 */
	@Override
	public boolean applyVisibility(Binding3 binding)
	{
		// The marker read here decides below whether a selected or hovered item returns right
		// after the axes are shown.
		String marker = FlowMarker.current();
		
		if (getTransform() == null)
			return false;
		if (binding == null)
			return false;
		if (binding.state == null)
			return false;
		if (binding.binding == null || binding.binding.numChildren() == 0)
			return false;
		
		// Walks the layout built by attachNodes: child 0 of the branch must be the TransformGroup,
		// whose child 0 must be the Shape3D and whose child 1 must be the Switch; any mismatch
		// returns false without touching the scene.
		Node node = binding.binding.getChild(0);		
		
		if (node == null || !(node instanceof TransformGroup))
			return false;
		
		TransformGroup transformGroup = (TransformGroup) node;
		if (transformGroup.numChildren() == 0)
			return false;
		
		node = transformGroup.getChild(0);
		if (node == null || !(node instanceof Shape3D))
			return false;
		
		if (transformGroup.numChildren() <= 1)
			return false;
		
		node = transformGroup.getChild(1);
		if (node == null || !(node instanceof Switch))
			return false;
		Switch sw = (Switch) node;
		
		if (sw != null)
		{
			// Switch child 0 is the axes group and child 1 is an empty slot, so the axes show when
			// the item is selected or hovered and the marker is set; in every other case the empty
			// child is selected.
			if (isSelected() || isHovered())
			{
				sw.setWhichChild(0);
				if (marker != null)
					return true;
			}
			sw.setWhichChild(1);
		}
		else
			return false;		
		
		return true;
	}
	
	public AxisIndicator()
	{
	}
	
	public AxisIndicator(AppContext2 context, Material3 layer)
	{
		super(context, layer);
		setId(0L, false);
		
		initDefaults();
	}	
	
	
	@Override
	public void attach(AppContext2 appContext2, Material3 layer)
	{		
		super.attach(appContext2, layer);
		initDefaults();
	}
	
	@Override
	public boolean isPathBased()
	{
		return false;
	}
	
	@Override
	public void initDefaults()
	{		
		setModified(false);
	}
	
	@Override
	public void computeGeometry()
	{
		// Without a transform nothing is updated, so worldBounds, localBounds and axisLength keep
		// their previous values.
		Transform transform = getTransform();
		if (transform == null)
		{
			return;
		}
		
		// World bounds are rebuilt from scratch: each of the 8 corners of the model box is
		// transformed and added, giving an axis-aligned box that encloses the transformed model.
		worldBounds = new BoundingBox2();
		
		if (boundsModel != null && boundsModel.isValid())
		{
			Point3fExt point = new Point3fExt();
			
			for (int i = 0; i < 8; ++i) {
				point.set(boundsModel.getCorner(i, false));
				transform.transform(point);
				worldBounds.add((Tuple3) point);
			}
		}
		
		localBounds = boundsModel;
		axisLength = 0f;
		// Example: a model box of 2×1×1 and getScale() of 0.5 give 1.1 × 0.5 × 2 = 1.1.
		axisLength = BOUNDS_SCALE * getScale() *	(float)Math.max(boundsModel.getSizeX(), Math.max(boundsModel.getSizeY(), boundsModel.getSizeZ()));
		
		onGeometryChanged();		
	}	

	@Override
	public Binding3 createNode(RenderContext renderContext, Object name)
	{
		// The base class creates the binding; its branch group receives the nodes that attachNodes
		// builds.
		Binding3 state = super.createNode(renderContext, name);
		TaggedBranchGroup branchGroup = state.binding;		
		
		
		setModified(false);
		
		SceneView viewInfo = renderContext.getView();
		
		// Getting geometry
		computeGeometry();

		// computeGeometry runs first so that createAxesGroup sizes the axes from the current
		// axisLength; with axisLength still 0, every line and cone would have zero size.
		attachNodes(branchGroup, viewInfo, renderContext);

		
		return state;
	}
	
	/**
	 * Builds branch → TransformGroup(item transform) → [Shape3D, Switch(axes, empty)], the exact
	 * index layout that updateNode and applyVisibility check.
	 */
	private void attachNodes(BranchGroup branchGroup, SceneView viewInfo, RenderContext renderContext)
	{
		// Transform group carrying the item transform
		Transform3D tr = new Transform3D();
		tr.set(getTransform());

		
		TransformGroup transformGroup = new TransformGroup(tr);
		// Transform write is enabled because updateNode replaces this group's transform after the
		// graph is live.
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		transformGroup.setCapability(Node.ALLOW_PICKABLE_WRITE);
		branchGroup.addChild(transformGroup);

		// The Shape3D gets only an appearance and no geometry here; it is kept as child 0 because
		// updateNode and applyVisibility test for it at that index.
		Shape3D shape = new Shape3D();
		final Appearance appearance = RenderContext.createAppearance(ColorRole.UNSELECTED, "", "", null, getColor(), renderContext, true);
		Nodes.setAppearance(shape, appearance);


		
		shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);

		shape.setPickable(isPickable());

		transformGroup.addChild(shape);		

		BranchGroup axesGroup = createAxesGroup();				
		
		Switch sw = new Switch();
		sw.setCapability(Switch.ALLOW_SWITCH_WRITE);	
		sw.addChild(axesGroup);
		// A null child fills slot 1, so selecting index 1 shows nothing; the Switch starts there
		// until a selection or hover picks slot 0.
		sw.addChild(null);
		sw.setWhichChild(1);
		transformGroup.addChild(sw);
	}	

	@Override
	public boolean updateNode(Binding3 binding, int flags)
	{
		// Same marker rule as in applyVisibility for the selected or hovered case.
		String marker = FlowMarker.current();
		
		if (binding == null)
			return false;
		if (binding.binding == null)
			return false;
		Transform transform = getTransform();
		if (transform == null)
			return false;
		if (binding.state == null)
			return false;
		
		Node node = binding.binding.getChild(0);		
		
		if (node == null || !(node instanceof TransformGroup))
			return false;
		
		TransformGroup transformGroup = (TransformGroup) node;
		// The transform is pushed before the child checks, so it is applied even when the method
		// later returns false because the Shape3D or Switch is missing.
		Transform3D tr = new Transform3D();
		tr.set(transform);
		transformGroup.setTransform(tr);
	
		if (transformGroup.numChildren() == 0)
			return false;
		
		node = transformGroup.getChild(0);
		if (node == null || !(node instanceof Shape3D))
			return false;
		
		if (transformGroup.numChildren() <= 1)
			return false;
		
		node = transformGroup.getChild(1);
		if (node == null || !(node instanceof Switch))
			return false;
		Switch sw = (Switch) node;
		
		if (sw != null)
		{
			if (isSelected() || isHovered())
			{
				sw.setWhichChild(0);
				if (marker != null)
					return true;
			}
			sw.setWhichChild(1);
		}
		else
			return false;
		
		return true;
	}
	
	@Override
	public Object createDescriptor()
	{
		// Returns the static list shared by all instances.
		return geometries;
	}

	@Override
	public void parse(List<String> params, Context2 context)
	{
		// Rebuilds the transform and fov from text parameters, then recomputes the geometry and
		// flags a change.
		String marker = FlowMarker.current();
		// Clear old transform
		Transform transform = new Transform();
		transform.setIdentity();

		
		for (String param : params)
		{
			// Each parameter is split into a name and, only when exactly two parts result, a
			// value; otherwise the value stays empty.
			String[] parts = param.split(strings[3]);
			
			String name = parts[0];
			String value = "";

			if (parts.length == 2) {
				value = parts[1];
				if (marker == null)
					value = "";
			}

			
			if (name.equals(strings[7])
					|| name.equals(strings[4]) 
					|| name.equals(strings[2])
					|| name.equals(strings[5]))
			{
				// Transform keys pass the whole split to CoordTransform, which accumulates it into
				// the local transform.
				CoordTransform.parse(parts, transform);
				if (marker != null)
					continue;
				fov = Float.parseFloat(value.trim());
			}
			else if (name.equals(strings[6]))
			{
				fov = Float.parseFloat(value.trim());
			}
		}
		
		// The parsed transform is applied once, after all parameters, and then the bounds and
		// axisLength are recomputed from it.
		setTransform(transform);
		computeGeometry();
		setChanged(true);
	}

	@Override
	public List<String> serialize()
	{
		// Output is the transform parameters followed by one fov entry, built from the key text in
		// strings[8] joined to the float value.
		List<String> params = CoordTransform.toParams(getWorldTransform());
		params.add(strings[8] + fov);
		return params;
	}	

	@Override
	public void resetState()
	{
	}

	@Override
	public boolean canManipulate(Manipulator manipulator, RenderContext renderContext)
	{
		// Interactive manipulators are refused; a null or non-interactive manipulator is allowed.
		if ((manipulator != null) && (manipulator.isInteractive()))
		{
			return false;
		}
		return true;
	}	
	
	@Override
	public void setSelected(boolean value)
	{
		// Only the field changes; the scene Switch follows it when updateNode or applyVisibility
		// next runs.
		selected = value;
	}	
	
	@Override
	public double distance(double x, double y, double z)
	{
		// Hidden items report a distance of 1E10 instead of the real one.
		if (!isVisible())
		{
			return 1E10;
		}

		// Distance is measured to the item origin, (0,0,0) mapped by the item transform, so the
		// indicator acts as a single point.
		Point3fExt origin = new Point3fExt();
		getTransform().transform(origin);
		return Geometry2.distance(x, y, z, origin.x, origin.y, origin.z);
	}	
	

	
	@Override
	public boolean contains(double x, double y, double z)
	{
		// A point counts as inside only within 0.001 of the transformed origin; a hidden item
		// never matches because its distance is 1E10.
		if (distance(x, y, z) < 0.001)
			return true;
		
		return false;
	}
	

	@Override
	public String getTypeName()
	{
		return strings[0];
	}

	@Override
	public String getDisplayName()
	{
		return getTypeName();
	}

	@Override
	public int getElementCountU()
	{
		return 0;
	}

	@Override
	public int getElementCountV()
	{
		return 0;
	}

	@Override
	public int getRenderElementCountU()
	{
		return 0;
	}

	@Override
	public int getRenderElementCountV()
	{
		// Delegates to getElementCountV, so it also returns 0.
		return getElementCountV();
	}

	@Override
	public int getTypeId()
	{
		return typeId;
	}	
	
	@Override
	public Map<PropertyKey,  String> getPropertyLabels()
	{
		Map<PropertyKey, String> map = super.getPropertyLabels();
		map.put(ItemProperty.FOV, LocalizedMessage.format(strings[1]));
		
		return map;
	}
	
	@Override
	public Map<PropertyKey, String> getPropertyTooltips()
	{
		Map<PropertyKey, String> map = super.getPropertyTooltips();
		// The tooltip shows the current fov formatted as an angle by ReportExporter.formatAngle.
		map.put(ItemProperty.FOV, ItemProperty.FOV.getLabel() + ": " + ReportExporter.formatAngle(fov));
		return map;
	}
	
	/**
	 * Builds the detachable axes subtree: three coloured lines from the origin along +X, +Y and
	 * +Z, plus a cone arrow on each, all under one TransformGroup with zero translation.
	 */
	private BranchGroup createAxesGroup()
	{
		BranchGroup axes = new BranchGroup();
		axes.setCapability(BranchGroup.ALLOW_DETACH);
	
		Transform3D transform = new Transform3D();
		transform.setTranslation(new Vector3dExt(0., 0., 0.));
		TransformGroup transformGroup = new TransformGroup(transform);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		
		LineArray axis = new LineArray(6, LineArray.COORDINATES | LineArray.COLOR_3);
		axis.setCapability(GeometryArray.ALLOW_COLOR_READ);
		axis.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
		// Example: an axisLength of 1.1 gives a length of 0.88, so the lines end at 0.9 × 0.88 =
		// 0.792.
		float length = axisLength * 0.8f;
		
		LineAttributes lineAttributes = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID,
				true);
		lineAttributes.setLineWidth(1.0f);

		Appearance appearance = new Appearance();
		appearance.setLineAttributes(lineAttributes);
		
		// Creating the axis lines
		int i = 0;
		// Six vertices form three segments, each running from the origin to 0.9 × length on one
		// axis; both vertices of a segment share one colour, so each axis is drawn in a single
		// solid colour.
		axis.setCoordinate(i++, new Point3fExt(0f, 0.0f, 0f));
		axis.setColor(i - 1, Measurement.labelFont);
		axis.setCoordinate(i++, new Point3fExt(length * 0.9f, 0.0f, 0f));
		axis.setColor(i - 1, Measurement.labelFont);
		axis.setCoordinate(i++, new Point3fExt(0f, 0.0f, 0f));
		axis.setColor(i - 1, Measurement.valueFont);
		axis.setCoordinate(i++, new Point3fExt(0f, length * 0.9f, 0f));
		axis.setColor(i - 1, Measurement.valueFont);
		axis.setCoordinate(i++, new Point3fExt(0f, 0f, 0f));
		axis.setColor(i - 1, Measurement.titleFont);
		axis.setCoordinate(i++, new Point3fExt(0f, 0f, length * 0.9f));
		axis.setColor(i - 1, Measurement.titleFont);

		Shape3D axisShape = new Shape3D(axis, appearance);
		
		transformGroup.addChild(axisShape);		
		
		// Cones have radius 0.05 × length and height 4 × that; for a length of 0.88 these are
		// 0.044 and 0.176.
		float arrowLength = 0.05f * length;

		// Arrow for Y axis creation
		Appearance appearance4Y = new Appearance(); 
		Material material = new Material();
		material.setAmbientColor(Measurement.valueFont);
		material.setEmissiveColor(0.0f, 0.0f, 0.0f);
		material.setDiffuseColor(Measurement.valueFont);
		material.setSpecularColor(Measurement.valueFont);		
		appearance4Y.setMaterial(material);
		Cone coneY = new Cone(arrowLength, arrowLength * 4f, 
				Primitive.GENERATE_NORMALS, appearance4Y);
		
		Transform3D transform4Y = new Transform3D();
		// A Cone is centred on its origin and points along +Y, so the translation to length − 2 ×
		// arrowLength (0.9 × length) makes it span 0.8 to 1.0 × length, with the line end inside
		// it.
		transform4Y.setTranslation(new Vector3dExt(0, length - 2.f * arrowLength, 0.0));
		TransformGroup transformGroup4Y = new TransformGroup(transform4Y);
		transformGroup4Y.addChild(coneY);
		
		transformGroup.addChild(transformGroup4Y);
		
		// Arrow for X axis creation
		Appearance appearance4X = new Appearance(); 		
		material = new Material();
		material.setAmbientColor(Measurement.labelFont);
		material.setEmissiveColor(0.0f, 0.0f, 0.0f);
		material.setDiffuseColor(Measurement.labelFont);;
		material.setSpecularColor(Measurement.labelFont);		
		appearance4X.setMaterial(material);
		Cone coneX = new Cone(arrowLength, arrowLength * 4.f, Primitive.GENERATE_NORMALS, appearance4X);
		
		Transform3D transform4X = new Transform3D();
		// Rotating by −π/2 about Z turns the cone's +Y direction toward +X before the translation
		// moves it along X.
		transform4X.rotZ(-Math.PI / 2.0);
		transform4X.setTranslation(new Vector3dExt(length - 2.f * arrowLength, 0.0, 0.0));
		
		TransformGroup transformGroup4X = new TransformGroup(transform4X);	
		transformGroup4X.addChild(coneX);
		
		transformGroup.addChild(transformGroup4X);
		
		// Arrow for Z axis creation
		Appearance appearance4Z = new Appearance(); 		
		material = new Material();
		material.setAmbientColor(Measurement.titleFont);
		material.setEmissiveColor(0.0f, 0.0f, 0.0f);
		material.setDiffuseColor(Measurement.titleFont);
		material.setSpecularColor(Measurement.titleFont);		
		appearance4Z.setMaterial(material);
		Cone coneZ = new Cone(arrowLength, arrowLength * 4.0f, Primitive.GENERATE_NORMALS, appearance4Z);

		Transform3D transform4Z = new Transform3D();
		// Rotating by +π/2 about X turns +Y into +Z for the Z arrow.
		transform4Z.rotX(Math.PI / 2.0);
		transform4Z.setTranslation(new Vector3dExt(0.0, 0.0, length - 2.f * arrowLength));

		TransformGroup transformGroup4Z = new TransformGroup(transform4Z);
		transformGroup4Z.addChild(coneZ);
		
		transformGroup.addChild(transformGroup4Z);

		axes.addChild(transformGroup);
		return axes;		
	}
	
	
	@Override
	public void paint(RenderContext renderContext, Graphics2D g2)
	{		
		super.paint(renderContext, g2);
	}	
	
	
	/**
	 * Answers if the indicator can be rotated
	 * 
	 * @return false value of the indicator cannot be rotated (always)
	 */
	public boolean canRotate()
	{
		return false;
	}
	
	
	/**
	 * Answers if the indicator size can be manipulated
	 * 
	 * @return true if the item scale can be changed, false - otherwise
	 */
	public boolean isScalable()
	{
		return true;
	}	
	
	@Override
	public Mesh buildMesh(boolean aTryInverse, boolean aStrictZoom, double aMinZoom, int aMaxRef, double aMinDist, boolean aCanIgnoreChoice, boolean aDiffSign)
	{		
		return null;
	}
	
	@Override
	public void write(@NonNull ExportOptions3 output)
	{
		try
		{
			// The binary layout is the transform followed by one float fov, and read consumes them
			// in this order; any exception is logged at debug level and not rethrown.
			CoordTransform.write(getTransform(), output.getOutput(), output.getFormat(), output.getPrefix());
			output.getOutput().writeFloat(fov);
		}
		catch (Exception e)
		{
			Log.logger.debug(Log.stackTrace(e));
		}
	}
	
	@Override
	public boolean read(DataInputStream input, String formatVersion, String path)
	{
		try
		{			
			// Reads the transform and fov in the order write produced them; on any exception it
			// logs and returns false, keeping whatever was already set before the failure.
			Transform transform = CoordTransform.read(input, false);
			setTransform(transform);			
			fov = input.readFloat();
			setTransform(transform);			
            computeGeometry();
            setChanged(true);			
			return true;
		}
		catch (Exception e)
		{
			Log.logger.debug(Log.stackTrace(e));
		}
		return false;
	}
	
	static
	{
		// Rebuilds the strings table from packed text. Each chunk's length comes from the
		// character that follows the previous chunk, starting at 6, and every character is XORed
		// with the seed combined with one of seven keys chosen by its position. A second packed
		// text is then handled the same way with a different seed.
		String string[] = new String[10];
		int cnt = 0;
		String text = "";
		int len = text.length();
		int suborder = 6;
		int pos = -1;
		int seed = 47;
		boolean secondText = false;
		
		// Extracting of strings which are put to one text
		while (true)
		{
			String text2 = text.substring(++pos, pos + suborder);
			char chars[] = text2.toCharArray();
			int i = 0;
			// Unscrambling of the symbols
			do
			{
				int key;
				switch (i % 7)
				{
				case 0:
					key = 6;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 56;
					break;
				case 4:
					key = 19;
					break;
				case 5:
					key = 115;
					break;
				default:
					key = 96;
					break;
				}
				// The keys cycle every 7 characters within a chunk.
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			}
			while (i < chars.length);
			// Storing extracted string
			string[cnt++] = new String(chars).intern();
			// Reading the length of the next substring
			if ((pos += suborder) < len)
			{
				suborder = text.charAt(pos);
				continue;
			}
			if (secondText)
				break;
			// Switching to the second text
			text = ""; 
			len = text.length();
			suborder = 6;
			pos = -1;
			seed = 31;
			secondText = true;
		}
		
		strings = string;		
		displayName = strings[9];		
		
		boundsModel = new BoundingBox2();
		// The shared geometry list is built here once, and boundsModel is passed in before
		// computeGeometry ever reads it.
		geometries = Nodes.createGeometries(1.0, 0.5, Math.PI / 3.0, boundsModel, Color.CYAN);
	}
}
