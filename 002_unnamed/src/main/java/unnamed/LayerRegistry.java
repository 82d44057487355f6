package unnamed;

import geometry.Matrix4dExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The layers that are drawn, in order, and the transform from each material's coordinates to each
 * layer's coordinates. One registry is shared by the renderers.
 */
public class LayerRegistry {

    private static final LayerRegistry instance = new LayerRegistry();

    public static LayerRegistry getInstance() {
        return instance;
    }

    /**
     * Records compare by their components' equals, so equal materials and layers share one
     * transform.
     */
    private record Key(Material3 material, AppConfig layer) {
    }

    private final List<AppConfig> layers = new ArrayList<>();
    private final Map<Key, Matrix4dExt> materialToLayer = new HashMap<>();

    public List<AppConfig> getLayers() {
        return Collections.unmodifiableList(layers);
    }

    public void addLayer(AppConfig layer) {
        // A layer is listed once, and null is ignored; the order of adding is the drawing order.
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
        }
    }

    public boolean removeLayer(AppConfig layer) {
        // The removed layer's transforms go with it.
        materialToLayer.keySet().removeIf(k -> k.layer() == layer);
        return layers.remove(layer);
    }

    /** Sets the transform from material to layer coordinates; null removes it. */
    public void setMaterialToLayer(Material3 material, AppConfig layer, Matrix4dExt transform) {
        Key key = new Key(Objects.requireNonNull(material), Objects.requireNonNull(layer));
        if (transform == null) {
            materialToLayer.remove(key);
        } else {
            // Stores a copy, so later changes to the caller's matrix don't change the stored
            // transform.
            materialToLayer.put(key, new Matrix4dExt(transform));
        }
    }

    /** The transform from material to layer coordinates, or null when none is set. */
    public Matrix4dExt getMaterialToLayer(Material3 material, AppConfig layer) {
        Matrix4dExt m = materialToLayer.get(new Key(material, layer));
        // Returns a copy, so callers such as getLayerToMaterial can change it without touching the
        // stored one.
        return m != null ? new Matrix4dExt(m) : null;
    }

    /** The transform from layer to material coordinates (the inverse), or null when none is set. */
    public Matrix4dExt getLayerToMaterial(AppConfig layer, Material3 material) {
        Matrix4dExt m = getMaterialToLayer(material, layer);
        if (m != null) {
            m.invert();
        }
        return m;
    }
}
