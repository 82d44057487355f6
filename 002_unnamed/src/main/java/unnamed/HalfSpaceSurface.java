/*
 * Models a half space as a Scope2. A point is inside when its offset from origin, dotted with
 * normal, is zero or negative. planeDistance computes that signed value and distanceAt clamps it
 * at zero. The point and box queries build on these two, with box tests run over BoundingBox2
 * corners. A static flag decides whether planeDistance bumps Counter2's count. The transform and
 * node members throw or return empty defaults.
 */
package unnamed;

import annotations.Nullable2;
import geometry.Matrix4dExt;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Tuple;
import geometry.Vector3dExt;

/**
 * HalfSpaceSurface.java
 * Half space bounded by the plane through a point with the given normal.
 */
public class HalfSpaceSurface 
    implements Scope2{
    /**
     * Not normalized here, so planeDistance equals the true distance only for a unit normal; a
     * normal of length 2 doubles every value.
     */
    private Vector3dExt normal;
    private Point3dExt origin;
    private static boolean flag;

    static {
        // The flag starts false, so loading the class sets it true and isFlagClear then reports
        // false until someone calls setFlag(false).
        if (isFlagClear()) {
            setFlag(true);
        }
    }
    
    /**
     * Both arguments are kept by reference, so later changes to either object, including setPoint,
     * move the plane.
     */
    public HalfSpaceSurface(Point3dExt pointOnPlane, Vector3dExt normal) {
        this.origin = pointOnPlane;
        this.normal=normal;
    }

    @Override
    public boolean isInside(double x, double y, double z) {
        
        final boolean bln;
        // Same as planeDistance <= 0 because distanceAt clamps at zero, so points on the plane
        // count as inside.
        if(distanceAt(x,y,z)<=0){
            bln= true;
        }else {
            bln = false;
        }
        return bln;
    }
    
    @Override
    public double distanceAt(double x, double y, double z) {
        // Outside points keep their positive value, so 3 stays 3; inside points all report 0, so
        // -2 becomes 0.
        return Math.max(0, planeDistance(x, y, z));
    }
    
    @Override
    public double clampedDistance(double x, double y, double z) {
        return distanceAt(x, y, z);
    }

    public double distanceToPoint(Point3fExt p) {
        return distanceAt(p.x, p.y, p.z);
    }

    public boolean containsPoint(Point3fExt p) {
        return isInside(p.x, p.y, p.z);
    }
    
    // signed distance along the normal
    @Override
    public double planeDistance(double x, double y, double z) {
        boolean state = isFlagClear();
        double value;
            value = Geometry2.dot((Tuple) new Vector3dExt(x-origin.x,y-origin.y,z-origin.z), (Tuple) normal);
        // The counter only grows while the flag is false, which after class loading needs an
        // explicit setFlag(false).
        if (state) Counter2.setCount(Counter2.getCount() + 1);
        return value;
    }
    
    @Override
    public double minDistance(BoundingBox2 box){
        // An empty corner array yields positive infinity; because distances are clamped, any
        // inside corner makes the result 0.
        double min=Double.POSITIVE_INFINITY;
        Point3fExt[] val=box.getCorners(false);
        for(int i=0;i<val.length;i++){
            min=Math.min(min, distanceToPoint(val[i]));
        }
        return min;
    }

    @Override
    public InclusionMode classify(BoundingBox2 box){
        boolean state = isFlagClear();
        Point3fExt[] val=box.getCorners(false);
        // k counts inside corners: none gives EXCLUDED, eight gives INCLUDED, any other count
        // gives PARTIALLY.
        int k=0;
        for(int i=0;i<val.length;i++){
            if(containsPoint(val[i])){
                k++;
            }
        }       
        try{
            if(k==0)
            return InclusionMode.EXCLUDED;
        } catch(UnsupportedOperationException exe){throw passThrough(exe);}
        try{
            if(k==8)
            return InclusionMode.INCLUDED;
        } catch(UnsupportedOperationException exe){throw passThrough(exe);}
        InclusionMode val2;
           try{
               val2 = InclusionMode.PARTIALLY;
           if(Counter2.getCount()==0)
            {
            return val2;
            }
       }catch(UnsupportedOperationException exe){
            try{
            throw passThrough(exe);
            }catch(UnsupportedOperationException exe2){                
                throw passThrough(exe2);
            }
       }
        // state is the negation of the flag on entry, so this writes back the value the flag held
        // when classify began.
        setFlag(!state);
        return val2;
    }
    
    @Override
    public Transform getBox(){
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBox(Transform box) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Transform buildTransform(Matrix4dExt matrix, PropertyMap properties, boolean flag1, boolean flag2, boolean flag3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Transform buildSimpleTransform(Matrix4dExt matrix, PropertyMap properties, boolean flag1, boolean flag2) {
        throw new UnsupportedOperationException();
    }
        
    @Override
    public boolean setPoint(float x, float y, float z, boolean animate)
    {
        // Changes origin in place, which is the object given to the constructor, and always
        // reports success; animate is not used.
        origin.set(x, y, z);
        return true;
    }        

    @Override
    public Point3fExt getOrigin(){
        return new Point3fExt(origin);
    }
    
    @Override
    public Placemark getNode(int k){
        return null;
        
    }
    
    @Override
    public void setNode(int k, @Nullable2 Placemark point){
    }
    
    @Override
    public int getLevel(){
        return 0;
    }
    
    @Override
    public Placemark findNode(int k){
        return null;
    }
    
    @Override
    public int size(){
        return 0;
    }
    
    @Override
    public int capacity(){
        return 0;
    }
    
    @Override
    public boolean isEmpty(){
        return false;
    }
    
    @Override
    public boolean contains(int k){
        return false;
    }
    
    public static void setFlag(boolean b1){
        flag=b1;
    }
    
    public static boolean getFlag(){
        return flag;
    }
    
    public static boolean isFlagClear(){
        final boolean val=getFlag();
           try{
                if(val==false)
                return true;
            } catch(UnsupportedOperationException exe){throw passThrough(exe);}
           return false;       
    }
    
    private static UnsupportedOperationException passThrough(UnsupportedOperationException unsupOpExc){
        return unsupOpExc;
    }
}
