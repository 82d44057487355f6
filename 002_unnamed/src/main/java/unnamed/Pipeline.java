package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The points of the documents that a sequence of layers lets through, taken once (each through the point function,
 * by document) and drawn into offscreen renders.
 */
public class Pipeline {

    private final Map<AbstractSettingsStore, List<Item>> points;

    /** Takes the points of the documents that the layers let through, each through the point function. */
    public Pipeline(List<AbstractSettingsStore> documents, List<Binding2> layers,
            Function<? super Item, Item> pointFunction) {
        // With no layers, collectLayers is not called and render draws nothing.
        Map<AbstractSettingsStore, List<Item>> collected = CollectionUtil.isEmpty(layers) ? null
                : LayerRenderer.collectLayers(layers, documents, null, 2, false, 0, null, 0, pointFunction, null);
        // A null result becomes an empty map, so render never meets null.
        this.points = collected != null ? collected : new HashMap<>();
    }

    /**
     * Draws the points of every document into the render (see {@link Renderer2#addPoints}), then, with closeGaps
     * set, closes the gaps between the drawn pixels (see {@link Renderer2#finish()}).
     *
     * @return false when the panel was cancelled
     */
    public boolean render(Renderer2 target, double limit, boolean closeGaps, boolean singleHit, ProgressPanel panel) {
        for (List<Item> documentPoints : points.values()) {
            // Stops at the first document that the target refuses; the remaining documents and the
            // gap closing are skipped.
            if (!target.addPoints(documentPoints, limit, singleHit, panel)) {
                return false;
            }
        }
        if (closeGaps) {
            target.finish();
        }
        return true;
    }
}
