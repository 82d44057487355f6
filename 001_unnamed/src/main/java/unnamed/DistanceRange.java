package unnamed;

import annotations.NonNull;
import geometry.Point3dExt;
import geometry.Vector3Ext;

/**
 * Signed distances along an axis, measured from an anchor point, to the near and far side of the bounding sphere
 * of a bounding box, together with the size ratios derived from them.
 */
public class DistanceRange{
	//the ratios are computed from the absolute distances.
	private double minRatio, maxRatio;
	private double minDistance, maxDistance;
	
	public double getMinDistance() {
		return this.minDistance;
	}

	public double getMaxDistance() {
		return maxDistance;
	}

	public double getSpan(){
		return 2 * Math.max(this.minRatio, this.maxRatio);
	}
	
	public DistanceRange(
			Point3dExt anchor, Vector3Ext axis, @NonNull BoundingBox2 bnds, 
			double cylinderRadius
			){
		double projectedRadius = bnds.getRadius();
		
		Point3dExt center = bnds.getCenter();
		
		double dist = VectorMath.dot(center.x - anchor.x, center.y - anchor.y, center.z - anchor.z,
				axis.x, axis.y, axis.z);
				
		this.minDistance = dist - projectedRadius;
		if(Math.abs(this.minDistance) < Tolerances.EPSILON)
			this.minDistance = Tolerances.EPSILON;
		this.maxDistance = dist + projectedRadius;
		if(Math.abs(this.maxDistance) < Tolerances.EPSILON)
			this.maxDistance = Tolerances.EPSILON;

		this.minRatio = cylinderRadius *  0.5 / Math.abs(this.minDistance);
		this.maxRatio = cylinderRadius * 0.5 / Math.abs(this.maxDistance);
	}
}
