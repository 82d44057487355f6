package unnamed;

/**
 * A copy of an item taken at one moment: its identity, place, look and visibility, for comparing
 * with the item later or working on it apart.
 */
public class LineSnapshot extends Item {

    public LineSnapshot(Item item) {
        // Every field is taken through the item's getters, so a field added to Item is not carried
        // over unless it is also set here.
        super(item.getObject());
        setId(item.getId());
        setName(item.getName());
        setLabel(item.getLabel());
        setDescription(item.getDescription());
        setIndex(item.getIndex());
        setOwnerId(item.getOwnerId());
        setParent(item.getParent());
        setPosition(item.getX(), item.getY(), item.getZ());
        setNormal(item.getNormal());
        setTransform(item.getTransform());
        setColor(item.getColor());
        setDistance(item.getDistance());
        setTopViewVisible(item.isTopViewVisible(), false);
        setPovVisible(item.isPovVisible(), false);
        setView3dVisible(item.isView3dVisible(), false);
    }
}
