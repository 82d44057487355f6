package unnamed;

import geometry.Point3dExt;
import geometry.Tuple3;

/**
 * A mesh item of the model: an item placed at a point, built from a material or from another item's
 * mesh.
 */
public class MeshItem extends Item5 {

    private final Item5 source;
    /**
     * The item owns this point. Callers only get copies, so the only way to move the item is
     * through setLocation or setPoint.
     */
    private final Point3dExt location = new Point3dExt();
    private String kind;

    public MeshItem(AppContext2 context, Material3 material) {
        super(context, material);
        this.source = null;
    }

    /** An item for the mesh of source, in context. */
    public MeshItem(AppContext2 context, Item5 source) {
        // A null source gives a null material rather than an exception.
        super(context, source != null ? source.getMaterial() : null);
        this.source = source;
    }

    /** The item whose mesh this one shows, or null. */
    public Item5 getSource() {
        return source;
    }

    public Point3dExt getLocation() {
        // This is a copy, so changing the returned point does not move the item or mark it
        // changed.
        return new Point3dExt(location);
    }

    /** Places the item at p. */
    public void setLocation(Point3dExt p, boolean markModified) {
        setPoint(p, markModified);
    }

    public void setPoint(Tuple3 p, boolean markModified) {
        // Only the three coordinates are copied, and p itself is not kept.
        location.set(p.getXd(), p.getYd(), p.getZd());
        if (markModified) {
            setChanged(true);
        }
    }

    /** The kind shown for the item: the one set, else its type's. */
    @Override
    public String getKind() {
        // Setting the kind to null brings back the type's kind.
        return kind != null ? kind : super.getKind();
    }

    /** Shows the item as of the given kind (the kind of the mesh it shows). */
    public void setKind(String kind) {
        this.kind = kind;
    }

    /** Rebuilds what is derived from the item's place and mesh. */
    public void update() {
        refresh(true);
    }
}
