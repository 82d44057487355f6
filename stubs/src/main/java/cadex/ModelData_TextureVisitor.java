// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** Visitor of a texture, called with the texture's own kind. */
public abstract class ModelData_TextureVisitor {
    public abstract void Apply(ModelData_PixMapTexture texture);

    public abstract void Apply(ModelData_FileTexture texture);
}
