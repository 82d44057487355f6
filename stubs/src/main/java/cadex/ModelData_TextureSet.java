// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

/** The textures of an appearance. */
public class ModelData_TextureSet {
    private final List<ModelData_Texture> textures = new ArrayList<>();

    public void Add(ModelData_Texture texture) {
        textures.add(texture);
    }

    public int Size() {
        return textures.size();
    }

    List<ModelData_Texture> textures() {
        return textures;
    }
}
