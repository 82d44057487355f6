package unnamed;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.round;
import static java.lang.Math.sqrt;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.ClickEvent;
import geometry.Matrix3d;
import geometry.Matrix3f;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Helpers that flip positions, directions and rotations between two axis conventions. */
public class 
TransformUtil
{
	public static final 
	Matrix4dExt flipMatrix4d;
	static 
	{
		flipMatrix4d = new Matrix4dExt(); 
		flipMatrix4d.m00 = -1.0;
		flipMatrix4d.m12 =  1.0;
		flipMatrix4d.m21 =  1.0;
		flipMatrix4d.m33 =  1.0;
	}
	
	public static final 
	Transform flipMatrix4f;
	static 
	{ 
		flipMatrix4f = new Transform(); 
		flipMatrix4f.m00 = -1.0f;
		flipMatrix4f.m12 =  1.0f;
		flipMatrix4f.m21 =  1.0f;
		flipMatrix4f.m33 =  1.0f;
	}

	public static final 
	Matrix3f flipMatrix3f;
	static 
	{
		flipMatrix3f = new Matrix3f(); 
		flipMatrix3f.m00 = -1.0f;
		flipMatrix3f.m12 =  1.0f;
		flipMatrix3f.m21 =  1.0f;
	}

	public static final 
	Matrix3d flipMatrix3d;
	static 
	{
		flipMatrix3d = new Matrix3d(); 
		flipMatrix3d.m00 = -1.0;
		flipMatrix3d.m12 =  1.0;
		flipMatrix3d.m21 =  1.0;
	}
	
	private static final
	Matrix4dExt flipMatrix4dCopy = new Matrix4dExt(flipMatrix4d);
	
	private static final
	Transform flipMatrix4fCopy = new Transform(flipMatrix4f);
	
	private static final
	Matrix3d flipMatrix3dCopy = new Matrix3d(flipMatrix3d);
	
	private static final
	Matrix3f flipMatrix3fCopy = new Matrix3f(flipMatrix3f);

	/** Prevent illegal use. */
	private 
	TransformUtil() {}

	/** A new identity transform. */
	public static Transform 
	identity() { return new Transform(); }

	/** A point read in the file convention, flipped in place into this program's axes; null stays null. */
	@Nullable2
	public static Point3fExt
	adjustPoint(@Nullable2 Point3fExt point)
	{ return transformPoint3fA(point); }

	/** The ground-plane position of a global point as homogeneous plane coordinates (x, z, 1). */
	public static Point3dExt
	toPlanar(Point3dExt global)
	{ return new Point3dExt(global.x, global.z, 1.0); }

	/** The global point on the ground plane (height 0) of homogeneous plane coordinates (x, y, w). */
	public static Point3dExt
	fromPlanar(Point3dExt planar)
	{
		double w = planar.z == 0.0 ? 1.0 : planar.z;
		return new Point3dExt(planar.x / w, 0.0, planar.y / w);
	}

	/** A new point: point transformed by matrix. */
	public static Point3dExt 
	transform(Point3dExt point, Matrix4dExt matrix)
	{ Point3dExt result = new Point3dExt(point); matrix.transform(result); return result; }
	
	
	public static Matrix3d
	copyFlipMatrix3d() { return new Matrix3d(flipMatrix3dCopy); }

	public static Matrix4dExt
	copyFlipMatrix4dAlt() { return new Matrix4dExt(flipMatrix4dCopy); }
	
	public static Matrix4dExt 
	copyFlipMatrix4d() { return new Matrix4dExt(flipMatrix4d); }
	
	public static Transform 
	copyFlipMatrix4fAlt() { return new Transform(flipMatrix4dCopy); }
	
	public static Transform 
	copyFlipMatrix4f() { return new Transform(flipMatrix4d); }

	public static Point3dExt 
	transformedVector3dE(double x, double y, double z)
	{ Point3dExt result = new Point3dExt( x, y, z ); flipMatrix4dCopy.transform( result ); return result; }
	
	public static Matrix3f 
	rotateColumns3f(Matrix3f rotation, boolean newObject) 
	{ 
		Vector3fExt column0 = new Vector3fExt();
		Vector3fExt column1 = new Vector3fExt();
		Matrix3f result = (newObject) ? new Matrix3f() : rotation; 
		rotation.getColumn( 1, column0 );
		rotation.getColumn( 2, column1 );
		result.setColumn( 1, column1 );
		result.setColumn( 2, column0 );
		rotation.getColumn( 0, column0 ); column0.negate();
		result.setColumn( 0, column0 );
		return result;
	}
	
	public static Point3dExt 
	transformedVector3dA(double x, double y, double z)
	{ Point3dExt result = new Point3dExt( x, y, z ); flipMatrix4d.transform( result ); return result; }

	public static Matrix4dExt 
	sandwichMatrix4d(Matrix4dExt matrix)
	{
		return MatrixFactory.multiply(
			new Matrix4dExt[] { TransformUtil.flipMatrix4d, matrix, TransformUtil.flipMatrix4dCopy }
		);
	}
	
	public static Transform 
	sandwichMatrix4f(Transform matrix)
	{
		return MatrixFactory.multiply(
			new Transform[] { TransformUtil.flipMatrix4f, matrix, TransformUtil.flipMatrix4fCopy }
		);
	}
	
	public static Matrix3f 
	sandwichMatrix3f(Matrix3f matrix)
	{
		return MatrixFactory.multiply(
			new Matrix3f[] { TransformUtil.flipMatrix3f, matrix, TransformUtil.flipMatrix3f }
		);
	}
	
	public static Matrix3d 
	sandwichMatrix3d(Matrix3d matrix)
	{
		return MatrixFactory.multiply(
			new Matrix3d[] { TransformUtil.flipMatrix3d, matrix, TransformUtil.flipMatrix3d }
		);
	}

	public static Matrix4dExt 
	sandwichMatrix4dAlt(Matrix4dExt matrix)
	{
		return MatrixFactory.multiply(
			new Matrix4dExt[] { TransformUtil.flipMatrix4dCopy, matrix, TransformUtil.flipMatrix4d }
		);
	}
	
	public static Transform 
	sandwichMatrix4fAlt(Transform matrix)
	{
		return MatrixFactory.multiply(
			new Transform[] { TransformUtil.flipMatrix4fCopy, matrix, TransformUtil.flipMatrix4f }
		);
	}
	
	public static Matrix3f 
	sandwichMatrix3fAlt(Matrix3f matrix)
	{
		return MatrixFactory.multiply(
			new Matrix3f[] { TransformUtil.flipMatrix3fCopy, matrix, TransformUtil.flipMatrix3f }
		);
	}
	
	@Nullable2 
	public static Point3dExt 
	transformPoint3dE(@Nullable2 Point3dExt point)
	{ if (point != null) flipMatrix4dCopy.transform(point); return point; }
	
	@Nullable2 
	public static Point3dExt
	transformPoint3dA(@Nullable2 Point3dExt point)
	{ if (point != null) flipMatrix4d.transform(point); return point; }
	
	@Nullable2 
	public static Point3fExt
	transformPoint3fE(@Nullable2 Point3fExt point)
	{ if (point != null) flipMatrix4fCopy.transform(point); return point; }
	
	@Nullable2 
	public static Point3fExt 
	transformPoint3fA(@Nullable2 Point3fExt point)
	{ if (point != null) flipMatrix4f.transform(point); return point; }
	
	public static Vector3dExt 
	newVector3dE(double x, double y, double z)
	{ 
		Vector3dExt result = new Vector3dExt(x, y, z); 
		flipMatrix4dCopy.transform(result); 
		return result;
	}
	
	public static Vector3dExt 
	newVector3dA(double x, double y, double z)
	{ 
		Vector3dExt result = new Vector3dExt(x, y, z); 
		flipMatrix4d.transform(result); 
		return result;
	}
	
	@Nullable2 
	public static Vector3dExt
	transformVector3dE(@Nullable2 Vector3dExt vector)
	{ if (vector != null) flipMatrix4dCopy.transform(vector); return vector; }
	
	@Nullable2 
	public static Vector3dExt 
	transformVector3dA(@Nullable2 Vector3dExt vector)
	{ if (vector != null) flipMatrix4d.transform(vector); return vector; }
	
	@Nullable2 
	public static Vector3fExt 
	transformVector3fE(@Nullable2 Vector3fExt vector)
	{ if (vector != null) flipMatrix4fCopy.transform(vector); return vector; }
	
	@Nullable2 
	public static Vector3fExt
	transformVector3fA(@Nullable2 Vector3fExt vector)
	{ if (vector != null) flipMatrix4f.transform(vector); return vector; }
	
	
	@Nullable2 
	public static Point3dExt
	copyTransformPoint3dE(@Nullable2 Point3dExt point)
	{ 
		return (point == null) ? null : TransformUtil.transformPoint3dE(
			new Point3dExt(point)
		); 
	}
	
	@Nullable2 
	public static Point3dExt 
	copyTransformPoint3dA(@Nullable2 Point3dExt point)
	{ 
		return (point == null) ? null : TransformUtil.transformPoint3dA(
			new Point3dExt(point)
		); 
	}
	
	@Nullable2 
	public static Point3fExt 
	copyTransformPoint3fE(@Nullable2 Point3fExt point)
	{ 
		return (point == null) ? null : TransformUtil.transformPoint3fE(
			new Point3fExt(point)
		);
	}
	
	@Nullable2 
	public static Point3fExt 
	copyTransformPoint3fA(@Nullable2 Point3fExt point)
	{ 
		return (point == null) ? null : TransformUtil.transformPoint3fA(
			new Point3fExt(point)
		);
	}
	
	@Nullable2 
	public static Vector3dExt 
	copyTransformVector3dE(@Nullable2 Vector3dExt vector)
	{ 
		return (vector == null) ? null : TransformUtil.transformVector3dE(
			new Vector3dExt(vector)
		);
	}
	
	@Nullable2 
	public static Vector3dExt 
	copyTransformVector3dA(@Nullable2 Vector3dExt vector)
	{ 
		return (vector == null) ? null : TransformUtil.transformVector3dA(
			new Vector3dExt(vector)
		);
	}
	
	@Nullable2 
	public static Vector3fExt
	copyTransformVector3fE(@Nullable2 Vector3fExt vector)
	{ 
		return (vector == null) ? null : TransformUtil.transformVector3fE(
			new Vector3fExt(vector)
		);
	}
	
	@Nullable2 
	public static Vector3fExt
	copyTransformVector3fA(@Nullable2 Vector3fExt vector)
	{ 
		return (vector == null) ? null : TransformUtil.transformVector3fA(
			new Vector3fExt( vector )
		);
	}
	
	
	@Nullable2 
	public static Matrix4dExt 
	copyMultiplyMatrix4d(@Nullable2 Matrix4dExt matrix)
	{ 
		if ( matrix == null ) return null;
		Matrix4dExt result = new Matrix4dExt( flipMatrix4d );
		result.mul( matrix );
		return result;
	}
	
	
	@Nullable2
	public static Matrix4dExt 
	copyMultiplyMatrix4dAlt(@Nullable2 Matrix4dExt matrix)
	{ 
		if ( matrix == null ) return null;
		Matrix4dExt result = new Matrix4dExt( flipMatrix4dCopy );
		result.mul( matrix );
		return result;
	}
	
	
	@Nullable2 
	public static Transform 
	copyMultiplyMatrix4f(@Nullable2 Transform matrix)
	{ 
		if ( matrix == null ) return null;
		Transform result = new Transform( flipMatrix4f );
		result.mul( matrix );
		return result;
	}
	
	
	@Nullable2 
	public static Transform 
	copyMultiplyMatrix4fAlt(@Nullable2 Transform matrix)
	{ 
		if ( matrix == null ) return null;
		Transform result = new Transform( flipMatrix4fCopy );
		result.mul( matrix );
		return result;
	}
	
	
	public static Vector3dExt 
	rotateVector3dE(@NonNull Vector3dExt direction)
	{
		Matrix4dExt m = MatrixFactory.newMatrix4d();
		m.setRotation( MatrixFactory.rotationFrom( direction ) );
		m = TransformUtil.sandwichMatrix4d( m );
		return MatrixFactory.vectorFrom( m );
	}
	
	
	public static Vector3dExt 
	rotateVector3dA(Vector3dExt direct)
	{
		Matrix4dExt m = MatrixFactory.newMatrix4d();
		m.setRotation( MatrixFactory.rotationFrom( direct ) );
		m = TransformUtil.sandwichMatrix4dAlt( m );
		return MatrixFactory.vectorFrom( m );
	}

	public static ClickEvent 
	applyOperation(PropertyKey key, ClickEvent value, AppConfig configLoc, FileFormat fmtConfig) 
	{
		if (value == null) return null;
		
		switch (key.getType()) 
		{
		case POSITION3: return AppConfig.importValue( value.toPoint(), configLoc, fmtConfig );
		case DISPLACEMENT3:
		case DIRECTION3: return AppConfig.importValue( value.toVector(), configLoc, fmtConfig );
		case ANGLE3: return AppConfig.importValue( value.toVector(), configLoc, fmtConfig, true );
		case POSITION3_INVARIANT: return transformPoint3dE( value.toPoint() );
		case DISPLACEMENT3_INVARIANT:
		case DIRECTION3_INVARIANT: return transformVector3dE( value.toVector() );
		case ANGLE3_INVARIANT: return new Vector3dExt( Locator2.importAngles( value.toVector() ) );
		default: return value;
		}
    }
    
    @Nullable2
    public static ClickEvent 
    applyFormattedOperation(@Nullable2 ClickEvent value, AppConfig configLoc, PropertyType type) 
    {
		if (value == null) return null;
		
		switch (type) 
		{
		case POSITION3: return AppConfig.exportValue(value.toPoint(), null, configLoc); 
		case DISPLACEMENT3:
		case DIRECTION3: return AppConfig.exportValue(value.toVector(), null, configLoc);
		case ANGLE3: return AppConfig.exportValue(value.toVector(), null, configLoc, true);
		case POSITION3_INVARIANT: return transformPoint3dA(value.toPoint());
		case DISPLACEMENT3_INVARIANT:
		case DIRECTION3_INVARIANT: return transformVector3dA(value.toVector());
		case ANGLE3_INVARIANT: return new Vector3dExt(Locator2.exportAngles(value.toVector()));
		case DISPLACEMENT3_LITERAL: 
		case DISPLACEMENT2_LITERAL: 
		case TUPLE2_LITERAL:
		case TUPLE2_INT: return value;
		default: break;
        }
		
		Log.logger.debug(labels[16] + type);
		return value;
    }
    
	
    protected static Tuple 
    buildWithProperties(Tuple value, boolean debugFlag, Context3 context, PropertyType type, PropertyKey baseKey) 
    {
		Tuple result = (!debugFlag) ? value.toVector() 
			: TransformUtil.applyFormattedOperation( value, AppContext4.getConfigFor(context), type ).toVector();
		
    	Anchor anchor = baseKey.getAttribute(Anchor.class);
		
		// an anchor attribute takes precedence over the coordinate system one
		if ( anchor != null ) {
			switch ( anchor ) {
			case AXISX: result.flip(); break;
			default: break;
			}
			return result;
		}

		CoordinateSystem system = baseKey.getAttribute(CoordinateSystem.class);
		
		if ( system != null ) switch ( system ) {
    	case CS_AXISX: result.flip(); break;
		default: break;
		}

    	return result;
    }
	
    public static Point3dExt
    transformedCopyPoint3d(Point3dExt tuple, Matrix4dExt transform) 
    { 
    	Point3dExt result = new Point3dExt(tuple);
    	if (transform != null) transform.transform(result);
    	return result;
    }
    
    public static Point3dExt 
    transformedCopyPoint3f(Point3fExt tuple, Matrix4dExt transform) 
    { 
    	Point3dExt result = new Point3dExt(tuple);
    	if (transform != null) transform.transform(result);
    	return result;
    }

	public static Point3dExt 
	flattenVector3d(Point3dExt direct) { return new Point3dExt( direct.x, direct.z, 1.0);}
	
	public static Point3fExt 
	flattenVector3f(Point3fExt direct) { return new Point3fExt( direct.x, direct.z, 1.0f);}
	
	public static Vector3dExt 
	flattenVector3dY(Vector3dExt direct) { return new Vector3dExt( direct.x, direct.z, 0.0);}
	
	public static Vector3fExt 
	flattenVector3fY(Vector3fExt direct) { return new Vector3fExt( direct.x, direct.z, 0.0f);}
	
	public static Point3dExt 
	projectXZ3d(Point3dExt direct) { return new Point3dExt( direct.x, 0.0, direct.y);}
	
	public static Point3fExt 
	projectXZ3f(Point3fExt direct) { return new Point3fExt( direct.x, 0.0f, direct.y);}
	
	/** Builds a transform from a direction given in degrees, an up vector, a position and an offset. */
	public static Matrix4dExt 
	buildTransformChain(
		boolean translate, 
		Point3dExt position,
		Vector3dExt offset,
		Vector3dExt direction, 
		Vector3dExt up, 
		Material3 material,
		FileFormat nativeFmt,
		FileFormat targetFmt
	) {
		Matrix4dExt result = MatrixFactory.newMatrix4d();
		Matrix4dExt m = MatrixFactory.multiply(new Matrix4dExt[] { rotationFromDirection( toRadiansVector( direction ) ), result });
		MatrixFactory.orient(m, up);
		FileFormat env = Registry2.getInstance().getDefaultFormat();
		Point3dExt groundPoint = AppConfig.exportValue( position, env, material );
		MatrixFactory.translate(m, (Tuple3) groundPoint);
		applyTranslation( m, env, material, offset, translate ? groundPoint : null );
		applyTranslationPair( m, nativeFmt, targetFmt );
		return m;
	}
	
	public static Matrix4dExt 
	scaleAndComposeMatrix4d(double scale, Matrix4dExt m1, Matrix4dExt m2, Matrix4dExt m3)
	{ 
		Matrix4dExt scaler = null;
		if ( scale != 1.0) {
			scaler = MatrixFactory.newMatrix4d(); scaler.setScale( scale );
		}
		return MatrixFactory.multiply(new Matrix4dExt[] { m3, m2, m1, scaler });
	}
	
	
	public static Matrix4dExt 
	invertMatrix4d(Matrix4dExt matrix)
	{
		if (matrix == null) return null;
		Matrix4dExt result = new Matrix4dExt( matrix );
		result.invert();
		return result;
	}
	
	public static void 
	applyTranslationPair(Matrix4dExt groundTransform, FileFormat nativeFmt, FileFormat targetFmt)
	{
		Matrix4dExt preTrans = FileFormat.between( nativeFmt, targetFmt );
		groundTransform.set( MatrixFactory.multiply( new Matrix4dExt[] { preTrans, groundTransform } ) );
	}

	public static Matrix4dExt
	rotationFromDirection(Vector3dExt city)
	{ 
		Matrix4dExt result = MatrixFactory.rotationBetween( MatrixFactory.defaultAxis(), city );
		return result;
	}
	
	
	/** Converts degrees to radians in place and flips the result. */
	public static Vector3dExt
	toRadiansVector(Vector3dExt angles3)
	{
		angles3.scale( Math.PI/180.0 );
		transformVector3dA( angles3 );
		return angles3;
	}
	
	
	private static void 
	applyTranslation(Matrix4dExt transform, FileFormat baseOps, AppConfig configLoc, 
		Vector3dExt origin, Point3dExt pivot
	) {
		Vector3dExt displacement = new Vector3dExt();
		
		if ( pivot != null ) {
			Point3dExt end = AppConfig.exportValue( origin.x, origin.y, origin.z, baseOps, configLoc );
			displacement.set( end.x-pivot.x, end.y-pivot.y, end.z-pivot.z );
		} else
			displacement = AppConfig.exportValue( origin, baseOps, configLoc );
		Vector3dExt surfTransVec = new Vector3dExt();
		transform.get( surfTransVec );
		surfTransVec.add( displacement );
		transform.setTranslation( surfTransVec );
	}
	
	
	public static Vector3dExt
	parseAxisName(String dirName)
	{
		if (dirName == null) return null;
		
		String upper = dirName.toUpperCase();
		switch (upper.hashCode()) {
		case 68: if (upper.equals("")) return new Vector3dExt(0.0, 0.0, -1.0); break;
		case 69: if (upper.equals("")) return new Vector3dExt(1.0, 0.0, 0.0); break;
		case 78: if (upper.equals("")) return new Vector3dExt(0.0, 1.0, 0.0); break;
		case 83: if (upper.equals("")) return new Vector3dExt(0.0, -1.0, 0.0); break;
		case 85: if (upper.equals("")) return new Vector3dExt(0.0, 0.0, 1.0); break;
		case 87: if (upper.equals("")) return new Vector3dExt(-1.0, 0.0, 0.0); break;
		case 88: if (upper.equals("")) return new Vector3dExt(1.0, 0.0, 0.0); break;
		case 89: if (upper.equals("")) return new Vector3dExt(0.0, 1.0, 0.0); break;
		case 90: if (upper.equals("")) return new Vector3dExt(0.0, 0.0, 1.0); break;
		default: break;
		}
		Log.logger.error(String.format(labels[14], dirName));
		return null;
	}
	
	
	public static Point3dExt
	parseVector3d(String value)
	{
		if (value == null) return null;
		
		String[] segs = value.split(" ");
		Point3dExt result = new Point3dExt();
		
		for (int i = 0; i < segs.length; i += 2) {
			Measure m = Measure.parse(segs[i+1]);
			double distance = m.to(UnitSystem.METRE).doubleValue();
			
			String axis = segs[i].toUpperCase();
			switch (axis.hashCode()) {
			case 69: if (axis.equals("")) { result.x = distance; continue; } break;
			case 87: if (axis.equals("")) { result.x = -distance; continue; } break;
			case 78: if (axis.equals("")) { result.y = distance; continue; } break;
			case 83: if (axis.equals("")) { result.y = -distance; continue; } break;
			case 85: if (axis.equals("")) { result.z = distance; continue; } break;
			case 68: if (axis.equals("")) { result.z = -distance; continue; } break;
			default: break;
			}
			Log.logger.error(String.format(labels[20], value));
			return null;
		}
		return result;
	}
	
	public static Matrix3f
	parseMatrix3f(String[] args)
	{
		Vector3dExt vecs[] = new Vector3dExt[2];
		AxisIndex axisIndex[] = new AxisIndex[2];
		AxisMapping map = new AxisMapping();
		
		for (int i = 0; i < args.length; i++) {
			String axis[] = args[i].split(labels[4]);
			String seg[] = axis[1].split(" ");
			Vector3dExt temp;
			
			if (seg.length == 1) {
				temp = parseAxisName(seg[0]);
			} else {
				Vector3dExt refVect = parseAxisName(seg[0]);
				temp = new Vector3dExt(refVect);
				
				for (int j = 1; j < seg.length-1; j += 2) {
					double distance = Geometry2.toRadians( Double.parseDouble(seg[j]) );
					Vector3dExt dir = parseAxisName(seg[j+1]);
					temp = MatrixFactory.rotate(temp, dir, distance);
				}
			}
			
			String axisName = axis[0];
			switch (axisName.hashCode()) {
			case 89:
				axisIndex[i] = axisName.equals("") ? AxisIndex.V : AxisIndex.U; break;
			case 90:
				axisIndex[i] = axisName.equals("") ? AxisIndex.W : AxisIndex.U; break;
			default:
				axisIndex[i] = AxisIndex.U; break;
			}
			
			map.swapSlot(axisIndex[i], (i == 0) ? AxisPrecedence.PRIMARY : AxisPrecedence.SECONDARY);
			vecs[i] = temp;
		}
		
		Bounds2 box = new Bounds2();
		
		for (int i = 0; i < 2; i++) {
			box.addAxis( new Vector3fExt( vecs[i]), axisIndex[i], map.getSlots() );
		}
		
		return MatrixFactory.toMatrix3f( new Matrix3f(), box.getRotation() );
	}
	
	
	public static Point3dExt
	parseVector3dFlip(String value, boolean negate)
	{
		Point3dExt result = parseVector3d(value);
		if (negate) transformPoint3dA( result );
		return result;
	}

	
	public static boolean
	parseRotationInto(String value, Transform rotation, boolean flip)
	{ 
		String[] segs = value.split(labels[19]);
		Matrix3f rotationRot = parseMatrix3f( segs );
		if (flip) rotationRot = TransformUtil.sandwichMatrix3f(rotationRot);
		MatrixFactory.setRotation(rotation, rotationRot); 
		return true;
	}
	
	
	/** Format matrix into a human readable rotation-around-axis form.
	 * @see #formatMatrix4fFull(Transform, boolean, boolean)
	 */
	@Nullable2
	public static String 
	formatMatrix4f(@Nullable2 Transform transform, boolean invariant) 
	{ 
		return TransformUtil.formatMatrix4fFull(transform, invariant, true); 
	}
	
	
	/** Format the rotation part of the matrix into a human readable rotation-around-axis form.
	 * @see #formatMatrix3fFull(Matrix3f, boolean, boolean)
	 */
	@Nullable2
	public static String 
	formatMatrix4fFull(@Nullable2 Transform transform, boolean invariant, boolean fondleInput) 
	{ 
		if (transform == null) return null;
		Matrix3f rot = new Matrix3f();
		transform.getRotationScale(rot);
		return formatMatrix3fFull(rot, invariant, fondleInput);
	}
	
	
	/** @see #formatMatrix3fFull(Matrix3f, boolean, boolean) */
	@Nullable2
	public static String
	formatMatrix3f(@Nullable2 Matrix3f rotation, boolean invariant)
	{ 
		return TransformUtil.formatMatrix3fFull(rotation, invariant, true); 
	}
	
	
	/** Formats the columns of the rotation as axis directions; the third column only if {@code readable}. */
	public static String 
    formatMatrix3fFull(@Nullable2 Matrix3f rotation, boolean invariant, boolean readable) 
    {
		if (rotation == null) return null;
		
		if (invariant) rotation = sandwichMatrix3fAlt(rotation);
		
		Vector3dExt col0 = Geometry2.direction(0.0, 0.0, 0.0, rotation.m00, rotation.m10, rotation.m20);
		Vector3dExt col1 = Geometry2.direction(0.0, 0.0, 0.0, rotation.m01, rotation.m11, rotation.m21);
		Vector3dExt col2 = Geometry2.direction(0.0, 0.0, 0.0, rotation.m02, rotation.m12, rotation.m22);
		
		String string = labels[5] + formatVector3d(col0);
		string += labels[15]  + labels[11] + formatVector3d( col1 );
		if (readable) string += labels[0] + formatVector3d( col2 );
		
		return string;
    }

	/** Turn the axis direction vector into a rotation-around-axis form. */
	public static String 
	formatVector3d(Vector3dExt axis) 
	{
		if (axis == null) return null;
		
		return formatAxisAngle( axis.x, axis.y, axis.z );
	}
	
	
	/** Describes a direction as rotations around axes, using the first component whose angle is at 
	 * most 45 degrees. Angles are rounded to four decimals.
	 */
	public static String 
	formatAxisAngle(double x, double y, double z) {
		
		if (Math.abs( x ) < Constants2.EPSILON) return formatAxisDirection(
			y, z, "", "", "", ""
		); else 
		if (Math.abs( y ) < Constants2.EPSILON) return formatAxisDirection(
			x, z, "", "", "", ""
		); else 
		if (Math.abs( z ) < Constants2.EPSILON) return formatAxisDirection(
			x, y, "", "", "", "" 
		);

		double smallestAngleFactor = 10000;
		
		for (int axis = 0; axis < 3; axis++) {
			double norm = (axis == 0) ? x : (axis == 1) ? y : z;
			double angle = asin(abs( norm ));
			if (angle > PI/4.0) continue;
			String str = formatAxisDirection(
				(axis == 0) ? y : (axis == 1) ? z : x,
				(axis == 0) ? z : (axis == 1) ? x : y,
				(axis == 0) ? "" : (axis == 1) ? "" : "",
				(axis == 0) ? "" : (axis == 1) ? "" : "",
				(axis == 0) ? "" : (axis == 1) ? "" : "",
				(axis == 0) ? "" : (axis == 1) ? "" : ""
			);
			String posFirst = (axis == 0) ? "" : (axis == 1) ? "" : "";
			String negFirst = (axis == 0) ? "" : (axis == 1) ? "" : "";
			
			double angleAlt = Geometry2.toDegrees( angle );
			
			angleAlt = round( angleAlt*smallestAngleFactor )/smallestAngleFactor;
			if (angleAlt == 0.0) return str;
			return str + " " + angleAlt + " " + ((norm < 0.0) ? negFirst : posFirst);
		}
		
		Log.logger.error(labels[7] + x + " " + y + " " + z);
		return null;
	}
	
	
	public static String 
	formatAxisDirection(double firstDir, double secondDir, 
		String posFirst, String negFirst, String posSecond, String negSecond
	) {
		double normLength = sqrt(firstDir*firstDir + secondDir*secondDir);
		if (normLength == 0.0) return null;
		
		firstDir /= normLength; secondDir /= normLength;
		
		String firstSignString[] = { negFirst, negSecond, posFirst, posSecond };
		int firstSign[] = { (firstDir > 0.0) ? 0 : 2, (secondDir > 0.0) ? 1 : 3 };
		double absDir[] = { abs( firstDir ), abs( secondDir ) };
		int majorDir = (Math.abs( secondDir ) > Math.abs( firstDir )) ? 1 : 0;
		
		String firstOp = firstSignString[ firstSign[ majorDir ] ];
		String secondOp = firstSignString[ firstSign[ (majorDir+1)%2 ] ];
		
		
		double angle = acos(absDir[majorDir]);
		double angleFactor = 10000;
		double roundAngle = round( Geometry2.toDegrees( angle )*angleFactor )/angleFactor;
		if (roundAngle == 0.0) return firstOp; // no need to suffix second sign if rotation so small
		return ((firstOp != null) ? firstOp + " " : "") + roundAngle + " " + secondOp;
	}
	

	public static void main(String[] args) 
	{
		Path path = Paths.get( labels[9] );
		
		File file = path.toFile();
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbf.newDocumentBuilder();
			doc = dBuilder.parse(file);
		} catch (ParserConfigurationException | SAXException | IOException ex) { Log.logger.debug(Log.describe(ex)); return; }

		if (doc == null) return;
		
		doc.getDocumentElement().normalize();
		
		NodeList machs = doc.getDocumentElement().getElementsByTagName( labels[10]);
		
		if (machs == null || machs.getLength() == 0) return;
		
		
		for (int k = 0; k < machs.getLength(); k++) {
			
			Element mach = (Element)machs.item( k );
			String name = XmlUtils.getString( mach, labels[2]);
			String rot = XmlUtils.findString( mach, labels[18]);
			if (rot == null) continue;
			String parts[] = rot.split(" ");
			String matrix = "";
			
			for (String elem: parts) { 
				if (elem == "") continue;
				matrix += ((matrix == "") || matrix.endsWith( " ") ? "" : " " ) + elem; 
			}
			
			matrix.trim();
			
			Vector3dExt viewAxis = null;
			Vector3dExt upAxis = null;
			Vector3dExt groundVec = null;
			
			String groundStr = XmlUtils.findString( mach, labels[3]);
			
			if (groundStr != null) {
				String[] dims = groundStr.split( " ");
				double x1 = Double.parseDouble( dims[0].trim());
				double y1 = Double.parseDouble( dims[1].trim());
				double z1 = Double.parseDouble( dims[2].trim());
				groundVec = new Vector3dExt( x1, y1, z1 );
				groundVec.normalize();
			}
			
			
			String viewStr = XmlUtils.findString( mach, labels[1]);
			
			if (viewStr != null) {
				String[] dims = viewStr.split( " ");
				double x1 = Double.parseDouble( dims[0].trim());
				double y1 = Double.parseDouble( dims[1].trim());
				double z1 = Double.parseDouble( dims[2].trim());
				viewAxis = new Vector3dExt( x1, y1, z1 );
				viewAxis.normalize();
			}
			
			String upStr = XmlUtils.findString( mach, labels[12]);
			
			if (upStr != null) {
				String[] dims = upStr.split( " ");
				double x1 = Double.parseDouble( dims[0].trim());
				double y1 = Double.parseDouble( dims[1].trim());
				double z1 = Double.parseDouble( dims[2].trim());
				upAxis = new Vector3dExt( x1, y1, z1 );
				upAxis.normalize();
			}
			
			if (
				(viewAxis != null) 
				&& (upAxis != null) 
				&& (groundVec != null)
			) {
				Transform groundTransform = MatrixFactory.buildFrame( 
					new Point3dExt(), groundVec, viewAxis, upAxis
				);
				
				String gMatStr = formatMatrix4f(groundTransform, false);
				Log.logger.debug(labels[8] + name);
				Log.logger.debug( labels[17] + matrix);
				Log.logger.debug(labels[13] + gMatStr);
				Transform matLD = MatrixFactory.newMatrix4f();
				parseRotationInto(matrix, matLD, false);
				gMatStr = formatMatrix4f(matLD, false);  
				Log.logger.debug(labels[6] + gMatStr);
			}
		}
	}
	
	private static final String
	labels[] = new String[21];
	
	// Decodes the label table from two packed strings of length-prefixed chunks.
	static {
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\n';
		int key = 13;
		int index = -1;
		boolean lastPart = false;
		
		while (true) {
			index++;
			char chars[] = packed.substring( index, index+chunkLength ).toCharArray();
			
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0: mask = 90; break;
				case 1: mask = 27; break;
				case 2: mask = 20; break;
				case 3: mask = 110; break;
				case 4: mask = 20; break;
				case 5: mask = 12; break;
				default: mask = 4; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			
			labels[count++] = new String(chars).intern();
			
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt( index );
				continue;
			}
			if (lastPart) break;
			
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			index = -1;
			key = 51;
			lastPart = true;
		}
	}
}
