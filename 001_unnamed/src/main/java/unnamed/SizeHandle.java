package unnamed;

import annotations.Dynamic;
import annotations.NonNull;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.java3d.BranchGroup;

/**
 * Handle that a user can place and move, shown with a set of axes.
 */
public class SizeHandle extends AbstractGizmo implements FormatOption {

    public static final int    TYPE_ID = 1005;

    public static final boolean IS_FLAGGED   = true;
    public static final int    HANDLE_COUNT = 14;

    public static Object sharedState;

    protected static final int DEFAULT_LEVEL = 1;

    protected int      clickCount   = 0;

    private float handleSize = 0.15f;
    protected float screenSize;

    protected boolean hasTransform = false;
    protected Folder transformMode = Folder.USER_DEFINED;
    protected Matrix4dExt inverseMatrix = ArrayUtil.identity();
    protected Matrix4dExt matrix = ArrayUtil.identity();
    protected Object attachment;

    public static SizeHandle create(AttributedItem item, Context3 context) {

        // create the item
        Geometry2 transformer = context.getGeometry();
        SizeHandle handle = new SizeHandle(AppContext3.getDefault(), transformer);
        handle.attach(item, item.getName());

        // set the transform and add to the geometry
        handle.refresh();
        transformer.getItems().add(handle, context);

        // notify listeners
        transformer.getEvents().fire(ChangeType.ITEM_ADDED, context, false, handle);
        return handle;
    }

    @Override
    public void refresh() {
        if (getGeometry() != null) syncMatrix();
        rebuild();
        notifyChanged(true);
    }

    @Override
    public void notifyChanged(boolean isNotMove) {
        if (isNotMove && transformMode == Folder.USER_DEFINED && getGeometry() != null && getGeometry() != null) {
            syncMatrix();
            markUserDefined();
        }
        super.notifyChanged(isNotMove);
    }

    public void markUserDefined() {
        if (getGeometry() == null) return;
        transformMode = Folder.USER_DEFINED;
        getGeometry().register(this, true, true);
    }

    @Override
    public boolean setName(String name, boolean fast) {
        if (!super.setName(name, fast)) return false;
        if (transformMode == Folder.USER_DEFINED && getGeometry() != null)
            getGeometry().notifyUpdated(this, true, true);
        return true;
    }

    @Override
    public void delete(boolean show) {
        if (getGeometry() != null && transformMode == Folder.USER_DEFINED)
            getGeometry().unregister(this, true, true);
        super.delete(show);
    }

    public SizeHandle() {

    }

    public SizeHandle( AppContext3 ctx, Geometry2 g2 ) {
        super(ctx, g2);
        setId( 0L, false );
        resetDefaults();
    }

    @Override
    public void initialize(AppContext3 ctx, Geometry2 noBecause) {
        super.initialize(ctx, noBecause);
        resetDefaults();
    }

    @Override
    public boolean isScalable() {
        return false;
    }

    /**
     * Reinitializes the item to the unpopulated state.
     */
    @Override
    public void resetDefaults() {
        setFilled(false);
        setTransparency( 0.5f, false);
    }

    @Override
    public void commitChanges() {
        if (getGeometry() != null) syncMatrix();
        super.commitChanges();
    }

    @Override
    public void updateDisplay() {
        if (getGeometry() != null) syncMatrix();
        super.updateDisplay();
    }

    /**
     * Completely rebuilds the positions of the box and coordinate system
     */
    @Override
    public void rebuild() {
        if (handleSize == 0)
            handleSize = 0.01f;

        // remember the transformation for later
        applyTransform(getTransform());
        Transform transform = getTransform();

        // the local box is centred on the origin and sized by the handle
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();

        double unit = handleSize / 2f;

        localBounds.include(-unit, -unit, -unit);
        localBounds.include(unit, unit, unit);

        // the world box holds the transformed corners of the local box
        Point3fExt point = new Point3fExt();
        for (int i = 0; i < 8; i++) {
            point.set(localBounds.getCorner(i, false));
            transform.transform(point);
            worldBounds.include((Point2) point);
        }
        
        // set the screensize based on the size of the handle
        if ( worldBounds.isValid() ) {
        	screenSize = 10 * getDisplayScale() * (float)Math.min( localBounds.getSizeX(), Math.max(localBounds.getSizeY(), localBounds.getSizeZ()) );
        }

        invalidateHandles();
        refreshScene();
    }

    @Override
    public float getSize() {
        return handleSize;
    }

    /**
     * Returns the type of the shape, this value should be unique to each type.
     */
    @Override
    public Object getShapeType() {
        return sharedState;
    }

    /**
     * Returns the object used to display this item in the scene graph.
     */
    @Override
    public BranchGroup createSceneGraph( Context ctx ) {
        if (ctx == null)
            return null;

        // build the axes of the handle
        BranchGroup geometry = new BranchGroup();
        BranchGroup negative = AxisGizmo.buildAxes(new Projector(TransformUtils.flipXMatrix),
        		handleSize * 100, MeasureTool.textStyle, MeasureTool.labelStyle, MeasureTool.dimStyle, true,
        		true, true, true, true, true, null, ctx );
        negative.setUserData(this);
        geometry.addChild(negative);

        return geometry;
    }

    /**
     * Returns whether the handle has been positioned.
     */
    @Override
    public boolean isPositioned() {
        return hasTransform;
    }

    /**
     * Returns the point that controls the shape.
     */
    @Override
    public Point3fExt getControlPoint() {
        if (!hasTransform)
            return null;
        else
            return super.getControlPoint();
    }

    /**
     * Sets the position of the handle; a null point clears it.
     */
    @Override
    public boolean setPosition( Point2 point, boolean determineType ) {
        if (point == null) {
            hasTransform = false;
            return false;
        } else
            return setPosition( point.getX(), point.getY(), point.getZ(),
                    determineType );
    }

    @Override
    public boolean setPosition(float a, float b, float c, boolean determineType) {
        hasTransform = true;
        return super.setPosition(a, b, c, determineType);
    }

    @Override
    public boolean setPosition(double a, double b, double c, boolean bool) {
        hasTransform = true;
        return super.setPosition(a, b, c, bool);
    }

    @Override
    public BoundingBox2 getSelectionBounds() {
        BoundingBox2 box = getBounds();
        if (!BoundingBox2.isValid(box)) return null;
        box.scale( 1.0 );
        return box;
    }

    @Override
    public boolean canSelect(DimensionOverlay action, Context ctx) {
        if (action != null && action.isTransforming()) return false;
        return true;
    }

    @Override
    public void onClick() {
        ++clickCount;
    }

    /**
     * Returns whether the label is shown, which is only after a single click.
     */
    @Override
    public boolean isLabelVisible(String label, DimensionOverlay action, Context ctx, KeyAction key, int xMouse, int yMouse, Point3dExt p3d,
                     boolean isOtherFixation, Entity nt) {
        boolean showLabel = false;

        if (clickCount == 1) {
            showLabel = true;
        }
        return showLabel;
    }

    @Override
    public boolean mousePressed(DimensionOverlay action, Context ctx, KeyAction key, int xMouse, int yMouse, Point3dExt p2, boolean isOtherFixation, Entity nt) {
        // calculate the center to set as the drag point of the shape
        Point3dExt point = Projector3.toLocal(p2, getGeometry());
        setProperty(Alignment.CENTER, point, false);
        rebuild();

        return true;
    }

    /**
     * Moves the handle to the dragged point.
     */
    @Override
    public boolean mouseDragged(DimensionOverlay knob, Context ctx, KeyAction key, int xMouse, int yMouse, Point3dExt p2,
                     boolean isOtherFixation, Entity nt) {
        if (getSelectedHandle() == -1)
            return false;
        else if (!hasTransform) return false;

        // calculate the center to set as the drag point of the shape
        Point3dExt point = Projector3.toLocal(p2, getGeometry());
        setProperty(Alignment.CENTER, point, false);

        return true;
    }

    @Override
    public void parse(List<String> args, Locator2 loc) {
        handleSize = 0;
        Transform transformation = new Transform();
        transformation.setIdentity();

        for (String arg : args) {
        	
            String[] vals = arg.split( strings[ 6 ] );
            String key = vals[0];
            String val = vals.length == 2 ? vals[1] : "";

            if (key.equals(strings[10])) {
                handleSize = Float.parseFloat( val.trim() );
            } else if (key.equals(strings[2]) || key.equals(strings[4]) || key.equals(strings[9])
                    || key.equals(strings[13])) {
                ArrayUtil.parseTransformLine(vals, transformation);
            }
        }

        // apply the parsed transform, then redo the position of the box
        hasTransform = true;
        applyTransform(transformation);
        refresh();
    }

    @Override
    public List<String> toLines() {
        List<String> list = new java.util.ArrayList<>(java.util.Arrays.asList(getSavedTransform()));
        list.add(strings[12] + handleSize);
        return list;
    }
    
    @Override
    public void clearCache() {

    }

    /**
     * Mutator for the visibility property.
     */
    @Override
    public void setVisible( boolean value ) {
        visible = value;
    }

    @Override
    public int pickHandle(int xMouse, int yMouse, Context ctx, Point3dExt rotation, double ray) {
        if (hasTransform && ScreenPicking.distance(xMouse, yMouse, Projector3.transform(getControlPoint(), getGeometry()), ctx, ray) != Double.POSITIVE_INFINITY)
            return 0;
        else
            return -1;
    }

    /**
     * Return the number of handles.
     */
    @Override
    public int getHandleCount() {
        return HANDLE_COUNT;
    }

    /**
     * Lookup the position of a handle in local coordinates.
     *
     * @param handleNo the index of the handle
     * @param direct   if true, local coordinates will be returned, else
     *                 global coordinates.
     * @return point handle coordinates
     */
    @Override
    public Point3fExt getHandle(int handleNo, boolean direct) {
        if (handleNo < 0 || handleNo >= HANDLE_COUNT)
            return null;
        else if ( handleNo < 8 )
        	return cornerHandle( handleNo, direct );
        else
        	return faceHandle( handleNo - 8, direct );
    }
    
    private Point3fExt cornerHandle( int corner, boolean direct ) {
        // get the matrix for the box
        Transform baseTransform = getTransform();
        // half the size of the handle
        float unit = handleSize * 0.5f;
        
        // get the point in either global or local space
        Point3fExt corner1 = new Point3fExt((corner & 1) == 0 ? -unit : unit, (corner & 2) == 0 ? -unit : unit,
                (corner & 4) == 0 ? -unit : unit);
        if (!direct && baseTransform != null)
            baseTransform.transform(corner1);

        return corner1;
    }
    
    private Point3fExt faceHandle( int face, boolean direct ) {
        // get the matrix for the box
        Transform baseTransform = getTransform();
        // half the size of the handle
        float unit = handleSize * 0.5f;
        
        // the face centres on the -x, +x, -z, +z, -y and +y sides
        Point3fExt point = new Point3fExt();
        if (face == 0)
            point.set( -unit, 0.0f, 0.0f);
        else if (face == 1)
            point.set( unit, 0.0f, 0.0f);
        else if (face == 2)
            point.set( 0.0f, 0.0f, -unit);
        else if (face == 3)
            point.set( 0.0f, 0.0f, unit);
        else if (face == 4)
            point.set( 0.0f, -unit, 0.0f);
        else if (face == 5)
            point.set( 0.0f, unit, 0.0f);
        
        if (!direct && baseTransform != null)
            baseTransform.transform( point );

        return point;
    }

    /**
     * Draws the additional "selected" box if the selected flag is true.
     */
    @Override
    public void paint(Context ctx, Graphics2D g2) {
        SelectionManager manager = SelectionManager.getInstance();

        if (isSelected()) {
        	// convert the units to the system coordinates before painting the handle
            GeometryUtil.drawMarker(Projector3.transform(getControlPoint(), getGeometry()), MARKER_SIZE, ctx, g2, null,
                            getStyle( SelectionState.SELECTED ), false, true, null);
        }
        // paint the remaining items
        super.paint(ctx, g2);
    }

    @Override
    public boolean isPannable(Context ctx) {
        return true;
    }

    /**
     * Determines whether the shape contains the point.
     */
    @Override
    public boolean contains(double x, double y, double z) {
    	if ( !hasTransform )
    		return false;
    	
        Transform matrix = getInverseTransform();

        // translate in terms of the shape's xyz axes
        double newX = ArrayUtil.localX(x, y, z, 1, matrix);
        double newY = ArrayUtil.localY(x, y, z, 1, matrix);
        double newZ = ArrayUtil.localZ(x, y, z, 1, matrix);
        
        if (localBounds.contains(newX, newY, newZ))
            return true;
        return false;
    }

    @Override
    public double distanceTo(double x, double y, double z) {
    	if (!hasTransform) return 1E10;
        Transform transform = getInverseTransform();
        // translate in terms of the shape's xyz axes
        double newX = ArrayUtil.localX(x, y, z, 1, transform);
        double newY = ArrayUtil.localY(x, y, z, 1, transform);
        double newZ = ArrayUtil.localZ(x, y, z, 1, transform);

        return localBounds.distanceTo(newX, newY, newZ);
    }

    @Override
    public PrimitiveSink intersect(Point3dExt point, Vector3Ext direction) {
        if (!isPositioned()) return null;

        Matrix4dExt transformation = new Matrix4dExt(getInverseTransform());
        Point3dExt start = ArrayUtil.transformPoint(point, transformation);
        Vector3Ext ray = ArrayUtil.transformVector(direction, transformation);

        // try to find an intersection, return null if we don't find one
        PositionedColor hit = localBounds.raycast(start, ray);
        PrimitiveSink map = hit == null ? null : PrimitiveSink.wrap(hit);
        return map;
    }

    @Override
    @Dynamic
    public String getTypeName() {
        return strings[ 0 ];
    }

    @Override
    public String getDisplayName() {
        return getTypeName();
    }

    @Override
    public int getVertexCount() {
        return 8;
    }

    @Override
    public int getEdgeCount() {
        return 0;
    }

    @Override
    public int getPointCount() {
        return 8;
    }

    @Override
    public int getFaceCount() {
        return 0;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        final Map<PropertyKey, String> enablements = super.getPropertyLabels();
        
        enablements.put( CoordSystem.SIZE, LocalizedString.format( strings[7], new Object[0] ) );
        
        return enablements;
    }

    @Override
    public Map<PropertyKey, String> getPropertyValues() {
        final Map<PropertyKey, String> enablements = super.getPropertyValues();
        
        FileExporter2.putFormatted( CoordSystem.SIZE, handleSize, enablements);
        
        return enablements;
    }

    /**
     * Exports the shape to a format.
     *
     * @param settings export settings
     */
    @Override
    public void write(@NonNull ExportSettings settings) {
    	try {
    		DataOutputStream out = settings.getOutput();
    		
    		ArrayUtil.writeTransform(getTransform(), out, settings.getFormatName(), settings.getPrefix() );
    		out.writeFloat(handleSize);
    	} catch (Exception ex) {
    		Log.Logs.error(Log.describe(ex));
    	}
    }

    /**
     * Imports the transform and the size of the handle from the stream.
     */
    @Override
    public boolean read( DataInputStream stream, String formatName, String id ) {
    	boolean imported = false;
        try {
        	Transform transformation = ArrayUtil.readTransform(stream, false);
        	handleSize = stream.readFloat();
        	imported = true;

            // setup the object in the Java3D environment
            if (imported) {
                if (transformation != null) applyTransform(transformation);
                hasTransform = true;
                this.refresh();
            }
        } catch (Exception ex) {
            Log.Logs.debug(Log.describe(ex));
        }

        return imported;
    }

	@Override
	public float getScreenSize() {
		return screenSize;
	}
	
    @Override
    public Matrix4dExt getSystemMatrix() {
        return matrix;
    }
    
    @Override
    public Matrix4dExt getInverseSystemMatrix() {
        return inverseMatrix;
    }

    @Override
    public void setSystemMatrix( Matrix4dExt maybe ) {
    	setMatrix( maybe, true );
    }

    /**
     * Sets the system matrix and its inverse, keeping the dependent properties.
     * @param transformation the new system matrix
     * @param immediate whether the transform is applied to the shape as well
     */
    protected void setMatrix( Matrix4dExt transformation, boolean immediate ) {
    	if (getGeometry() == null )
    		return;
    	
    	// remember properties that get affected by changing the transform
		Vector3Ext euler = (Vector3Ext)getProperty( CoordSystem.CS_EULER_ANGLES );
		Point3dExt center = (Point3dExt)getProperty( CoordSystem.CS_CENTER );
		Matrix4dExt old = (Matrix4dExt)getProperty( CoordSystem.CS_MATRIX );
        matrix = transformation;
        inverseMatrix = ArrayUtil.inverseOf( matrix );

        // alert that the transform has changed
        if (transformMode == Folder.USER_DEFINED)
            getGeometry().notifyUpdated(this, true, true);
        
		// restore properties that get the mode changes
		setProperty(CoordSystem.CS_MATRIX, old );
        setProperty( (PropertyKey) CoordSystem.CS_XML, (Object) null);
		setProperty(CoordSystem.CS_EULER_ANGLES, euler);
		setProperty(CoordSystem.CS_CENTER, center);
		
		if ( immediate ) {
			Transform old2 = new Transform(getTransform());
			applyTransform(new Transform(getGeometry().convertMatrix(transformation, baseOf(transformMode))));
			hasTransform = true;
			setProperty(Alignment.MATRIX, old2 );
		}
        rebuild();
    }

    public void attach(AttributedItem obj, String replacement) {
        if (replacement == null)
            replacement = obj.getName();
        itemName = replacement;

        // figure out the matrices to be multiplied to get the new matrix
        Matrix4dExt original = ArrayUtil.inverseOf(obj.getMatrix());
        Folder coordinates = obj.getParent();
        Projector3 src = obj.getOwner();
        Geometry2 localDest = getGeometry();

        // invert the item's matrix converted into its own coordinates
        Matrix4dExt inverse = ArrayUtil.inverseOf(src.convertMatrix(original, baseOf(coordinates)));
        Matrix4dExt verse = App.transformOf(src, localDest);

        // finally, calculate the composite transformation and fix the handle position from it
        applyMatrix(ArrayUtil.multiplyAll(new Matrix4dExt[]{verse, inverse}));
    }

    protected void applyMatrix(Matrix4dExt transformation) {
        // apply the new transform and record it for the object
        super.setProperty(Alignment.MATRIX, transformation, false);
        hasTransform = true;
        commitTransform();
    }

    /**
     * Recomputes the system matrix from the offset matrix.
     */
    private void syncMatrix() {
        Matrix4dExt non = getOffsetMatrix();
        Matrix4dExt maybe = getGeometry() == null ? non :
                getGeometry().convertMatrix(non, baseOf(transformMode));

        // given the translation matrix, set the internal offset matrix
        setMatrix(maybe, false);
    }

    /**
     * Makes the transformation user defined and resynchronizes the matrix.
     */
    private void commitTransform() {
		// remember properties that get affected by changing the transform type
		Vector3Ext euler = (Vector3Ext)getProperty( CoordSystem.CS_EULER_ANGLES );
		Point3dExt center = (Point3dExt)getProperty( CoordSystem.CS_CENTER );
		Matrix4dExt old = (Matrix4dExt)getProperty( CoordSystem.CS_MATRIX );
		
		// make the transformation user defined
        transformMode = Folder.USER_DEFINED;
        syncMatrix();
        
        // restore properties that get the mode changes
        setProperty( (PropertyKey) CoordSystem.CS_XML, (Object) null);
		setProperty(CoordSystem.CS_EULER_ANGLES, euler);
		setProperty(CoordSystem.CS_CENTER, center);
		setProperty(CoordSystem.CS_MATRIX, old );
    }

	@Override
	public Folder getParent() {
		return transformMode;
	}

	@Override
	public void setParent( Folder mode) {
		transformMode = mode;
	}

	@Override
	public Object getAttachment() {
		return attachment;
	}

	@Override
	public void setAttachment(Object bl) {
		attachment = bl;
	}
	
	@Override
	public PropertyBag getProperties() {
		return getPropertyBag();
	}

	@Override
	public void setName(String name) {
		setName( name, true );
	}

	@Override
	public String getName() {
		return getItemName();
	}

	@Override
	public Projector3 getOwner() {
		return getGeometry();
	}

	@Override
	public void setOwner(Projector3 offset) {
		if ( !(offset instanceof Geometry2 ) ) return;
		ownerGeometry = (Geometry2)offset;
	}

	@Override
	public Stream<PropertyKey> getPropertyKeys() {
		return Stream.concat( super.getPropertyKeys(), Stream.of( CoordSystem.values() ) );
	}

    @Override
    public AccessLevel getAccess(PropertyKey key, Object val) {
        final CoordSystem prop = key.typedAs(CoordSystem.class);
        if ( prop != null ) {
        	AccessLevel level = AccessLevel.ENABLED;
        	
            final AttributedItem selectedItem = SelectionManager.getInstance().getRootObservable();
            boolean enclosingRootSelected = selectedItem != null && selectedItem.getName() == itemName;
        	switch( prop ){
	            case CS_CENTER:
	            case CS_EULER_ANGLES:
	            	if ( enclosingRootSelected ) level = AccessLevel.DISABLED;
	            	break;
	            default:
	            	break;
        	}
        	return isReadOnly() ? AccessLevel.READ_ONLY : level;
        } else
            return super.getAccess(key, val);
    }

	@Override
	public Object getProperty( PropertyKey key ) {
        final CoordSystem prop = key.typedAs(CoordSystem.class);
        if ( prop == null )
        	return super.getProperty(key);
        
        switch( prop ){
    	case CS_CENTER: {
	    	Point3dExt point = new Point3dExt();
	    	Matrix4dExt matrix = getCoordinateMatrix();
	        if ( matrix != null ) matrix.transform( point );
	    	return point;
    	}
    	case CS_EULER_ANGLES:
    		return ArrayUtil.eulerAnglesOf( getCoordinateMatrix() );
    	case CS_MATRIX:
    		return matrix;
        case CS_XML:
            return FormatOption.formatOf(this);
		default:
			Log.Logs.error( strings[ 8 ] + this.getClass().getSimpleName() + strings[3] + key + "" );
			return null;
        }
	}

	@Override
    public boolean setProperty(PropertyKey key, Object value, boolean respectful) {
        final CoordSystem field = key.typedAs(CoordSystem.class);
        if (field == null) {
            boolean success;

            // remember the coordinate system values before the change
            Object oldCenter = null;
            Object oldAngles = null;
            if (key == Alignment.MATRIX || key == Alignment.CENTER || key == Alignment.EULER_ANGLES ) {
            	hasTransform = true;
                oldCenter = getProperty(CoordSystem.CS_CENTER);
                oldAngles = getProperty(CoordSystem.CS_EULER_ANGLES);
            }

            // try to change the property normally
            success = super.setProperty(key, value, respectful);
            if (!success)
                return false;

            // restore the derived properties
            if ( key == Alignment.ROTATION )
            	commitTransform();
            
            if ( key == Alignment.CENTER || key == Alignment.MATRIX ) {
            	setProperty( CoordSystem.CS_CENTER, oldCenter );
                setProperty( (PropertyKey) CoordSystem.CS_XML, (Object) null);
            }
            if ( key == Alignment.EULER_ANGLES || key == Alignment.MATRIX || key == Alignment.ROTATION ) {
            	setProperty( CoordSystem.CS_EULER_ANGLES, oldAngles );
                setProperty( (PropertyKey) CoordSystem.CS_XML, (Object) null);
            }
            
            return success;
        }

        // get the old value, then create the new matrix
        Object old = getProperty(key);
        switch( field ){
        case CS_CENTER:
			if (value instanceof Point3dExt) {
		    	// get the old matrix and the corresponding properties
		    	Transform matrix = new Transform( getTransform() );
		    	Point3fExt oldCenter = (Point3fExt) getProperty(Alignment.CENTER);

		    	// figure out the matrix needed to transform the center in one coordinate system to a similar center in another
		    	Point3dExt center = (Point3dExt)value;
		    	Matrix4dExt unTilt = getOwner().getTransform( false );
		    	if( unTilt != null )
		    			unTilt.transform( center );
		    	
		    	// translate there
				translateBy( new Vector3Ext(center), true );
				rebuild();
	            getGeometry().notifyUpdated(this, true, true);
	            
	            // restore the center and matrix
	    		setProperty( Alignment.CENTER, oldCenter );
	            setProperty( Alignment.MATRIX, matrix );
	            setProperty( (PropertyKey) CoordSystem.CS_XML, (Object) null);
				break;
			}
			else return false;
			
        case CS_EULER_ANGLES:
			if (value instanceof Vector3Ext ) {
				// get the old values to restore
				Transform matrix = new Transform( getTransform() );
				Vector3Ext angles = (Vector3Ext)getProperty( Alignment.EULER_ANGLES );
				Normal xAxis = (Normal)getProperty( Alignment.AXISX );
				Normal yAxis = (Normal)getProperty( Alignment.AXISY );
				Normal zAxis = (Normal)getProperty( Alignment.AXISZ );
				
				// define the rotation we will do in the system
				Vector3Ext rotate = (Vector3Ext)value;
		    	Matrix4dExt unTilt = getOwner().getTransform( false );
		    	if( unTilt != null )
		    		unTilt.transform( rotate );
		    	
		    	// do the rotation and recompute the box
		    	rotateBy( rotate );
				rebuild();
				getGeometry().notifyUpdated(this, true, true);
				
	            setProperty( (PropertyKey) CoordSystem.CS_XML, (Object) null);
				// restore old things
	    		setProperty( Alignment.EULER_ANGLES, angles );
	            setProperty( Alignment.MATRIX, matrix );
	    		setProperty( Alignment.AXISX, xAxis );
	    		setProperty( Alignment.AXISY, yAxis );
	    		setProperty( Alignment.AXISZ, zAxis );
				break;
			} else
				return false;
        case CS_MATRIX:
        case CS_XML:
        	return false;
		default:
			Log.Logs.error( strings[ 1] + this.getClass().getSimpleName() + strings[5] + key + "" );
        	return false;
        }

        // alert that properties have changed
        firePropertyChanged( key, old, true, respectful, respectful );
        return true;
	}

    @Override
    public void setTransform( Transform transformation ) {
    	super.setTransform(transformation);
        hasTransform = true;
    }

	/**
	 * Moves the coordinate system.
	 * @param delta the new translation of the system along the x, y, and z axes
	 * @param objectTranslation whether the transform is applied to the shape as well
	 */
	private void translateBy(Vector3Ext delta, boolean objectTranslation ) {
		if( getGeometry() == null )
			return;
		
		Matrix4dExt translate = new Matrix4dExt( matrix );
		translate.setTranslation( delta );
	    setMatrix( translate, objectTranslation );
	}
	
	public Vector3Ext getEulerAngles() {
		return ArrayUtil.eulerAnglesOf( matrix );
	}
	
	/**
	 * Sets the rotation of the coordinate system from the given angles.
	 * @param axisAngle the angles to rotate the system by
	 */
	private void rotateBy( Vector3Ext axisAngle ) {
		// without a geometry there is no transformation matrix
		if( getGeometry() == null )
			return;
		
		Matrix4dExt rotate = new Matrix4dExt( matrix );
		rotate.setRotation( ArrayUtil.eulerRotation( axisAngle ) );
	    setMatrix( rotate, true );
	}
	
    @Override
    public void setComment( String line ) {
        setProperty(ItemProperty.COMMENT, line, false);
    }

    @Override
    public String getComment() {
        return (String)getProperty(ItemProperty.COMMENT);
    }

	@Override
	public boolean isPersistent() {
		return true;
	}

	@Override
	public Mesh createMesh( boolean triangles, boolean normals, double inkRadius, int inkScale,
						 double cpi, boolean inspiration, boolean cull ) {
		return null;
	}

	@Override
	public boolean supportsMesh() {
		return false;
	}

    private static final String[] strings;
    static
    {
        String[] tmpArray = new String[14];
        int tmpOffset = 0;
        String str = "";
        int n = "".length();
        int chunk = 9;
        int key = 85;
        boolean secondPart = false;
        int i = -1;
        while (true) {
            i++;
            char[] arrayOfChar1 = str.substring(i, i + chunk).toCharArray();
            int j = 0;
            // each character is xor-ed with the part's key and a rotating mask
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                arrayOfChar1[j] = (char) (arrayOfChar1[j] ^ (key ^ mask));
                j++;
            } while (j < arrayOfChar1.length);
            tmpArray[tmpOffset++] = new String(arrayOfChar1).intern();
            if ((i += chunk) < n) {
                chunk = str.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            str = "";
            n = "".length();
            chunk = 7;
            key = 119;
            secondPart = true;
            i = -1;
        }
        strings = tmpArray;

        sharedState = Builder.buildShape(strings[11]);
    }

    /** Size in pixels of the marker drawn on the handle while it is selected. */
    private static final int MARKER_SIZE = 9;

    /** The colour of the handle's marker in the given state, the handle's own selection colour when it has one. */
    private java.awt.Color getStyle(SelectionState state) {
        return Palette.resolveSelectedColor(state, getTypeName(), java.awt.Color.YELLOW, null);
    }

    /**
     * The frame a matrix in the given coordinates is given in: the handle's own document for local coordinates,
     * the world (null) for user-defined ones.
     */
    private Projector3 baseOf(Folder mode) {
        return mode == Folder.LOCAL ? getGeometry() : null;
    }

    // ---------------------------------------------------------------- as a coordinate option

    @Override
    public Object getValue() {
        return getAttachment();
    }

    @Override
    public void setValue(Object value) {
        setAttachment(value);
    }

    @Override
    public PropertyBag getAttributes() {
        return getProperties();
    }

    @Override
    public Stream<PropertyKey> getKeys() {
        return getPropertyKeys();
    }

    @Override
    public boolean putAttribute(PropertyKey key, Object value, boolean undoable) {
        return setProperty(key, value, undoable);
    }

    @Override
    public Object getAttribute(PropertyKey key) {
        return getProperty(key);
    }
}
