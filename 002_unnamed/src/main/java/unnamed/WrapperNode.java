package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Abstract superclass for nodes that serve as 'wrappers' around child items. 
 * The node's own transform is equal to the transform of the child.
 * 
 */
public abstract class WrapperNode extends Item5 {
	
	
	/** Child layer */
	protected @Nullable Item5 child;
	
	
	/** Recommended handle size */
	protected float handleSize;
	
	
	/**
	 * Hook defining whether {@link #createBranchGroup(RenderContext)} adds
	 * the child's geometry.
	 * 
	 * @return true.
	 */
	protected boolean hasOwnGeometry() {
		return true;
	}
	
	
	/**
	 * Returns the child node.
	 * 
	 * @return child (<b>null</b> if no child)
	 */
	protected @Nullable Item5 getChild() {
		return child;
	}
	
	
	/**
	 * Returns the product of this node's local transform and the child's transform. 
	 * 
	 * @return combined transform (<b>null</b> if no child)
	 */
	protected Transform getCombinedTransform() {
		if (child == null)
			return null;
		else
			return CoordTransform.multiply(new Transform[] {getLocalTransform(), child.getTransform() });
	}
	
	
	/**
	 * Returns the product of the child's local transform and this node's transform.
	 * 
	 * @return combined transform (<b>null</b> if no child)
	 */
	protected Transform getCombinedInverseTransform() {
		if (child == null)
			return null;
		else
			return CoordTransform.multiply(new Transform[] {child.getLocalTransform(), getTransform() });
	}

	
	/**
	 * Constructor.
	 */
	protected WrapperNode() {
		super();
	}

	
	/**
	 * Constructor.
	 * 
	 * @param ctx context
	 * @param mat material
	 */
	@SuppressWarnings("deprecation")
	protected WrapperNode(@Deprecated @Nullable AppContext2 ctx, @Deprecated @Nullable Material3 mat) {
		super(ctx, mat);
		setId(0L, false);
		setScale(0.2f, false);
	}
	
	
	/**
	 * @see unnamed.Item5#refresh()
	 */
	@Override
	public void refresh() {
		super.refresh();
		getChild().refresh();
	}
	
	
	/**
	 * Sets the child node. Each child defines the transform of this
	 * item.<P>
	 * 
	 * @param item child (can be <b>null</b>)
	 */
	protected final void setChild(@Nullable Item5 item) {
		this.child = item;
		if (child != null)
			child.setScale(0.2f, false);
		setTransform((child == null) ? null : new Transform(child.getTransform()));
	}

	
	/**
	 * @see unnamed.ActiveTarget#isDraggable()
	 */
	@Override
	public boolean isDraggable() {
		return false;
	}

	
	/**
	 * @return true if a child is set.
	 */
	public boolean hasChild() {
		return (child != null);
	}

	
	/**
	 * @see unnamed.Item5#getOrigin()
	 */
	@Override
	public Point3fExt getOrigin() {
		if (!isComposite())
			return null;
		return super.getOrigin();
	}

	
	/**
	 * @return true if a child is set.
	 */
	public boolean isComposite() {
		return hasChild();
	}

	
	/**
	 * @see unnamed.Item5#computeGeometry()
	 */
	@Override
	public void computeGeometry() {
		setTransform(getTransform());
		Transform T = getTransform();
		localBounds = null;
		worldBounds = null;
		if (!isComposite())
			return;
		localBounds = new BoundingBox2();
		worldBounds = new BoundingBox2();
		if (child != null) {
			child.invalidate();
			child.computeGeometry();
			localBounds.set(child.getBounds());
			worldBounds = localBounds.transformBy((T == null) ? null : new Matrix4dExt(T));
		}
		else {
			Point3fExt p = new Point3fExt(0.0f, 0.0f, 0.0f);
			localBounds.include(p);
			T.transform(p);
			worldBounds.include(p);
		}
		if (BoundingBox2.isValid(localBounds))
			handleSize = 1.1f * getScale() * (float) Math.min(localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
		onGeometryChanged();
	}
	
	
	/**
	 * @see unnamed.Item5#rebuild()
	 */
	@Override
	public void rebuild() {
		computeGeometry();
		refresh(true);
	}
	
	
	/**
	 * @see unnamed.Item5#getScaleFactor()
	 */
	@Override
	public float getScaleFactor() {
		return (child != null) ? child.getScaleFactor() : 1.0f;
	}
	
	
	/**
	 * @see unnamed.Item5#createBranchGroup(unnamed.RenderContext)
	 */
	@SuppressWarnings("unlikely-arg-type")
	@Override
	public BranchGroup createBranchGroup(RenderContext ctx) {
		if ((ctx == null) || (child == null))
			return null;
		Transform T = child.getWorldTransform();
		Transform Tinv = CoordTransform.invert(getWorldTransform());
		Transform S = CoordTransform.multiply(new Transform[] { Tinv, T });
		BranchGroup branch = new BranchGroup();
		TransformGroup xform = SceneGraphUtils.createModelGroup(S, false);
		xform.setUserData(this);
		branch.addChild(xform);
		if (hasOwnGeometry()) {
			Object geometry = child.createDescriptor();
			if (geometry != null) {
				Shape3D shape = new Shape3D();
				Nodes.attachGeometry(shape, geometry);
				shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
				shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
				shape.setUserData(this);
				shape.setPickable(child.isPickable());
				boolean isFocused = isHovered();
				boolean isActive = isSelected();
				ColorRole role = isActive ? ColorRole.SELECTED : (isFocused ? ColorRole.HOVERED : ColorRole.UNSELECTED);
				Appearance A = RenderContext.createAppearance(role, "", "", null, getColor(), ctx, true);
				shape.setAppearance(A);
				xform.addChild(shape);
			}
		}
		return branch;
	}
	
	
	/**
	 * @see unnamed.Item5#paint(unnamed.RenderContext, java.awt.Graphics2D)
	 */
	@Override
	public void paint(RenderContext ctx, Graphics2D g) {
		Registry2.getInstance();
		boolean isValid = isSelected() && isVisibleTo(ctx.getListenable());
		RenderContext.colorFor(ColorRole.SELECTED_VERTEX, "", getColor(), null, ctx);
		final Color axisColor = Color.DARK_GRAY;
		final int arrowLength = 5;
		final int markerLength = arrowLength + 3;
		Manipulator M = Manipulator.getInstance();
		boolean isAngleLocked = M.angleSnap;
		if (isSelected() && (M.mode == TransformMode.DEFAULT) && BoundingBox2.isValid(localBounds)) {
			Matrix4dExt mLocal = getMatrix();
			Point3dExt p1 = new Point3dExt(0.5 * localBounds.getSizeX(), 0.0, 0.0);
			Point3dExt p2 = new Point3dExt(-0.5 * localBounds.getSizeX(), 0.0, 0.0);
			Point3dExt q1 = new Point3dExt(0.0, 0.5 * localBounds.getSizeY(), 0.0);
			Point3dExt q2 = new Point3dExt(0.0, -0.5 * localBounds.getSizeY(), 0.0);
			Point3dExt r1 = new Point3dExt(0.0, 0.0, 0.5 * localBounds.getSizeZ());
			Point3dExt r2 = new Point3dExt(0.0, 0.0, -0.5 * localBounds.getSizeZ());
			float dashArray[] = { 5.0f };
			BasicStroke stroke = new BasicStroke(isValid ? 1.5f : 0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, (float) arrowLength, dashArray, 0.0f);
			Composite composite = null;
			if (!isAngleLocked) {
				Point3dExt p = CoordTransform.transform(p2, mLocal);
				Point3dExt q = CoordTransform.transform(p1, mLocal);
				Painter.drawLine(p.x, p.y, p.z, q.x, q.y, q.z, false, false, 0.0, true, true, Color.RED, Color.RED, null, stroke, null, composite, ctx, g);
			}
			if (!isAngleLocked) {
				Point3dExt p = CoordTransform.transform(q2, mLocal);
				Point3dExt q = CoordTransform.transform(q1, mLocal);
				Painter.drawLine(p.x, p.y, p.z, q.x, q.y, q.z, false, false, 0.0, true, true, Color.GREEN, Color.GREEN, null, stroke, null, composite, ctx, g);
			}
			if (!isAngleLocked) {
				Point3dExt p = CoordTransform.transform(r2, mLocal);
				Point3dExt q = CoordTransform.transform(r1, mLocal);
				Painter.drawLine(p.x, p.y, p.z, q.x, q.y, q.z, false, false, 0.0, true, true, Color.BLUE, Color.BLUE, null, stroke, null, composite, ctx, g);
			}
		}
		super.paint(ctx, g);
	}
	
	
	/**
	 * Parses a list of property lines.
	 * 
	 * @param propList property list string list
	 * @param ctx context
	 */
	@Override
	public void parse(List<String> propList, Context2 ctx) {
		Transform T = CoordTransform.createTransform();
		boolean isSubList = false;
		List<String> subList = new ArrayList<>();
		child = null;
		for (String property : propList) {
			String[] token = property.split(KEYS[11]);
			String key = token[0];
			if (key.equals(LABEL_KEY)) {
				// start of the child's lines
				isSubList = true;
			}
			else if (key.equals(PARAM_KEY)) {
				// end of the child's lines
				isSubList = false;
				child = LayerFactory.create(subList, material);
			}
			else if (key.equals(KEYS[6]) || key.equals(KEYS[5]) || key.equals(KEYS[19]) || key.equals(KEYS[10])) {
				// transform lines are only read outside the child's lines
				if (!isSubList)
					CoordTransform.parse(token, T);
			}
			else if (isSubList)
				subList.add(property);
		}
		setTransform(T);
		computeGeometry();
		refresh(true);
	}
	
	
	/**
	 * @see unnamed.Item5#serialize()
	 */
	@Override
	public List<String> serialize() {
		List<String> params = new ArrayList<>(super.serialize());
		if (child != null) {
			params.add(KEYS[18]);
			params.add(KEYS[3] + String.valueOf(child.getTypeId()));
			params.add(KEYS[13]);
			List<String> childParams = child.serialize();
			if (childParams != null)
				params.addAll(childParams);
			params.add(KEYS[17]);
			params.add(KEYS[15]);
		}
		return params;
	}
	
	
	/**
	 * @see unnamed.Item5#write(unnamed.ExportOptions3)
	 */
	@Override
	public void write(@NonNull ExportOptions3 options) {
		try {
			DataOutputStream dataOut = options.getOutput();
			try {
				CoordTransform.writeTransform(getTransform(), dataOut, options.getFormat(), options.getPrefix());
				dataOut.writeFloat(getScale());
			}
			catch (Exception e) {
				throw wrap(e);
			}
			boolean isChild = (child != null);
			dataOut.writeBoolean(isChild);
			if (isChild) 
				child.export(options);
		}
		catch (Exception e) {
			Log.logger.error(KEYS[14] + Log.stackTrace(e)); //$NON-NLS-1$
		}
	}
	
	
	/**
	 * @see unnamed.Item5#read(java.io.DataInputStream, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean read(DataInputStream dataIn, String userName, String host) {
		try {
			Transform T = CoordTransform.readTransform(dataIn, false);
			try {
				if (T != null)
					setTransform(T);
			}
			catch (Exception e) {
				throw wrap(e);
			}
			try {
				setScale(dataIn.readFloat(), false);
				child = null;
				boolean isChild = dataIn.readBoolean();
				if (isChild) {
					setChild(LayerFactory.create(dataIn, material, userName, host, null));
					child.setColor(getColor(), false, false);
				}
			}
			catch (Exception e) {
				throw wrap(e);
			}
			computeGeometry();
			refresh(true);
			return true;
		}
		catch (Exception e) {
			Log.logger.error(KEYS[2] + e.toString()); //$NON-NLS-1$
			Log.logger.error(Log.stackTrace(e));
		}
		return false;		
	}

	
	/**
	 * Called when the node is taken out of its layer: a wrapper keeps nothing to release.
	 */
	public void onDetach() {
	}
	
	
	/**
	 * @see unnamed.Item5#setHighlighted(boolean)
	 */
	@Override
	public void setHighlighted(boolean value) {
	}

	
	/**
	 * @see unnamed.Item5#isEditable()
	 */
	@Override
	public boolean isEditable() {
		return true;
	}
	
	
	/**
	 * @see unnamed.Item5#contains(double, double, double)
	 */
	@Override
	public boolean contains(double x, double y, double z) {
		if (child == null)
			return false;
		return child.contains(x, y, z);
	}

	
	/**
	 * @see unnamed.Item5#distance(double, double, double)
	 */
	@Override
	public double distance(double x, double y, double z) {
		if (child == null)
			return Double.POSITIVE_INFINITY;
		return child.distance(x, y, z);
	}

	
	/**
	 * @see unnamed.Item5#intersects(unnamed.BoundingBox2)
	 */
	@Override
	public boolean intersects(BoundingBox2 bounds) {
		if ((child == null) || !BoundingBox2.isValid(bounds))
			return false;
		return child.intersects(bounds);
	}
	
	
	/**
	 * @return true if node has a child.
	 */
	@Override
	public boolean isActive() {
		return isComposite();
	}

	
	/**
	 * @see unnamed.Item5#getMassFactor()
	 */
	@Override
	public float getMassFactor() {
		return handleSize;
	}


	private static Exception wrap(Exception exc) {
		return exc;
	}
	
	
	/** String constants */
	private final static String[] KEYS = decodeKeys();
	
	
	/** Property keys */
	protected final static String NAME_KEY 		= KEYS[9];
	protected final static String TYPE_KEY 		= KEYS[7];
	protected final static String RADIUS_KEY 	= KEYS[0];
	protected final static String HEIGHT_KEY 	= KEYS[16];
	protected final static String CHILD_KEY 	= KEYS[4];
	protected final static String SCALE_KEY 	= KEYS[8];
	protected final static String PARAM_KEY  	= KEYS[1];
	protected final static String LABEL_KEY  	= KEYS[12];
	
	
	/**
	 * Decodes the string constants. Each part holds length-prefixed chunks;
	 * the first chunk of a part has a fixed length.
	 * 
	 * @return decoded strings
	 */
	private static String[] decodeKeys() {
		String[] keys = new String[20];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 20;
		int mask = 39;
		int pos = -1;
		boolean isLastPart = false;
		while (true) {
			pos++;
			keys[count++] = decodeChunk(data.substring(pos, pos + chunkLength), mask);
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (isLastPart)
				return keys;
			isLastPart = true;
			data = "";
			length = data.length();
			chunkLength = 15;
			mask = 20;
			pos = -1;
		}
	}
	
	
	/**
	 * Decodes one encoded chunk.
	 * 
	 * @param chunk encoded chunk
	 * @param mask part mask
	 * @return decoded string
	 */
	private static String decodeChunk(String chunk, int mask) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 20;
				break;
			case 3:
				key = 51;
				break;
			case 4:
				key = 126;
				break;
			case 5:
				key = 121;
				break;
			default:
				key = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ (mask ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
