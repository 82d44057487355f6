/*
 * Data node paired with a clamped weight, an order slot, a filter source and an inclusion state,
 * and ordered by weight. compareTo sorts heavier candidates first and breaks ties by node id.
 * equals and hashCode use only node and data, so weight and order play no part in equality.
 */
package unnamed;

public class WeightedCandidate implements Comparable<WeightedCandidate>
{
    public DataNode2 getNode() {
        return node;
    }

    final DataNode2 node;
    final double weight;
    private int order;

    public WeightedCandidate(DataNode2 scene, double weight) {
       this(scene, weight, 1.0);
    }

    /**
     * weight is clamped into [0, upperBound]; the two-argument constructor uses 1.0 as the upper
     * bound.
     */
    public WeightedCandidate(DataNode2 scene, double weight, double upperBound) {
        this.node = scene;
        this.weight = CollectionUtil.clamp(weight, 0.0, upperBound);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Descending by weight: for this 0.9 and o 0.4, Double.compare(0.4, 0.9) is negative, so this
     * sorts first. Equal weights fall back to ascending node id.
     */
    @Override    public int compareTo(WeightedCandidate o) {
        if (o.weight == this.weight) {
            return Long.compare(node.getId(), o.node.getId());
        }
        return Double.compare(o.weight, this.weight);
    }

    @Override
    public int hashCode() {
        return node.hashCode() ^ data.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WeightedCandidate) {
            var entry = (WeightedCandidate)obj;
            boolean flag = data.equals(entry.data);
            flag = (entry.node != null ? entry.node.equals(node) : node == null) && flag;
            return flag;
        }
        // A candidate also reports equality with a DataNode2 that equals its node.
        if (obj instanceof DataNode2) {
            return ((DataNode2) obj).equals(node);
        }
        return false;
    }

    public FilterSource getData() {
        return data;
    }

    public Containment getInclusion() {
        return inclusion;
    }

    public void setInclusion(Containment clip) {
        this.inclusion = clip;
    }

    /**
     * New candidates start as INCLUDED until setInclusion changes it.
     */
    private Containment inclusion = Containment.INCLUDED;

    public void setData(FilterSource data) {
        this.data = data;
    }

    FilterSource data;


}
