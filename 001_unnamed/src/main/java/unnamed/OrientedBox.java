package unnamed;

import geometry.Axis;
import geometry.Matrix4dExt;
import geometry.Point2;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import org.jogamp.java3d.Group;
import org.jogamp.java3d.Shape3D;

public class OrientedBox {
/*  Oriented bounding box whose edges follow the axes of a shape's projector  */

	public Point3dExt nearPoint;
	public Point3dExt farPoint;
	public Point3dExt nearCornerA;
	public Point3dExt nearCornerB;
	public Point3dExt nearCornerC;
	public Point3dExt farCornerA;
	public Point3dExt farCornerB;
	public Point3dExt farCornerC;
	public boolean ready = false; // set once the constructor has computed the corners
	public Projector source;
	private static final String[] STRINGS;

	// builds the string table from the encoded data
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000b';
		int pos = -1;
		while (true) {
			decoded[count++] = decode(data.substring(++pos, pos + chunkLength), 115);
			if ((pos += chunkLength) >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		data = "";
		dataLength = "".length();
		chunkLength = '\u0006';
		pos = -1;
		while (true) {
			decoded[count++] = decode(data.substring(++pos, pos + chunkLength), 119);
			if ((pos += chunkLength) >= dataLength)
				break;
			chunkLength = data.charAt(pos);
		}
		STRINGS = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 65;
					break;
				default:
					mask = 56;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	* Builds the box from the two extremes of the shape's bounding box and the three axes of the shape's projector,
	* transformed by the shape's model matrix. The box is only built when the shape has a projector of type 2.
	*/
	public OrientedBox(AbstractShape modelComponent){
		if (modelComponent.hasProjector() == false || modelComponent.getProjectorType() != 2) return;

		source = SelectionManager.createBinding((Projector3) modelComponent.getProjector());

		// direction vectors of the projector
		Vector3Ext vX = new Vector3Ext(source.getAxisX());
		Vector3Ext vY = new Vector3Ext(source.getAxisY());
		Vector3Ext vZ = new Vector3Ext(source.getAxisZ());

		// transform vectors by the shape's model matrix
		Matrix4dExt m = new Matrix4dExt(modelComponent.getModelMatrix());
		m.transform(vX); m.transform(vY); m.transform(vZ);

		// extremes of the shape's bounding box
		List boxpoints = modelComponent.getBoundingBox()
			.getPoints(STRINGS[3], (Transform) null);
		Point3fExt tempnear = (Point3fExt) boxpoints.get(0);
		Point3fExt tempfar = (Point3fExt) boxpoints.get(1);

		if(VectorMath.project(tempnear,vY) < VectorMath.project(tempfar,vY)) {
			// swap so that nearPoint has the larger projection onto the Y axis
			tempnear = (Point3fExt) boxpoints.get(1);
			tempfar = (Point3fExt) boxpoints.get(0);
		}

		nearPoint = new Point3dExt(tempnear);
		farPoint = new Point3dExt(tempfar);
		// 3D diff vector between the near and far extremes of the box
		Vector3Ext vTemp = VectorMath.difference(nearPoint,farPoint);

		// determine each signed dimension from the dots for each axis
		double dX=VectorMath.dot((Axis)vTemp,(Axis)vX);
		double dY=VectorMath.dot((Axis)vTemp,(Axis)vY);
		double dZ=VectorMath.dot((Axis)vTemp,(Axis)vZ);

		// six corners: near/far points moved along each axis by the signed dimension
		nearCornerA = VectorMath.offset(nearPoint,vX,dX);
		nearCornerB = VectorMath.offset(nearPoint,vY,dY);
		nearCornerC = VectorMath.offset(nearPoint,vZ,dZ);
		farCornerA = VectorMath.offset(farPoint,vX,-dX);
		farCornerB = VectorMath.offset(farPoint,vY,-dY);
		farCornerC = VectorMath.offset(farPoint,vZ,-dZ);
		
		ready = true;
	}

	public void addToGroup(final Group rootGroup, Context context, String prefix, 
			final Color color, boolean b, boolean c) {
		if(!ready)
			return;
		// edges from the near and far points to their corners, the corner-to-corner edges,
		// and finally the near-far diagonal

		ViewType vmode = ViewType.VIEW3D;
		{
			if(context.getViewer()!=null)	{
				context.getViewer().updateFrustum();
			}
		}
		Shape3D s = LineDrawer.createLine(
				nearPoint.x, nearPoint.y, nearPoint.z, 
				nearCornerA.x, nearCornerA.y,nearCornerA.z, 
				color, STRINGS[2], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
		}
		s = LineDrawer.createLine(
				nearPoint.x, nearPoint.y, nearPoint.z, 
				nearCornerB.x, nearCornerB.y, nearCornerB.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
		}
				s = LineDrawer.createLine(
				nearPoint.x, nearPoint.y, nearPoint.z, 
				nearCornerC.x, nearCornerC.y, nearCornerC.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
		}
				s = LineDrawer.createLine(
				nearCornerB.x, nearCornerB.y,nearCornerB.z, 
				farCornerA.x, farCornerA.y, farCornerA.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
		}
				s = LineDrawer.createLine(
				nearCornerC.x, nearCornerC.y, nearCornerC.z, 
				farCornerA.x, farCornerA.y, farCornerA.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
		}

		s = LineDrawer.createLine(
				farPoint.x, farPoint.y, farPoint.z, 
				farCornerA.x, farCornerA.y, farCornerA.z, 
				color, STRINGS[5], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
			}

		s = LineDrawer.createLine(
				farPoint.x, farPoint.y, farPoint.z, 
				farCornerB.x, farCornerB.y, farCornerB.z, 
				color, STRINGS[0], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
			}

		s = LineDrawer.createLine(
				farPoint.x, farPoint.y, farPoint.z, 
				farCornerC.x, farCornerC.y, farCornerC.z,
				color, STRINGS[1], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
			}

		s = LineDrawer.createLine(
				farCornerB.x, farCornerB.y, farCornerB.z, 
				nearCornerA.x, nearCornerA.y, nearCornerA.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
			}

		s = LineDrawer.createLine(
				farCornerC.x, farCornerC.y, farCornerC.z, 
				nearCornerA.x, nearCornerA.y, nearCornerA.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
			}

		s = LineDrawer.createLine(
				nearCornerC.x, nearCornerC.y, nearCornerC.z, 
				farCornerB.x, farCornerB.y, farCornerB.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
			}

		s = LineDrawer.createLine(
				nearCornerB.x, nearCornerB.y, nearCornerB.z, 
				farCornerC.x, farCornerC.y, farCornerC.z, 
				color, STRINGS[4], false, 0.0f, true, 
				context, b, c, prefix);
		if (s != null) {
		 rootGroup.addChild(s);
		}

		s = LineDrawer.createLine(
				nearPoint.x, nearPoint.y, nearPoint.z, 
				farPoint.x, farPoint.y, farPoint.z, 
				color, "", 
				true, 0.0f, false, 
				context, b, c, prefix);
		if (s != null) {
			rootGroup.addChild(s);
			}
	}

	/**
	* Draws the three axes at the far point and the line from the near to the far point, after transforming the
	* points by modelMatrix if it is not null. Does nothing if the box was not built.
	* @param context
	* @param g
	* @param modelMatrix
	*/
	public void drawAxes(Context context, Graphics2D g, Matrix4dExt modelMatrix) {

		if(!ready)
			return;

		Point3dExt newnearPoint = new Point3dExt(nearPoint);
		if(modelMatrix!=null)
			modelMatrix.transform(newnearPoint);
		Point3dExt newfarPoint = new Point3dExt(farPoint);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarPoint);
		Point3dExt newfarCornerA = new Point3dExt(farCornerA);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarCornerA);
		Point3dExt newfarCornerB = new Point3dExt(farCornerB);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarCornerB);
		Point3dExt newfarCornerC = new Point3dExt(farCornerC);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarCornerC);

		GeometryUtil.drawAxisLine(newfarPoint,newfarCornerA,0.01, Color.RED, context, g, null);
		GeometryUtil.drawAxisLine(newfarPoint,newfarCornerB,0.01, Color.BLUE, context, g, null);
		GeometryUtil.drawAxisLine(newfarPoint,newfarCornerC,0.01, Color.GREEN, context, g, null);
		GeometryUtil.drawLine(newnearPoint,newfarPoint,0.01, Color.WHITE, context, g);
	}

	/**
	* Distances from the far point to its three corners, after transforming the points by modelMatrix if it is
	* not null. Returns a zero vector if the box was not built.
	* @param modelMatrix
	*/
	public Vector3Ext measureSpan(Matrix4dExt modelMatrix){

		Vector3Ext currentSpan = new Vector3Ext();

		if(!ready)
			return currentSpan;

		Point3dExt newnearPoint = new Point3dExt(nearPoint);
		if(modelMatrix!=null)
			modelMatrix.transform(newnearPoint);
		Point3dExt newfarPoint = new Point3dExt(farPoint);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarPoint);
		Point3dExt newfarCornerA = new Point3dExt(farCornerA);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarCornerA);
		Point3dExt newfarCornerB = new Point3dExt(farCornerB);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarCornerB);
		Point3dExt newfarCornerC = new Point3dExt(farCornerC);
		if(modelMatrix!=null)
			modelMatrix.transform(newfarCornerC);

		currentSpan.x = VectorMath.distance((Point2)newfarPoint,(Point2)newfarCornerA);

		// corner B gives z, corner C gives y
		currentSpan.z = VectorMath.distance((Point2)newfarPoint,(Point2)newfarCornerB);
		currentSpan.y = VectorMath.distance((Point2)newfarPoint,(Point2)newfarCornerC);

		return currentSpan;
	}


}
