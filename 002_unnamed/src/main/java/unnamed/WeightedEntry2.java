/*
 * Pairs a tile node with a weight passed through CollectionUtil.clamp with bounds 0 and max, where
 * max defaults to 1.0. Each entry also carries a rank, an inclusion mode starting as INCLUDED, and
 * a clip rule source. compareTo puts higher weights first, so of two entries weighted 0.8 and 0.3,
 * the 0.8 entry sorts first.
 */
package unnamed;

public class WeightedEntry2 implements Comparable<WeightedEntry2> {

    public TileNode getOwner() {
        return this.owner;
    }
    final TileNode owner;
    final double weight;

    public  WeightedEntry2(TileNode t, double weight) {
        this(t, weight, 1.0D);
    }

    public WeightedEntry2(TileNode node, double value, double max) {
        this.owner = node;
        this.weight = CollectionUtil.clamp(value, 0.0D, max);
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    private int rank;

    public int getRank() {
        return this.rank;
    }

    @Override
    public int compareTo(WeightedEntry2 other) {
        // Equal weights fall back to ascending owner sort key, which gives ties a stable order.
        return other.weight == this.weight ? Long.compare(this.owner.getSortKey(), other.owner.getSortKey()) : Double.compare(other.weight, this.weight);
    }

    @Override
    public int hashCode() {
        // Hashing reads both owner and source, so setSource must have been called before the entry
        // is hashed or compared for equality.
        return this.owner.hashCode()
               ^ this.source.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WeightedEntry2) {
            WeightedEntry2 other = (WeightedEntry2) obj;
            boolean same = this.source.equals(other.source);
            return (other.owner != null ? other.owner.equals(this.owner) : this.owner == null) && same;
        } else if (obj instanceof TileNode) {
            TileNode other = (TileNode)obj;
            return other.equals(this.owner);
        } else {
            return false;
        }
    }

    private InclusionMode mode = InclusionMode.INCLUDED;
    ClipRule source;

    public ClipRule getSource() {
        return source;
    }

    public InclusionMode getMode() {
        return mode;
    }

    public void setMode(InclusionMode mode) {
        this.mode = mode;
    }

    public void setSource(ClipRule source) {
        this.source = source;
    }
}
