package unnamed;

import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeValue;
import org.jogamp.vecmath.Matrix4f;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Tuple4f;
import org.jogamp.vecmath.Point2f;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Point4f;

/**
 * GLSL uniform types that a shader program declares, named as in GLSL (upper case).
 */
public enum ShaderAttrType {
    INT,
    FLOAT,
    BOOL,
    VEC2,
    VEC3,
    VEC4,
    MAT4,
    SAMPLER2D,
    SAMPLER2DARRAY;

    /** The type of the given GLSL type name in upper case, such as "VEC3" or "SAMPLER2D". */
    public static ShaderAttrType fromName(String name) {
        // valueOf is case-sensitive. It throws IllegalArgumentException for a lower-case or
        // unknown name and NullPointerException for null.
        return valueOf(name);
    }

    /** A new uniform of this type with the given name and a zero initial value. */
    public ShaderAttribute createAttribute(String name) {
        switch (this) {
            case FLOAT:
                return new ShaderAttributeValue(name, Float.valueOf(0f));
            case BOOL:
                return new ShaderAttributeValue(name, Boolean.FALSE);
            case VEC2:
                return new ShaderAttributeValue(name, (Tuple2f) new Point2f());
            case VEC3:
                return new ShaderAttributeValue(name, (Tuple3f) new Point3f());
            case VEC4:
                return new ShaderAttributeValue(name, (Tuple4f) new Point4f());
            case MAT4:
                return new ShaderAttributeValue(name, new Matrix4f());
            // INT and both sampler types start at Integer zero, since a GLSL sampler uniform holds
            // an integer texture unit.
            case INT:
            case SAMPLER2D:
            case SAMPLER2DARRAY:
            // Any constant added later also falls through here and gets an Integer zero.
            default:
                return new ShaderAttributeValue(name, Integer.valueOf(0));
        }
    }
}
