package unnamed;

/**
 * The material of a layer of a generated mesh, named as the mesh's shapes refer to it: its colour, glow and shine,
 * its lighting options and how opaque it is.
 */
public class BaseAppearance extends ObjMaterial {

    /**
     * @param lit          whether the material is lit
     * @param colorTarget  which colour the vertex colours replace (see {@link org.jogamp.java3d.Material})
     * @param illumination the illumination model (as OBJ files number them)
     */
    public void setOptions(boolean lit, int colorTarget, int illumination) {
        setDefaults(lit, colorTarget, illumination);
    }

    /** How opaque the material is: 1 opaque, 0 invisible. */
    public void setAlpha(float alpha) {
        // Stored as transparency: alpha 0.8 is kept as 0.2, and getAlpha gives 0.8 back, up to
        // float rounding.
        setTransparency(1f - alpha);
    }

    public float getAlpha() {
        return 1f - getTransparency();
    }

    /** The colour of the material, components between 0 and 1: its diffuse and ambient colour. */
    public void setColor(float r, float g, float b) {
        // Diffuse and ambient get the same colour, so parts lit only by ambient light keep the
        // material's hue.
        setDiffuse(r, g, b);
        setAmbient(r, g, b);
    }

    /** The colour the material glows with, components between 0 and 1. */
    public void setEmission(float r, float g, float b) {
        setEmissiveColor(r, g, b);
    }
}
