package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;
import geometry.Vector3dExt;

/**
 * Near and far distances of a bounding box along a view axis, with weights derived from them.
 * */
public class ProjectedRange {


    private double lowerWeight;
    private double upperWeight;
    private double lowerDist;
    private double upperDist;

    public double getLowerDist(){
        return lowerDist;
    }
    public double getUpperDist(){
        return upperDist;
    }

    /**
     *  Twice the larger of the near and far weights.
     * */
    public double getMaxWeight(){
        return 2 * Math.max(lowerWeight, upperWeight);
    }


    public ProjectedRange(Point3dExt cameraPos, Vector3dExt cameraAxis, @NonNull BoundingBox2 bbox, double coefficient) {

        double extent = bbox.getRadius();
        Point3dExt centroid = bbox.getCenter();

        // Distance of the box centre along the axis; near and far sides are one radius off it

        double distCenterToAxis =  Geometry2.dotComponents (centroid.x - cameraPos.x, centroid.y - cameraPos.y, centroid.z - cameraPos.z,
                cameraAxis.x, cameraAxis.y, cameraAxis.z) ;

        lowerDist =  distCenterToAxis - extent;

        if (Math.abs(lowerDist) < Constants2.EPSILON) {
            lowerDist = Constants2.EPSILON;
        }

        upperDist =  distCenterToAxis + extent;

        if (Math.abs(upperDist) < Constants2.EPSILON) {
            upperDist = Constants2.EPSILON;
        }

        //Weight falls off with the distance of each side
        lowerWeight = 0.5 * coefficient / Math.abs(lowerDist);
        upperWeight = 0.5 * coefficient / Math.abs(upperDist);
    }
}
