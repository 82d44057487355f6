// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.Iterator;

/** Iterates over the textures of a texture set. */
public class ModelData_TextureSet$TextureIterator {
    private final Iterator<ModelData_Texture> it;

    public ModelData_TextureSet$TextureIterator(ModelData_TextureSet set) {
        this.it = set.textures().iterator();
    }

    public boolean HasNext() {
        return it.hasNext();
    }

    public ModelData_Texture Next() {
        return it.next();
    }
}
