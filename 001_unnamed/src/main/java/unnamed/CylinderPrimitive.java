/*
 * Turns a cylinder primitive into a scene entity and, separately, builds a triangle-ready mesh for
 * an open or capped cylinder. createShape reads the radius and thickness fields together with the
 * inherited transform to place the axis endpoints and width of a new Entity3. buildCylinderMesh is
 * static and independent of instance state. The class's string table is filled by the static
 * initializer before any constructor runs.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.vecmath.Tuple3f;

public class CylinderPrimitive extends Primitive {

	public double radius;
	public double thickness;
	
	/**
	 * Filled once by the static initializer; the constructor and the error log read entries from
	 * it.
	 */
	private static final String[] strings;
	
	public CylinderPrimitive(StringListStore customOpt) {
		super(strings[1], customOpt);
		
	}
	
	@Override
	protected Entity2 createShape(boolean shape, AppContext3 args, Geometry2 gm, boolean material,
			boolean ignore) {
		
		// Assigned right after construction, so a failure in later setup still returns the partly
		// set up entity; null comes back only if the Entity3 constructor throws.
		Entity3 shape1 = null;
		try {
			Entity3 local_shape = new Entity3(args, gm);
			shape1 = local_shape;
			try {
				// A zero thickness becomes 1e-6 so the two axis endpoints never coincide.
				if (thickness == 0) {
					thickness = 1e-6;
				}
			} catch (Exception exception) {
				// toException returns its argument unchanged, so this rethrow lands in the outer
				// catch and is logged there.
				throw toException(exception);
			}

			//axis endpoints and radius, moved by the primitive's transform
			Vector3Ext start = new Vector3Ext(radius, 0, 0);
			transform.transform(start);
			Point3dExt up_start = new Point3dExt(0, 0, -thickness/2);
			transform.transform(up_start);
			Point3dExt up_end = new Point3dExt(0, 0, thickness/2);
			transform.transform(up_end);
			// The width passed is half the length of the transformed radius vector; with an
			// identity transform and radius 2 it is 1.
			local_shape.setEndpoints(up_start, up_end, 0.5*start.length());
			
			
			if(material)
				local_shape.applyMaterial();
		} catch (Exception exception) {
			Log.Logs.error(strings[0]);
		}
		return shape1;
	}

	@Deprecated
	public static Mesh buildCylinderMesh(final float thickness, final float length, int segments, boolean[] closed) {
		List<Point3> cylinder = CircleTables.sampleCircle(segments);
		List<Point3fExt> cylinder_bottom = new ArrayList<Point3fExt>();
		List<Point3fExt> cylinder_top = new ArrayList<Point3fExt>();
		for(Iterator<Point3> i=cylinder.iterator(); i.hasNext();) {
			Point3 u = i.next();
			cylinder_bottom.add(new Point3fExt(thickness*u.x, -0.5f*length, thickness*u.y));
			cylinder_top.add(new Point3fExt(thickness*u.x, 0.5f*length, thickness*u.y));
		}
		Point3fExt axis_down = new Point3fExt(0, -0.5f*length, 0);
		// Positions 0 to segments-1 hold side normals, segments holds (0,1,0) and segments+1 holds
		// (0,-1,0).
		Normal[] normals = new Normal[segments+2];
		int normal_idx = 0;
		for(Iterator<Point3fExt> i=cylinder_bottom.iterator(); i.hasNext();) {
			normals[normal_idx++] = VectorMath.crossNormal(axis_down, i.next());
			
		}
		normals[segments] = new Normal(0, 1, 0);
		normals[segments+1] = new Normal(0, -1, 0);
		
		// Top ring at y = length/2 fills indices 0 to segments-1; bottom ring at y = -length/2
		// fills segments to 2*segments-1.
		Point3dExt[] vertices = new Point3dExt[2*segments];
		for(int i=0; i<segments; i++) {
			vertices[i] = new Point3dExt((Tuple3f) cylinder_top.get(i));
			vertices[segments + i] = new Point3dExt((Tuple3f) cylinder_bottom.get(i));
		}
		
		Mesh mc = new Mesh(null);
		mc.vertices = vertices;
		mc.normals = normals;
		mc.shapes = new ArrayList<>();
		Shape3 mp = new Shape3("");
		mc.shapes.add(mp);
		// Each side quad wraps with modulo; for segments=4 and i=3 it uses vertices 3, 0, 4, 7.
		for(int i=0; i<segments; i++) {
			IndexedShape face = new IndexedShape();
			mp.addItem(face);
			face.addVertexIndex(i);
			face.addTexIndex(i);
			face.addVertexIndex((i+1)%segments);
			face.addTexIndex((i+1)%segments);
			face.addVertexIndex(segments + (i+1)%segments);
			face.addTexIndex((i+1)%segments);
			face.addVertexIndex(segments + i);
			face.addTexIndex(i);
		}
		
		boolean top = true;
		// A null closed array draws both caps.
		if(closed!=null) {
			top = closed[0];
		}
		boolean bot = true;
		if(closed!=null) {
			bot = closed[1];
		}
		
		{
			// closed[0] caps the ring at y = -length/2 with tex index segments+1, the position of
			// the (0,-1,0) normal.
			if(top) {
				IndexedShape cplTop = new IndexedShape();
				mp.addItem(cplTop);
				for(int i=0; i<segments; i++) {
					cplTop.addVertexIndex(segments+i);
					cplTop.addTexIndex(segments + 1);
				}
			}
			
			// closed[1] caps the ring at y = length/2, walking it in reverse with tex index
			// segments.
			if(bot) {
				IndexedShape cplBot = new IndexedShape();
				mp.addItem(cplBot);
				for(int i=0; i<segments; i++) {
					cplBot.addVertexIndex(segments-1-i);
					cplBot.addTexIndex(segments);
				}
			}
		}
		
		mc.finish();
		
		return mc;
		
	}
	
	private static Exception toException(Exception a) {
		return a;
	}
	
	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '4';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 41;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 58;
					break;
				case 4:
					key = 26;
					break;
				case 5:
					key = 117;
					break;
				default:
					key = 39;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (79 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
