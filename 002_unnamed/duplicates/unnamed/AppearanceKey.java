/*
 * Wraps a Java 3D Appearance so that appearances with matching visible properties compare equal
 * and can serve as hash keys. equals checks four things: the coloring color; the ambient, diffuse,
 * emissive and specular colors, shininess and runtime class of the material; the transparency
 * value; and the first texture image. If both appearances lack a component, that component
 * matches; if only one lacks it, the appearances differ. hashCode sums hashes of a subset of those
 * values and skips absent components. The wrapped appearance is read on every call, so editing it
 * after the key goes into a hash structure changes the key's hash.
 */
package unnamed;

import geometry.Color3f2;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransparencyAttributes;

class AppearanceKey {

    private Appearance appearance;
    public AppearanceKey(Appearance appearance) {
        this.appearance = appearance;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    @Override
    public boolean equals(Object aThat){
        if ( aThat instanceof AppearanceKey ) {
            Appearance other = ((AppearanceKey)aThat).appearance;
            ColoringAttributes thisColoringAttrs = appearance.getColoringAttributes();
            ColoringAttributes thatColoringAttrs = other.getColoringAttributes();
            // XOR is true when exactly one side has coloring attributes. When both are null, the
            // identity check below skips the color comparison, so two missing components match.
            if (thisColoringAttrs == null ^ thatColoringAttrs == null)
                return false;

            // The same instance, including both null, needs no field comparison. Otherwise both
            // colors are read into fresh buffers and compared by value.
            if (thisColoringAttrs != thatColoringAttrs) {
                Color3f2 thisColor = new Color3f2();
                Color3f2 thatColor = new Color3f2();
                thisColoringAttrs.getColor(thisColor);
                thatColoringAttrs.getColor(thatColor);
                if (!thisColor.equals(thatColor))
                    return false;
            }

            Material thisMaterial = appearance.getMaterial();
            Material thatMaterial = other.getMaterial();
            if (thisMaterial == null ^ thatMaterial == null)
                return false;

            if (thisMaterial != thatMaterial) {
                // Each material getter fills these two buffers in turn and overwrites the previous
                // color before the next comparison.
                Color3f2 thisColor = new Color3f2();
                Color3f2 thatColor = new Color3f2();
                thisMaterial.getAmbientColor (thisColor);
                thatMaterial.getAmbientColor (thatColor);
                if (!thisColor.equals(thatColor))
                    return false;
                thisMaterial.getDiffuseColor (thisColor);
                thatMaterial.getDiffuseColor (thatColor);
                if (!thisColor.equals(thatColor))
                    return false;
                thisMaterial.getEmissiveColor (thisColor);
                thatMaterial.getEmissiveColor (thatColor);
                if (!thisColor.equals(thatColor))
                    return false;
                thisMaterial.getSpecularColor (thisColor);
                thatMaterial.getSpecularColor (thatColor);
                if (!thisColor.equals(thatColor))
                    return false;
                if (thisMaterial.getShininess() != thatMaterial.getShininess())
                    return false;
                // Materials with equal values but different runtime classes still count as
                // different.
                if (thisMaterial.getClass() != thatMaterial.getClass())
                    return false;
            }

            TransparencyAttributes thisTransparencyAttr = appearance.getTransparencyAttributes();
            TransparencyAttributes thatTransparencyAttr = other.getTransparencyAttributes();
            if (thisTransparencyAttr == null ^ thatTransparencyAttr == null)
                return false;

            if (thisTransparencyAttr != thatTransparencyAttr)
                if (thisTransparencyAttr.getTransparency() != thatTransparencyAttr.getTransparency())
                    return false;

            Texture thisTexture = appearance.getTexture();
            Texture thatTexture = other.getTexture();
            if (thisTexture == null ^ thatTexture == null)
                return false;
            // Textures match only when their level-0 images are the same object; the image
            // contents are not compared.
            if (thisTexture != thatTexture)
                if (thisTexture.getImage(0) != thatTexture.getImage(0))
                    return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode(){
        // Each present component adds to the sum, and absent ones add nothing. The sum does not
        // depend on order, and int overflow simply wraps.
        int hash = 0;
        ColoringAttributes thisColoringAttrs = appearance.getColoringAttributes();
        if (thisColoringAttrs != null) {
            Color3f2 thisColor = new Color3f2();
            thisColoringAttrs.getColor(thisColor);
            hash += thisColor.hashCode();
        }

        Material thisMaterial = appearance.getMaterial();
        if (thisMaterial != null) {
            Color3f2 thisColor = new Color3f2();
            thisMaterial.getAmbientColor (thisColor);
            hash += thisColor.hashCode();
            thisMaterial.getDiffuseColor (thisColor);
            hash += thisColor.hashCode();
            thisMaterial.getEmissiveColor (thisColor);
            hash += thisColor.hashCode();
            thisMaterial.getSpecularColor (thisColor);
            hash += thisColor.hashCode();
            // floatToIntBits turns shininess into an int bit pattern so it can be added.
            // Transparency below uses the same conversion.
            hash += Float.floatToIntBits(thisMaterial.getShininess());
        }

        TransparencyAttributes thisTransparencyAttr = appearance.getTransparencyAttributes();
        if (thisTransparencyAttr != null) {
            hash += Float.floatToIntBits(thisTransparencyAttr.getTransparency());
        }

        Texture thisTexture = appearance.getTexture();
        if (thisTexture != null) {
            hash += thisTexture.getImage(0).hashCode();
        }
        return hash;
    }

}
