/*
 * A vecmath Matrix4d subclass that adds only constructors and a static names array. At class load
 * the initializer sets that array to a five-element array of nulls.
 */
package geometry;

import org.jogamp.vecmath.Matrix4d;

public class Matrix4dExt extends Matrix4d {

    private static final long serialVersionUID = 1L;

    public Matrix4dExt() {}
    
    public Matrix4dExt(final Matrix4dExt m1) {
        super(m1);
    }
    
    public Matrix4dExt(final Transform p1) {
        super(p1);
    }
    
    /**
     * The array is read in Matrix4d's row-major layout of 16 entries.
     */
    public Matrix4dExt(final double[] m_) {
        super(m_);
    }
    
    static {
        if (getNames() == null) { setNames(new String[5]); }
    }
    
    public static void setNames(final String[] names) {
        Matrix4dExt.names = names;
    }
    
    public static String[] getNames() {
        return names;
    }
    
    private static String[] names;
    
}
