// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A texture held as pixels in memory. */
public class ModelData_PixMapTexture extends ModelData_Texture {
    private final int width;
    private final int height;
    private final int[] pixels;

    public ModelData_PixMapTexture(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int Width() {
        return width;
    }

    public int Height() {
        return height;
    }

    public int[] Pixels() {
        return pixels;
    }

    @Override
    public void Accept(ModelData_TextureVisitor visitor) {
        visitor.Apply(this);
    }
}
