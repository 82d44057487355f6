/*
 * Stores a sphere as a center and a radius and tests it against a point or against a ray whose
 * allowed margin widens with distance. The list constructor fits the sphere using the centroid and
 * the farthest point, so it encloses every point but is not the smallest such sphere.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.util.ArrayList;

public class BoundingSphere2
{
    private Point3dExt center;
    private double     radius;
    
    public Point3dExt getCenter()
    {
        return center;
    }
    
    public void setCenter(Point3dExt center)
    {
        // Copies the coordinates into the owned point, whereas getCenter hands out that owned
        // point itself.
        this.center.set(center.x, center.y, center.z);
    }
    
    public double getRadius()
    {
        return radius;
    }
    
    public void setRadius(double radius)
    {
        this.radius = radius;
    }
    
    public BoundingSphere2()
    {
        center = new Point3dExt();
        radius = 0.0d;
    }
    
    public BoundingSphere2(final ArrayList<Point3dExt> pts)
    {
        center = new Point3dExt();
        radius = 0.0d;
        final float f = 0f;
        center.set(f, f, f);
        
        for (Point3dExt p : pts)
        {
            center.x += p.x;
            center.y += p.y;
            center.z += p.z;
        }
        
        // With an empty list these are 0/0 divisions, so the center becomes NaN.
        center.x /= pts.size();
        center.y /= pts.size();
        center.z /= pts.size();
        
        radius = 0.0d;
        
        // Tracks the largest squared distance and takes one square root at the end, so for points
        // (0,0,0) and (2,0,0) the center is (1,0,0) and the radius is 1.
        for (Point3dExt p : pts)
        {
            double rdist = Geometry2.distanceSquared(p, center);
            
            if (rdist > radius)
            {
                radius = rdist;
            }
        }
        
        radius = Math.sqrt(radius);
    }
    
    // The allowed distance from the ray grows with the distance along it, scaled by maxdist / maxsteps.
    public boolean intersectsSweep(Point3dExt pos, final Vector3dExt forwardVec, double maxsteps, double maxdist)
    {
        Vector3dExt campos = new Vector3dExt(center.x - pos.x, center.y - pos.y, center.z - pos.z);
        double fwddist = Geometry2.dot(campos, forwardVec);
        double sqdist = campos.lengthSquared();
        
        // A sphere wholly behind pos is rejected, but one containing pos goes on to the second
        // test. That test takes sqdist minus fwddist squared as the squared distance from the ray,
        // which holds when forwardVec has unit length. For example, radius 1, maxdist 10, maxsteps
        // 100, fwddist 5 and offset 1.4 give 1.96 against 1.5^2 = 2.25, so it hits.
        if (fwddist <= 0.0d && sqdist > radius * radius)
        {
            return false;
        }
        else if (sqdist - fwddist * fwddist <= (radius + Math.abs(fwddist) * maxdist / maxsteps) * (radius + Math.abs(fwddist) * maxdist / maxsteps))
        {
            return true;
        }
        
        return false;
    }
    
    public boolean containsPoint(Point3dExt point)
    {
        Vector3dExt campos = new Vector3dExt(center.x - point.x, center.y - point.y, center.z - point.z);
        // Points exactly on the surface count as inside.
        if (Geometry2.lengthSquared(campos) > radius * radius)
        {
            return false;
        }
        
        return true;
    }
}
