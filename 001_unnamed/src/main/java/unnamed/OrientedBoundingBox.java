package unnamed;

import geometry.Point22;
import geometry.Vector2Ext;
import geometry.Vector2Like;

import java.util.Collection;
import java.util.List;

import org.jogamp.vecmath.Point2f;

/**
 * OBB analysis for a set of 2D points.
 */
public class OrientedBoundingBox {

    private List<Point22> points;

    private Point22 centroid;
    // 2D 2nd moment matrix coeffs
    private double sumXX = 0;
    private double sumYY = 0;
    private double sumXY = 0;

    // angle of extremal cost (width)
    private double minAngle;
    private double maxAngle;
    // cost at extremal angles
    private double minCost;
    private double maxCost;

    // OBB axes from eigenvector analysis (unit vectors)
    private Vector2Ext axisF;
    private Vector2Ext axisFPerp;
    private Vector2Ext axisG;
    private Vector2Ext axisGPerp;
    // extremal distances at different positions
    private double minProjF = Double.POSITIVE_INFINITY;
    private double maxProjF = Double.NEGATIVE_INFINITY;
    private double minProjFPerp = Double.POSITIVE_INFINITY;
    private double maxProjFPerp = Double.NEGATIVE_INFINITY;
    private double minProjG = Double.POSITIVE_INFINITY;
    private double maxProjG = Double.NEGATIVE_INFINITY;
    private double minProjGPerp = Double.POSITIVE_INFINITY;
    private double maxProjGPerp = Double.NEGATIVE_INFINITY;
    // the positions
    private Point22 minPointF;
    private Point22 maxPointF;
    private Point22 minPointG;
    private Point22 maxPointG;

    // extent of the projections along the 1st axis and its perp
    private Pivot stats;

    public double getWidth() {
        return (stats == null) ? 0 : stats.getExtentX();
    }

    public double getHeight() {
        return (stats == null) ? 0 : stats.getExtentY();
    }

    /**
     * A single point, or points sharing one projection on axisF, gives width 0 and an infinite
     * ratio.
     */
    public double getAspectRatio() {
        double width = getWidth();
        return (width == 0) ? Double.POSITIVE_INFINITY : getHeight() / width;
    }

    /** @return the center of the box, as float coordinates */
    public Point2f getCenter() {
        Point22 c = getCentroid();
        return c == null ? null : new Point2f((float) c.x, (float) c.y);
    }

    /** @return the extreme points along the main axis */
    public Point22 getMajorStart() {
        return getMinPointF();
    }

    public Point22 getMajorEnd() {
        return getMaxPointF();
    }

    /** @return the extreme points along the second axis */
    public Point22 getMinorStart() {
        return getMinPointG();
    }

    public Point22 getMinorEnd() {
        return getMaxPointG();
    }

    public Point22 getCentroid() {
        return centroid;
    }

    /**
     * Get the 1st OBB axis.
     */
    public Vector2Ext getAxisF() {
        return axisF;
    }

    /**
     * Get the perp axis to the 1st OBB axis.
     */
    public Vector2Ext getAxisFPerp() {
        return axisFPerp;
    }

    public Point22 getMinPointF() {
        return minPointF;
    }

    public Point22 getMaxPointF() {
        return maxPointF;
    }

    public double getMinCost() {
        return minCost;
    }

    /**
     * Get the 2nd OBB axis.
     */
    public Vector2Ext getAxisG() {
        return axisG;
    }

    public Vector2Ext getAxisGPerp() {
        return axisGPerp;
    }

    public Point22 getMinPointG() {
        return minPointG;
    }

    public Point22 getMaxPointG() {
        return maxPointG;
    }

    public double getMaxCost() {
        return maxCost;
    }

    public double getPointCount() {
        return (points != null ? points.size() : 0);
    }

    public OrientedBoundingBox(List<Point22> pts) {
        fit(pts);
    }

    /**
     * Find OBB axes and dimensions by calculating covariance.
     */
    private void fit(List<Point22> pts) {
        // Called only from the constructor. Null or empty input leaves centroid, axes and end
        // points null and the sizes at 0.
        points = pts;
        if (CollectionUtil.isEmpty((Collection) points)) {
            return;
        }
        int N = points.size();

        // compute covariance matrix
        // compute the centroid
        centroid = new Point22();
        for (Point22 p : points) {
            centroid.x += p.x;
            centroid.y += p.y;
        }
        // N is at least 1 here. Points (0,0) and (2,4) give a centroid of (1,2).
        centroid.x /= N;
        centroid.y /= N;
        // compute coeffecients for second moment matrix
        sumXX = 0;
        sumYY = 0;
        sumXY = 0;
        for (Point22 p : points) {
            sumXX += (p.x - centroid.x) * (p.x - centroid.x);
            sumYY += (p.y - centroid.y) * (p.y - centroid.y);
            sumXY += (p.x - centroid.x) * (p.y - centroid.y);
        }

        // find eigenvalues and vectors: calculate candidates for min area
        minCost = Double.POSITIVE_INFINITY;
        maxCost = Double.NEGATIVE_INFINITY;
        // This is twice the principal angle, within (-pi/2, pi/2). When sumXX equals sumYY and
        // sumXY is 0, as with a square's corners, the ratio is NaN. Neither candidate then passes
        // the comparisons, both angles stay at 0, and the axes are x and y.
        double rad = Math.atan(2 * sumXY / (sumXX - sumYY));
        double angleCandidate1 = 0.5 * rad;
        // cost(a) is the mean squared distance from the line through the centroid along (cos a,
        // sin a). The minimum therefore lies along the direction of greatest spread.
        double cost1 = cost(angleCandidate1); // eigenvalue 1
        if (cost1 < minCost) {
            minAngle = angleCandidate1;
            minCost = cost1;
        }
        if (cost1 > maxCost) {
            maxAngle = angleCandidate1;
            maxCost = cost1;
        }
        // eigenvector 2
        double angleCandidate2 = 0.5 * (Math.PI + rad);
        double cost2 = cost(angleCandidate2);
        if (cost2 < minCost) {
            minAngle = angleCandidate2;
            minCost = cost2;
        }
        if (cost2 > maxCost) {
            maxAngle = angleCandidate2;
            maxCost = cost2;
        }

        // compute OBB axes from optimal angle
        double sin = Math.sin(minAngle);
        double cos = Math.cos(minAngle);
        // axisF lies along the direction of greatest spread and axisG 90 degrees from it, so axisG
        // matches axisFPerp up to sign.
        axisF = new Vector2Ext(cos, sin);
        axisFPerp = new Vector2Ext(-sin, cos);
        double fring = Math.sin(maxAngle);
        double gring = Math.cos(maxAngle);
        axisG = new Vector2Ext(gring, fring);
        axisGPerp = new Vector2Ext(-fring, gring);

        // calculate OBB dimensions: loop thru all the pts and find the largest absolute distances along each axis        
        minProjF = Double.POSITIVE_INFINITY;
        maxProjF = Double.NEGATIVE_INFINITY;
        minProjFPerp = Double.POSITIVE_INFINITY;
        maxProjFPerp = Double.NEGATIVE_INFINITY;
        minProjG = Double.POSITIVE_INFINITY;
        maxProjG = Double.NEGATIVE_INFINITY;
        minProjGPerp = Double.POSITIVE_INFINITY;
        maxProjGPerp = Double.NEGATIVE_INFINITY;

        stats = new Pivot();
        for (Point22 p : points) {
            // Projections are taken from the centroid, so each minimum is at most 0 and each
            // maximum at least 0.
            Vector2Ext v = VectorMath.vectorBetween(centroid, p);
            // project the vector along each axis
            double d = VectorMath.dot((Vector2Like) axisF, (Vector2Like) v);
            double e = VectorMath.dot((Vector2Like) axisFPerp, (Vector2Like) v);
            double w = VectorMath.dot((Vector2Like) axisG, (Vector2Like) v);
            double x = VectorMath.dot((Vector2Like) axisGPerp, (Vector2Like) v);

            // check if projections set a new min or max
            if (d < minProjF) {
                minProjF = d;
            }
            if (d > maxProjF) {
                maxProjF = d;
            }
            if (e < minProjFPerp) {
                minProjFPerp = e;
            }
            if (e > maxProjFPerp) {
                maxProjFPerp = e;
            }

            if (w < minProjG) {
                minProjG = w;
            }
            if (w > maxProjG) {
                maxProjG = w;
            }
            if (x < minProjGPerp) {
                minProjGPerp = x;
            }
            if (x > maxProjGPerp) {
                maxProjGPerp = x;
            }

            // Only the F pair is recorded, so width is the extent along axisF and height the
            // extent along axisFPerp.
            stats.add(d, e);
        }

        // extract the points with maximum absolute projections along the axes
        minPointF = VectorMath.pointAtProjection(centroid, axisF, minProjF);
        maxPointF = VectorMath.pointAtProjection(centroid, axisF, maxProjF);
        minPointG = VectorMath.pointAtProjection(centroid, axisG, minProjG);
        maxPointG = VectorMath.pointAtProjection(centroid, axisG, maxProjG);
    }

    /**
     * Average squared distance calculation for candidate angle.
     */
    private double cost(double angle) {
        // Example: points (1,0) and (-1,0) give sumXX 2, cost(0) = 0 and cost(pi/2) = 1.
        if (CollectionUtil.isEmpty((Collection) points)) {
            return Double.POSITIVE_INFINITY;
        }
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double w = (sumXX * sin * sin + sumYY * cos * cos - 2 * sumXY * sin * cos) / points.size();
        return w;
    }

}
