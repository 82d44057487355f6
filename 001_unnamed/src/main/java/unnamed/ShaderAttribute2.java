/*
 * Wraps a Java 3D shader attribute object together with its appearance and writes values to it.
 * setIfChanged writes only when the new value differs by equals from the current one, and it
 * returns whether a write happened. A static flag, off until setEnabled is called, is shared by
 * all instances.
 */
package unnamed;

import annotations.NonNull;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttributeObject;

public class ShaderAttribute2 {

    static {
        if(isEnabled()) {
            setEnabled(true);
        }
    }

    private ShaderAttributeObject attribute;

    private ShaderAppearance appearance;

    public ShaderAttribute2(@NonNull ShaderAttributeObject attribute, ShaderAppearance appearance) {
        this.attribute = attribute;
        this.appearance = appearance;
    }

    /**
     * The value must not be null, because equals is called on it.
     */
    public boolean setIfChanged(Object value) {
        if(value.equals(attribute.getValue())) {
            return false;
        }
        else {
            attribute.setValue(value);
            return true;
        }
    }

    public void setValue(Object value) {
        attribute.setValue(value);
    }

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        ShaderAttribute2.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

}
