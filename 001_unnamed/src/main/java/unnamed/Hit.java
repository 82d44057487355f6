/*
 * Carries the outcome of a pick: the node, index, label, line and distance at each end, the
 * smallest distance, several points and an ArcJoint. Callers fill the public fields directly or
 * through the add overloads.
 */
package unnamed;

import geometry.Point3dExt;

public class Hit
{
    public Entity3 startNode;
    public Entity3 endNode;
    public int startIndex;
    public int endIndex;
    public String startLabel;
    public String endLabel;
    public int startLine;
    public int endLine;
    public double startDistance;
    public double endDistance;
    public double minDistance;
    public Point3dExt startPoint;
    public Point3dExt endPoint;
    public Point3dExt midPoint;
    public Point3dExt normalPoint;
    public Point3dExt hitPoint;
    public ArcJoint material;
    
    public Hit() {
        super();
        this.startNode = null;
        this.endNode = null;
        // -1 marks an index or line not yet set.
        this.startIndex = -1;
        this.endIndex = -1;
        this.startLabel = null;
        this.endLabel = null;
        this.startLine = -1;
        this.endLine = -1;
        // Distances start at positive infinity, so any real distance compares smaller and can
        // replace them.
        this.startDistance = Double.POSITIVE_INFINITY;
        this.endDistance = Double.POSITIVE_INFINITY;
        this.minDistance = Double.POSITIVE_INFINITY;
        this.startPoint = null;
        this.endPoint = null;
        this.midPoint = null;
        this.normalPoint = null;
        this.hitPoint = null;
        this.material = null;
    }

    /** The point that was hit. */
    public Point3dExt getPoint() {
        return hitPoint;
    }

    /** Records the picked node's own point as the hit's start point. */
    public void add(PositionedColor node) {
        if (node != null) {
            // The coordinates are copied into a new point; a null node leaves startPoint as it
            // was.
            this.startPoint = new Point3dExt(node.getX(), node.getY(), node.getZ());
        }
    }

    /** Records the point that was hit. */
    public void add(Point3dExt point) {
        // Stores the reference as given, so null clears the hit point.
        this.hitPoint = point;
    }
}
