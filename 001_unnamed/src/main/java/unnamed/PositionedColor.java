/*
 * Describes a point with a position, a color and tags. Its defaults return neutral values (zero,
 * null, UNDEFINED, an empty long array), so an implementer must supply only the coordinates and
 * the two copy methods. The float and object views are built from getX, getY and getZ, and the
 * color views from getArgb and getAlpha. Two tests decide whether a point is kept: isNearAny
 * compares it with a list of cut positions and with the bounds normal decoded from getIndex, and
 * passesFiltersAt requires a hit in an include list and no hit in an exclude list.
 */
package unnamed;

import geometry.Normal;
import geometry.Point2;
import geometry.Point3dColored;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Point4Ext;
import geometry.Vector3Ext;

import app.graphics.FilterMode;

import java.util.Iterator;
import java.util.List;

public interface PositionedColor {
    double getX();
    double getY();
    double getZ();
    
    default float getFloatX() {
        return (float)getX();
    }
    
    default float getFloatY() {
        return (float)getY();
    }

    default float getFloatZ() {
        return (float)getZ();
    }

    default float getAlpha() {
        return 0;
    }
    
    default float getRadius() {
        return 0f;
    }

    /**
     * Scales alpha to a byte by truncation: alpha 1 gives 255 and 0.5 gives 127.
     */
    default int getAlphaByte() {
        return (int)(255f * getAlpha());
    }
    
    
    default int getArgb() {
        return 0;
    }
    
    default int getLayer() {
        return 0;
    }
    
    default FilterMode getType() {
        return FilterMode.UNDEFINED;
    }
    
    default Point3fExt getFloatPosition() {
        return new Point3fExt(getFloatX(), getFloatY(), getFloatZ());
    }
    
    default Point3dExt getPosition() {
    
        return new Point3dExt(getX(), getY(), getZ());
    }
    
    /**
     * Carries the packed ARGB as the fourth component.
     */
    @Deprecated
    default Point4Ext toFloatColored() {
    
        return new Point4Ext(getFloatX(), getFloatY(), getFloatZ(), getArgb());
    }

    @Deprecated
    default Point3dColored toColored() {

        return new Point3dColored(getX(), getY(), getZ(), getArgb());
    }

    @Deprecated
    default Point4Ext copyFloatColored() {

        return new Point4Ext(toFloatColored());
    }
    
    default Object getPayload() {
        return null;
    }

    /**
     * A single zero-length array shared by every use of the default getLongs; interface fields are
     * implicitly public, static and final.
     */
    static long[] empty = new long[]{};

    default long[] getLongs() {
        return empty;
    }

    default long getLongAt(int index) {
        return 0L;
    }
    
    /**
     * The first long acts as a selector mask; 0 means there is no selector, so nothing matches.
     */
    default boolean matchesLong(long value) {
        long selector = getLongAt(0);
        
        if (selector == 0L) {
            return false;
        }
        
        return CollectionUtil.matchesMask(value, selector);
    }
    
    /**
     * Decodes a direction from getIndex, so the default index 0 always yields the same normal.
     */
    default Normal getBounds() {
        return SphereRenderer.decodeDirection(getIndex());
    }

    default int getIndex() {
        return 0;
    }
    
    
    PositionedColor copyScaled();

    PositionedColor copyInverted();
    
    
    /**
     * An empty or null cut list passes every point. Otherwise a cut position counts if
     * VectorMath.distanceBetween puts it within minCosine of this point and, when bounds exist,
     * the direction from it to the point has a negative dot product with the bounds normal. The
     * first such position returns true. When the shared flag is set, these checks are skipped.
     */
    default boolean isNearAny(List<Point2> cutPositions, double minCosine) {
        boolean flag = GpioInbinit.getFlag();
        if (CollectionUtil.isEmpty(cutPositions)) {
            return true;
        }
        
        Point3dExt position = getPosition();
        
        Normal bounds = getBounds();
        
        for(Point2 position1 : cutPositions) {
            Vector3Ext hit = VectorMath.directionBetween(position1.getX(), position1.getY(), position1.getZ(), position.x, position.y, position.z);
            
            if (hit != null || flag) {
                
                if (VectorMath.distanceBetween(position1.getX(), position1.getY(), position1.getZ(), position.x, position.y, position.z) > minCosine && !flag) {
                    continue;
                }
                
                if (bounds != null) {
                    
                    if (VectorMath.dot(hit, bounds) >= 0.0 && !flag) {
                        continue;
                    }
                }
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Tests the float-rounded coordinates of this point.
     */
    default boolean passesFilters(List<SceneElement> camera, List<SceneElement> p2, Projector3 padding) {
        return passesFiltersAt(getFloatX(), getFloatY(), getFloatZ(), camera, p2, padding);
    }
    
    // True when the point hits at least one element of x and none of borderWidth.
    static boolean passesFiltersAt(double camera, double p2, double padding, List<SceneElement> x, List<SceneElement> borderWidth, Projector3 scratch) {

        boolean v;
        
        // When the flag is set, the include scan visits every element instead of stopping at the
        // first hit; the result is the same.
        boolean flag = GpioInbinit.getFlag();

        // An empty or null include list rejects the point, while an empty exclude list further
        // down accepts it.
        if (CollectionUtil.isEmpty(x)) {
            return false;
        }

        v = false;

        Iterator<SceneElement> p2Iter = x.iterator();

        while (p2Iter.hasNext()) {

            SceneElement p2s = p2Iter.next();

            if (!p2s.hitTestPoint(camera, p2, padding, scratch)) {
                continue;
            }

            v = true;

            if (!flag)
                break;
        }

        if (!v) {

            return false;
        }

        if (CollectionUtil.isEmpty(borderWidth)) {

            return true;
        }

        for(Iterator<SceneElement> camera1 = borderWidth.iterator(); camera1.hasNext(); ) {

            SceneElement x1 = camera1.next();

            if (x1.hitTestPoint(camera, p2, padding, scratch)) {

                return false;
            }
        }

        return true;
    }
    
}
