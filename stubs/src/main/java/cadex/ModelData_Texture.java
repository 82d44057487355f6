// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/** A texture of an appearance: a file texture or a pixmap texture. */
public abstract class ModelData_Texture {
    private Base_UTF16String name = new Base_UTF16String();

    public Base_UTF16String Name() {
        return name;
    }

    public void SetName(Base_UTF16String name) {
        this.name = name;
    }

    /** Calls the visitor's Apply for this texture's kind. */
    public abstract void Accept(ModelData_TextureVisitor visitor);
}
