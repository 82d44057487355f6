package unnamed;

import geometry.Matrix4dExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One pass of a point render: the filter sources whose points it draws, the selector that picks their nodes and the
 * transform that places the pass's effect.
 */
public class RenderPass {

    private final List<FilterSource> sources;
    private final Pickable selector;
    private final Matrix4dExt transform;
    /** The layer the pass renders into; negative to keep the renderer's current one. */
    private final int layer;

    public RenderPass(List<FilterSource> sources, Pickable selector, Matrix4dExt transform) {
        // A layer of -1 keeps the renderer's current one.
        this(sources, selector, transform, -1);
    }

    /** A pass over the sources with the selector, unplaced, into the layer. */
    public RenderPass(Pickable selector, List<FilterSource> sources, int layer) {
        // The first two parameters come in the other order here, and the transform is null.
        this(sources, selector, null, layer);
    }

    public RenderPass(List<FilterSource> sources, Pickable selector, Matrix4dExt transform, int layer) {
        // Copied, so later changes to the caller's list leave the pass alone; null gives an empty
        // list.
        this.sources = sources != null ? new ArrayList<>(sources) : new ArrayList<>();
        this.selector = selector;
        this.transform = transform;
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    public List<FilterSource> getSources() {
        // Read-only view, so callers cannot change the pass's sources.
        return Collections.unmodifiableList(sources);
    }

    public Pickable getSelector() {
        return selector;
    }

    public Matrix4dExt getTransform() {
        return transform;
    }
}
