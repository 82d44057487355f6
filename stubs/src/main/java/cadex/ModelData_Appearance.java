// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** Appearance of a scene graph element: an optional colour and an optional texture set. */
public class ModelData_Appearance {
    private ModelData_Color color;
    private ModelData_TextureSet textureSet;

    public ModelData_Appearance() {
    }

    public ModelData_Appearance(ModelData_Color color) {
        Set(color);
    }

    public void Set(ModelData_Color color) {
        this.color = color == null ? null : new ModelData_Color(color.R(), color.G(), color.B(), color.A());
    }

    /** Copies the colour into out; false when this appearance has no colour. */
    public boolean ToColor(ModelData_Color out) {
        if (color == null) {
            return false;
        }
        out.Set(Math.round(color.R() * 255), Math.round(color.G() * 255), Math.round(color.B() * 255),
                Math.round(color.A() * 255));
        return true;
    }

    public void Set(ModelData_TextureSet textureSet) {
        this.textureSet = textureSet;
    }

    public ModelData_TextureSet TextureSet() {
        return textureSet;
    }
}
