package unnamed;

/** Holds the layers of a layer tree; a layer finds its children among them (see {@link Layer3#initialize}). */
public interface LayerContainer {

    /** The layers held, in their order. */
    Layer3[] getItems();
}
