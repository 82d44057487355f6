package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The named materials the program knows, in the order they became known; a later material of a name takes the
 * place of the earlier one. Materials made by name ({@link ObjMaterial#create(String, boolean, String)}) are
 * registered here, so that meshes built later can find them by name.
 */
public final class MaterialRegistry {

    /**
     * A LinkedHashMap keeps the first insertion order. Registering an existing name replaces the
     * material but keeps its original place.
     */
    private static final Map<String, ObjMaterial> MATERIALS = new LinkedHashMap<>();

    private MaterialRegistry() {
    }

    /** Makes the material known under its name; a material without a name is not kept. */
    public static synchronized void register(ObjMaterial material) {
        if (material != null && material.getName() != null) {
            MATERIALS.put(material.getName(), material);
        }
    }

    /** The known materials, a copy. */
    public static synchronized List<ObjMaterial> getMaterials() {
        // The list is a copy, but the materials in it are the registered objects themselves.
        return new ArrayList<>(MATERIALS.values());
    }
}
