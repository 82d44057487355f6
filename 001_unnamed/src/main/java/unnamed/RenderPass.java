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

    public RenderPass(List<FilterSource> sources, Pickable selector, Matrix4dExt transform) {
        this.sources = sources != null ? new ArrayList<>(sources) : new ArrayList<>();
        this.selector = selector;
        this.transform = transform;
    }

    public List<FilterSource> getSources() {
        return Collections.unmodifiableList(sources);
    }

    public Pickable getSelector() {
        return selector;
    }

    public Matrix4dExt getTransform() {
        return transform;
    }
}
