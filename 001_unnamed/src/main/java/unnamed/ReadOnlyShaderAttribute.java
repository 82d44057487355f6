/*
 * Makes a shader attribute that ignores writes: setValue does nothing, and setIfChanged always
 * reports false without touching the attribute.
 */
package unnamed;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttributeObject;

class ReadOnlyShaderAttribute extends ShaderAttribute2 {

    ReadOnlyShaderAttribute(ShaderAttributeObject attribute, ShaderAppearance appearance) {
        super(attribute, appearance);
    }

    @Override
    public void setValue(Object value) {}

    @Override
    public boolean setIfChanged(Object value) {
        return false;
    }

}
