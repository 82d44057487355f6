// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A texture read from an image file. */
public class ModelData_FileTexture extends ModelData_Texture {
    private final Base_UTF16String filePath;

    public ModelData_FileTexture(Base_UTF16String filePath) {
        this.filePath = filePath;
    }

    public Base_UTF16String FilePath() {
        return filePath;
    }

    @Override
    public void Accept(ModelData_TextureVisitor visitor) {
        visitor.Apply(this);
    }
}
