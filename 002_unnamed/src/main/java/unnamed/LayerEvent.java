package unnamed;

import java.util.EventObject;

/**
 * A layer of a {@link ViewModel} that was loaded, changed or removed.
 */
public class LayerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * The layer is held as any object.
     */
    private final Object layer;

    public LayerEvent(ViewModel source, Object layer) {
        super(source);
        this.layer = layer;
    }

    public ViewModel getModel() {
        // The constructor takes only a ViewModel source, so this cast holds.
        return (ViewModel) getSource();
    }

    public Object getLayer() {
        return layer;
    }
}
