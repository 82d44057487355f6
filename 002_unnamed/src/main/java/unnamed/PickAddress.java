package unnamed;

/**
 * Address of a picked element: its kind, its index (or -1) or the detail object it stands for,
 * and whether it lies in the scene or in the overlay.
 */
public class PickAddress {

    public final ElementKind kind;
    public final int index;
    public final Object detail;
    public final PickLayer layer;

    public PickAddress(final ElementKind kind, final int index, final PickLayer layer) {
        this.kind = kind;
        this.index = index;
        this.detail = null;
        this.layer = layer;
    }

    /** An element known by a detail object rather than an index; its index is -1. */
    public PickAddress(final ElementKind kind, final Object detail, final PickLayer layer) {
        this.kind = kind;
        // The index constructor always sets detail to null, and this one always sets index to -1.
        this.index = -1;
        this.detail = detail;
        this.layer = layer;
    }
}
