/*
 * Holds public fields and no logic: bounds corners, colour vectors, a radius, light, up, target,
 * centre and scale points, an IntPoint rotation, and integer width and height, each null or zero
 * until assigned.
 */
package unnamed;

import geometry.IntPoint;
import geometry.Point3dExt;
import geometry.Vector3dExt;

public class SceneParams {
	public Point3dExt minBounds;
	public Point3dExt maxBounds;
	public Vector3dExt ambientColor;
	public Vector3dExt diffuseColor;
	public double radius;
	public Point3dExt lightPosition;
	public Point3dExt lightDirection;
	public Point3dExt upVector;
	public Point3dExt targetPoint;	
	public Point3dExt centerPoint;
	public Point3dExt scaleVector;
	public IntPoint rotation;
	public Vector3dExt emissiveColor;
	public Vector3dExt specularColor;
	public int width;
	public int height;
}
