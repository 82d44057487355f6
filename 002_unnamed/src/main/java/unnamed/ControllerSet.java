package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The controllers of a canvas, one a material, made when first asked for.
 */
public class ControllerSet {

    /**
     * The map is linked, so forEachController visits materials in the order their controllers were
     * made.
     */
    private final Map<Material3, Controller> controllers = new LinkedHashMap<>();

    /** The controller of the material, made on first use; null for no material. */
    public synchronized Controller getController(Material3 material) {
        if (material == null) {
            return null;
        }
        return controllers.computeIfAbsent(material, Controller::new);
    }

    public synchronized boolean hasController(Material3 material) {
        // Unlike getController, this never creates a controller.
        return controllers.containsKey(material);
    }

    public void forEachController(Consumer<Controller> action) {
        Controller[] all;
        synchronized (this) {
            // The snapshot is taken under the lock and the action runs outside it. The action can
            // therefore call back into this set, but it does not see changes made after the
            // snapshot.
            all = controllers.values().toArray(new Controller[0]);
        }
        for (Controller controller : all) {
            action.accept(controller);
        }
    }

    public synchronized Controller remove(Material3 material) {
        return controllers.remove(material);
    }
}
